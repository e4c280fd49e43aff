/*
 * Response with status, message and a data block holding code, url and sign.
 */
package com.eltevel.vo;

public class QRCode {
    public String status;
    public String msg;
    public Data data;
    public class Data {
        public String code;
        public String url;
        public String sign;
    }
}
