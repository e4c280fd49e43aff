/*
 * Four plain getters the host implements; the interface holds no state of its own.
 */
package com.youku.player.apiservice;

/**
 * The signed-in user, as the host app knows it; the player sends the user agent and cookie with
 * its media requests.
 */
public interface IUserInfo {
	boolean isLogin();

	String getUserID();

	String getUserAgent();

	String getCookie();
}
