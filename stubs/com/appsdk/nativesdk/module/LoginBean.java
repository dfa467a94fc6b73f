/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.module;

/** A signed-in account. */
public class LoginBean {
    private final MsgBean msg;

    public LoginBean(MsgBean msg) {
        this.msg = msg;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private final long open_id;
        private final String token;
        private final long timestamp;
        /** 0 account, 1 guest. */
        private final String u_flag;

        public MsgBean(long open_id, String token, long timestamp, String u_flag) {
            this.open_id = open_id;
            this.token = token;
            this.timestamp = timestamp;
            this.u_flag = u_flag;
        }

        public long getOpen_id() {
            return open_id;
        }

        public String getToken() {
            return token;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getU_flag() {
            return u_flag;
        }
    }
}
