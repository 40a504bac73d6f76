/*
 * Stand-in for the channel framework com.sybevio.app.sdk.framework (outside code that is not
 * served anywhere). Only the members PoolProxyChannel uses, plus what a host needs to fill them.
 */
package com.sybevio.app.sdk.framework;

/**
 * An order the server created: its query id and the store products (JSON text, keyed by product
 * id, each with "amount" and "name").
 */
public class PoolPayOrderInfo {
    private final String queryId;
    private final String products;

    public PoolPayOrderInfo(String queryId, String products) {
        this.queryId = queryId;
        this.products = products;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getProducts() {
        return products;
    }
}
