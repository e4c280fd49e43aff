/*
 * Forwards each media-player event to a remote multiscreen service over its AIDL interface. The
 * service is injected through setService and may be null, in which case every callback does
 * nothing. A RemoteException from any call is printed and swallowed, so callers never see
 * cross-process failures.
 */
package com.youku.multiscreen;

import android.os.RemoteException;
import android.util.Log;

import com.youku.multiscreen.aidl.IMultiScreenService;

public class ServiceMediaListenerImpl implements MediaListener {

	/**
	 * Remote binder set by setService; it is null until then and is checked before each call.
	 */
	private IMultiScreenService multiScreenService;

	/**
	 * Can be called again to swap the target or clear it with null; there is no locking, so
	 * callbacks read the field as it stands.
	 */
	public void setService(IMultiScreenService multiScreenService) {
		this.multiScreenService = multiScreenService;
	}

	@Override
	public void onPause() {
		try {
			if (multiScreenService != null) {
				multiScreenService.onPause();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayStart() {
		try {
			if (multiScreenService != null) {
				multiScreenService.onPlayStart();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlay() {
		try {
			if (multiScreenService != null) {
				multiScreenService.onPlay();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPositionChange(int position) {
		try {
			if (multiScreenService != null) {
				multiScreenService.onPositionChange(position);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDurationChanged(int duration) {
		try {
			if (multiScreenService != null) {
				multiScreenService.onDurationChanged(duration);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVolumeChange(int volume) {
		try {
			if (multiScreenService != null) {
				multiScreenService.onVolumeChange(volume);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMute(boolean isMute) {
		try {
			if (multiScreenService != null) {
				multiScreenService.onMute(isMute);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		try {
			if (multiScreenService != null) {
				multiScreenService.onStop();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayEnd() {
		try {
			if (multiScreenService != null) {
				multiScreenService.onPlayEnd();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getStartedPosition() {
		try {
			if (multiScreenService != null) {
				int position = multiScreenService.getStartedPosition();
				Log.i("SeekTest", "multiScreenService ,seek = " + position);
				return position;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached when no service is set or the remote call failed, so callers cannot tell a real
		// 0 from a missing or failed service.
		return 0;
	}

	@Override
	public void onLoading() {
		try {
			if (multiScreenService != null) {
				multiScreenService.onLoading();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
