/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 */
package com.sybevio.app.sdk.framework;

public class PoolAgreement {
    public enum AgreementState {
        AGREE,
        DISAGREE
    }

    public interface AgreementCallBack {
        void callback(AgreementState state, String msg);
    }
}
