/*
 * Periodic timer task that tracks foreground state for the SessionTracker that created it, reading
 * and writing that tracker's package-private fields. A switch from background to foreground bumps
 * and persists the foreground count. If the app stayed in the background longer than the session
 * interval, it also restarts the session through TGStatistics. The reverse switch records
 * preBackgroundTime. Every few ticks the task adds to the foreground running time and persists the
 * end timestamp.
 */
package com.weldanix;

import com.weldanix.util.Logger2;

import java.util.TimerTask;

final class SessionTimerTask extends java.util.TimerTask {
    
    private SessionTracker owner; 

	SessionTimerTask(SessionTracker tracker) {
		this.owner = tracker;
	}

	/**
	 * Ticks since the last running-time record; reset to 0 once the record interval is reached.
	 */
	private int count = 0;

    @Override
    public final void run() {
    	this.count++;
    	final boolean isForeGroud = EventTracker.isAppInForeground(owner.context);
    	final String now = EventTracker.currentTime();
		Logger2.log("TG", "timerTaskRun in,isforeGroud:" + isForeGroud + ",count:" + count);

		if (isForeGroud && !owner.inForeground) {
			Logger2.log("TG", "background switch to foreground:" + now);
			Logger2.log("TG", "isForeground && !bAppForeground,mForegroundCount:" + owner.foregroundCount);
			owner.foregroundCount++;

			owner.savePref("app-fore-count", owner.foregroundCount+"");

			final long durationMs = EventTracker.timeDiff(owner.preBackgroundTime, now);
			// The config value is in minutes, so 30 becomes 1,800,000 ms.
			final long sessionIntervalMs= owner.config.getForeSessionInterval() * 60L * 1000L;
			Logger2.log("TG", "preBackgroundTime:" + owner.preBackgroundTime + ", currentForegroundTime:" + now);
			Logger2.log("TG", "pre-cur duration(ms):" + durationMs + ", SessionInterval(ms):" + sessionIntervalMs);

			if (durationMs > sessionIntervalMs) {
				Logger2.log("TG", "preBackground-curForeground duration > SessionInterval, session++ and then restart weldanix ");
				TGStatistics.getInstance(owner.context).onAppTerminate();
				TGStatistics.getInstance(owner.context).onAppLaunch(owner.appKey);
				// The flag is stored before returning so the next tick does not see the same
				// switch again; count keeps its value.
				owner.inForeground = isForeGroud;
				return;
			}
		} else if (!isForeGroud && owner.inForeground) {  //onbackground switch
			Logger2.log("TG", "foreground switch to background:" + now);
			owner.preBackgroundTime = now;
		}
		
		owner.inForeground = isForeGroud;
		// Integer division: with a 60000 ms interval and a 5000 ms period, a record happens every
		// 12th tick.
		if (this.count >= owner.recordIntervalMs / owner.timerPeriodMs) {
			Logger2.log("TG", "timer count:" + count + ",isforeGroud:" + isForeGroud);
			this.count = 0;
			if (isForeGroud) {
				// Adds the whole interval in seconds rather than measured time.
				owner.runningTimeSeconds += owner.recordIntervalMs / 1000;
				owner.savePref("last-RunningTime", owner.runningTimeSeconds + "");
				Logger2.log("TG", "forRunningTime(s):" + owner.runningTimeSeconds);
			}
			owner.savePref("last-RunningTime|end", now);
		}
    }
}
