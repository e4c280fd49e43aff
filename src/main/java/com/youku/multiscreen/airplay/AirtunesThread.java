/*
 * Runs the same accept loop as AirplayThread, on port 5000 with a fallback to a port the system
 * picks. Each accepted socket goes to a new RTSPResponder thread, together with the service's
 * hardware address and the private key given at construction. createServerSocket must be called
 * before start().
 */
package com.youku.multiscreen.airplay;

import android.util.Log;

import com.youku.airplay.RTSPResponder;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.PrivateKey;

public class AirtunesThread extends Thread {

	private static final int AIRTUNES_SERVER_PORT = 5000;

	private volatile boolean stopThread = false;
	/**
	 * Only stored and returned; nothing here reads it.
	 */
	private boolean stopActive = false;
	
	private AirplayService airplayService;

	private ServerSocket mServerSocket;	//代表服务器的套接字

	private int mAirplayPort;
	
	private PrivateKey mPk;
	
	public AirtunesThread(AirplayService airplayService, PrivateKey pk) {
		this.airplayService = airplayService;
		
		stopThread = false;
		setStopActive(false);
		mPk = pk;
	}
	
	/**
	 * Same bind-then-fallback and 10 second accept timeout as AirplayThread.createServerSocket;
	 * false means there is no usable socket.
	 */
	public boolean createServerSocket() {
		// 打开服务器端口
		boolean result = true;
		mAirplayPort = AIRTUNES_SERVER_PORT;
		try {
			mServerSocket = new ServerSocket(mAirplayPort);
		} catch (IOException e1) {
			Log.e("AirtunesThread", "server bind SERVER_PORT error");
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
				mServerSocket.setSoTimeout(10000);
			} catch (SocketException e) {
				result = false;
				e.printStackTrace();
			}
		}
		Log.i("AirtunesThread", "createServerSocket, result = " + result + ", port = " + mAirplayPort);
		return result;
	}
	
	@Override 
	public void run() {
		Log.i("AirtunesThread", "airplay service started.");
		// 在端口上监听客户请求
		Socket socket;
		try {

			// Unlike AirplayThread, this loop does not test mServerSocket for null; if creation
			// failed, accept() throws NullPointerException, the catch of Exception below takes it,
			// and the thread ends.
			while (stopThread == false) {
				try {
					socket = mServerSocket.accept();	//等待客户端连接

					Log.i("AirtunesThread",
							"got connection from " + socket.toString());
					
					//处理客户端的请求
					new RTSPResponder(airplayService.mHwaddr, socket, mPk).start();
				} catch (SocketTimeoutException e) {
					// ignore
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mServerSocket != null) {
					Log.i("AirtunesThread", "mServerSocket close");
					mServerSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("AirtunesThread", "airplay service stopped");
	}
	
	
	/**
	 * Takes effect only after the current accept returns or times out.
	 */
	public void stopThread() {
		stopThread = true;
	}

	public boolean isStopActive() {
		return stopActive;
	}
	
	public void setStopActive(boolean doStop) {
		stopActive = doStop;
	}

	
	public int getAirplayPort() {
		return mAirplayPort;
	}
	
}
