/*
 * Listens for TCP connections on port 7000, or on a port the system picks if that bind fails, and
 * starts one AirplayHandler on its own thread for each accepted socket. createServerSocket must
 * run before start(), because run() does nothing without a socket. Handlers register themselves as
 * the current HTTP-server or reverse-HTTP handler through the setters. A separate looper thread,
 * started by startAirplayHandlerThread, receives ServerEvent messages and forwards them to the
 * service's media listener; on a stopped event it closes both handlers and quits itself. The
 * accept loop is stopped by a flag that is checked between accepts.
 */
package com.youku.multiscreen.airplay;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class AirplayThread extends Thread {

	private static final int SERVER_PORT = 7000;
	

	/**
	 * Written by other threads and read by run(), hence volatile; run() sees a change only after
	 * accept() returns or times out.
	 */
	private volatile boolean stopThread = false;
	private boolean stopActive = false;
	
	private AirplayService airplayService;

	private ServerSocket mServerSocket;	//代表服务器的套接字

	/**
	 * Current handlers, set from outside through the setters and set back to null when their stop
	 * method closes them.
	 */
	private AirplayHandler httpServerAirplayHandler;
	private AirplayHandler reverseHttpAirplayHandler;
	/**
	 * The older handler and thread fields are only stored and returned here; nothing else in this
	 * class reads them.
	 */
	private AirplayHandler olderHttpServerAirplayHandler;
	private AirplayHandler olderReverseHttpAirplayHandler;
	private AirplayHandlerThread mAirplayHandlerThread;
	private AirplayHandlerThread olderAirplayHandlerThread;
	/**
	 * Posts to mAirplayHandlerThread's looper with that thread as the callback; null until
	 * startAirplayHandlerThread runs.
	 */
	private Handler mAiplayHandler;
	/**
	 * The port actually bound, which differs from SERVER_PORT after the fallback.
	 */
	private int mAirplayPort;
	private String macAddr;
	
	public AirplayThread(AirplayService airplayService, String mac,
			String name) {
		this.airplayService = airplayService;
		this.macAddr = mac;
		
		stopThread = false;
		stopActive = false;
		
		olderHttpServerAirplayHandler = null;
		olderReverseHttpAirplayHandler = null;
	}
	
	/**
	 * Tries SERVER_PORT first; on failure it binds port 0 so the system picks any free port, then
	 * reads that number back for getAirplayPort. Returns false when both binds fail, which leaves
	 * mServerSocket null, or when the timeout cannot be set.
	 */
	public boolean createServerSocket() {
		// 打开服务器端口
		boolean result = true;
		mAirplayPort = SERVER_PORT;
		try {
			mServerSocket = new ServerSocket(mAirplayPort);
		} catch (IOException e1) {
			Log.e("Airplay", "server bind SERVER_PORT error");
			try {
				mServerSocket = new ServerSocket(0);
				mAirplayPort = mServerSocket.getLocalPort();
			} catch (IOException e) {
				e.printStackTrace();
				mServerSocket = null;
				result = false;
			}
		}
		
		if(result && mServerSocket != null) {
			try {
				// The 10000 ms timeout makes accept() throw SocketTimeoutException every 10
				// seconds when no client arrives; the loop ignores it so it can recheck
				// stopThread.
				mServerSocket.setSoTimeout(10000);
			} catch (SocketException e) {
				result = false;
				e.printStackTrace();
			}
		}
		Log.i("Airplay", "createServerSocket, result = " + result + ", port = " + mAirplayPort);
		return result;
	}
	
	@Override
	public void run() {
		Log.i("Airplay", "airplay service started.");
		// 在端口上监听客户请求
		Socket socket;
		try {

			while (stopThread == false && mServerSocket != null) {
				try {
					socket = mServerSocket.accept();	//等待客户端连接

					Log.i("Airplay",
							"got connection from " + socket.toString());
					
					//处理客户端的请求
					try {
						// A failed AirplayHandler construction drops only this connection, and the
						// loop keeps accepting. Handler threads are not tracked, so they can
						// outlive this loop.
						AirplayHandler handler = new AirplayHandler(this, socket);
						Thread thread = new Thread(handler);
						thread.start();
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("Airplay", "new AirplayerHandler error");
					}
				} catch (SocketTimeoutException e) {
					// ignore
				}
			}
			
		} catch (IOException e) {
			// Any other IOException from accept() ends the loop, and the finally block then closes
			// the listening socket.
			e.printStackTrace();
		} finally {
			try {
				if (mServerSocket != null) {
					mServerSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("Airplay", "airplay service stopped");
	}
	
	
	/**
	 * Closes the server handler, then the reverse handler, then quits the looper thread;
	 * mAiplayHandler stays set and still points at the quit looper.
	 */
	public void stopHttpService() {
		Log.i("Airplay", "stopHttpService");
		stopHttpServerService();
		stopReverseHttpService();
		
		stopAirplayHandlerThread();
	}

	public void stopHttpServerService() {
		Log.i("Airplay", "stopHttpServerService");
		if(httpServerAirplayHandler != null) {
			// Only the server handler also gets stopThread() before closeHttp().
			httpServerAirplayHandler.stopThread();
			httpServerAirplayHandler.closeHttp();
			httpServerAirplayHandler = null;
		}
	}
	
	public void stopReverseHttpService() {
		Log.i("Airplay", "stopReverseHttpService");
		if(reverseHttpAirplayHandler != null) {
			reverseHttpAirplayHandler.closeHttp();
			reverseHttpAirplayHandler = null;
		}
	}
	
	/**
	 * Only sets the flag; run() notices it after the next accept returns or times out, so shutdown
	 * can take up to 10 seconds, and a client accepted in that window still gets a handler.
	 */
	public void stopThread ()  {
		stopThread = true;
	}

	public AirplayService getAirplayService() {
		return airplayService;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public AirplayHandler getHttpServerAirplayHandler() {
		return httpServerAirplayHandler;
	}

	public void setHttpServerAirplayHandler(
			AirplayHandler httpServerAirplayHandler) {
		this.httpServerAirplayHandler = httpServerAirplayHandler;
	}

	public AirplayHandler getReverseHttpAirplayHandler() {
		return reverseHttpAirplayHandler;
	}

	public void setReverseHttpAirplayHandler(
			AirplayHandler reverseHttpAirplayHandler) {
		this.reverseHttpAirplayHandler = reverseHttpAirplayHandler;
	}
	
	public boolean isStopActive() {
		return stopActive;
	}
	
	public void setStopActive(boolean doStop) {
		Log.i("Airplay", "setStopActive, stopActive = " + doStop);
		stopActive = doStop;
	}

	
	public int getAirplayPort() {
		return mAirplayPort;
	}
	
	
	
	/**
	 * start() must come before getLooper(), which waits until the new thread has prepared its
	 * looper; messages sent to mAiplayHandler then run handleMessage on that thread.
	 */
	public void startAirplayHandlerThread() {
		mAirplayHandlerThread = new AirplayHandlerThread("MediaListener");
		mAirplayHandlerThread.start();

		mAiplayHandler = new Handler(mAirplayHandlerThread.getLooper(), mAirplayHandlerThread);
	}

	private void stopAirplayHandlerThread() {
		if(mAirplayHandlerThread != null) {
			mAirplayHandlerThread.quit();
			mAirplayHandlerThread = null;
		}
	}
	
	/**
	 * Inner class, so it reads the outer airplayService and httpServerAirplayHandler directly.
	 */
	public class AirplayHandlerThread extends HandlerThread implements Handler.Callback {

		public AirplayHandlerThread(String name) {
			super(name);
		}
	
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj must be a ServerEvent: any other type throws ClassCastException, and null
			// throws NullPointerException at the switch.
			AirplayMediaListener.ServerEvent serverEvent = (AirplayMediaListener.ServerEvent)msg.obj;
			Log.i("AirplayHandlerThread", "handleMessage, serverEvent = " + serverEvent);
			
			switch(serverEvent) {
			case loading:
				// The listener is fetched again for each message, so a null service or listener
				// just skips the callback.
				if(airplayService !=null && airplayService.getMediaListener() != null) {
					airplayService.getMediaListener().onLoading();
				}
				break;
			case playing:
				if(airplayService !=null && airplayService.getMediaListener() != null) {
					Log.i("AirplayHandlerThread", "mAirplayMediaListener playing");
					airplayService.getMediaListener().onPlay();
				}
				break;
			case paused:
				if(airplayService !=null && airplayService.getMediaListener() != null) {
					airplayService.getMediaListener().onPause();
				}
				break;
			case stopped:
				if(airplayService !=null && airplayService.getMediaListener() != null) {
					Log.i("AirplayHandlerThread", "mAirplayMediaListener.onStop()");
					airplayService.getMediaListener().onStop();
				}
				Log.i("AirplayHandlerThread", "airplay service setStopActive true, httpServerAirplayHandler = " + (httpServerAirplayHandler == null));
				// Read before stopHttpService() sets the field to null, so stopActive becomes true
				// only when a server handler was live at the moment of stopping.
				if(httpServerAirplayHandler != null) {
					setStopActive(true);
				}
				
				// This quits the very thread that is running this callback; any messages still
				// queued behind this one are dropped by the looper.
				stopHttpService();
				break;
			}
			// Returning true tells Handler the message is consumed, so its own handleMessage is
			// not called.
			return true;
		}
		
	}

	
	public AirplayHandlerThread getAirplayHandlerThread() {
		return mAirplayHandlerThread;
	}

	public Handler getAiplayHandler() {
		return mAiplayHandler;
	}
	

	public AirplayHandler getOlderHttpServerAirplayHandler() {
		return olderHttpServerAirplayHandler;
	}

	public void setOlderHttpServerAirplayHandler(
			AirplayHandler olderHttpServerAirplayHandler) {
		this.olderHttpServerAirplayHandler = olderHttpServerAirplayHandler;
	}

	public AirplayHandler getOlderReverseHttpAirplayHandler() {
		return olderReverseHttpAirplayHandler;
	}

	public void setOlderReverseHttpAirplayHandler(
			AirplayHandler olderReverseHttpAirplayHandler) {
		this.olderReverseHttpAirplayHandler = olderReverseHttpAirplayHandler;
	}

	public AirplayHandlerThread getOlderAirplayHandlerThread() {
		return olderAirplayHandlerThread;
	}

	public void setOlderAirplayHandlerThread(
			AirplayHandlerThread olderAirplayHandlerThread) {
		this.olderAirplayHandlerThread = olderAirplayHandlerThread;
	}
}
