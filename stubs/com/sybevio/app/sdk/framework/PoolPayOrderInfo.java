/*
 * Replacement for the PoolSdk framework, which can't be had here. Only what MainActivity and
 * PoolProxyChannel call; written from those calls.
 */
package com.sybevio.app.sdk.framework;

public class PoolPayOrderInfo {
    private final String queryId;
    private final String productId;

    public PoolPayOrderInfo(String queryId, String productId) {
        this.queryId = queryId;
        this.productId = productId;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getProductId() {
        return productId;
    }
}
