/*
 * Declares one HTTP request: the caller passes an HttpIntent and a callback, and the answer comes
 * back on the main thread. On success the callback gets the manager that sent the request. On
 * failure it gets a JSON string that carries the HTTP status, or 400 when no answer came.
 */
package com.baseproject.network;

/**
 * One HTTP request whose answer comes back on the main thread.
 */
public interface IHttpRequest<T> {

    /**
     * Sends the request; the answer is parsed into the callback's type argument when it names a
     * class.
     */
    public void request(HttpIntent httpIntent, IHttpRequestCallBack<T> callBack);

    /**
     * Sends the request; the answer is parsed into dataClass (see HttpRequestManager.getDataObject).
     */
    public void request(HttpIntent httpIntent, IHttpRequestCallBack<T> callBack, Class<T> dataClass);

    public void setCookie(String cookie);

    public void setUseEtagCache(boolean useEtagCache);

    /**
     * Drops the request under way: its callback is not called. A later request starts afresh.
     */
    public void cancel();

    public interface IHttpRequestCallBack<T> {

        /**
         * Receives the manager that sent the request, not a parsed value.
         */
        public void onSuccess(HttpRequestManager<T> httpRequestManager);

        /**
         * @param failReason JSON {"status":"failed","code":..,"desc":".."}: code is the HTTP status
         *            the server answered with, or 400 when no answer came (time-out, unreachable
         *            host, broken connection)
         */
        public void onFailed(String failReason);
    }
}
