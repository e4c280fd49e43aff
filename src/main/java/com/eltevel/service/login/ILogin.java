/*
 * Contract for login operations: password login, QR login with a caller-supplied HTTP client,
 * logout, cookie refresh and registration. Results are reported through ICallBack's onSuccess or
 * onFailed, which receives a LoginException.
 */
package com.eltevel.service.login;

import org.apache.http.impl.client.DefaultHttpClient;

public interface ILogin {

    /**
     * Broadcast action names for login and logout events.
     */
    public static final String LOGIN_BROADCAST = "login_broadcast";
    public static final String LOGOUT_BROADCAST = "logout_broadcast";

    public void clearRefreshCookieTime();

    public void login(String username, String password, String code, ICallBack callBack);

    public void qrLogin(String uuid, String ticket, DefaultHttpClient httpClient, ICallBack callBack);

    public void logout();

    public void refreshCookie(String cookie, ICallBack callBack, boolean isSync);

    public void register(String username, String password, String email, String mobile, String auth,
            ICallBack callBack);

    public interface ICallBack {

        public void onSuccess();

        public void onFailed(LoginException e);
    }

}
