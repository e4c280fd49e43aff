/*
 * Supplies the POST body for HttpRequestManager by reading the intent's post_param extra and
 * encoding it as UTF-8.
 */
package com.baseproject.network;

import java.nio.charset.Charset;

/**
 * A HttpRequestManager whose POST sends the HttpIntent's "post_param" extra as its body.
 */
public class HttpRequestManagerSupportPost<T> extends HttpRequestManager<T> {

    public HttpRequestManagerSupportPost() {
    }

    @Override
    protected byte[] getPostBody(HttpIntent httpIntent) {
        String postParam = httpIntent.getStringExtra("post_param");
        // A missing extra gives an empty body rather than null; for example, post_param "a=1&b=2"
        // becomes seven bytes.
        return postParam == null ? new byte[0] : postParam.getBytes(Charset.forName("UTF-8"));
    }
}
