/*
 * Stand-in for the GK channel SDK, which can't be had here (its sign-in and billing services
 * are not rebuilt). Only what PoolProxyChannel calls; written from those calls.
 */
package com.appsdk.nativesdk.module;

import java.util.List;

/** Paid orders found by the pending-report query. */
public class NotifyResponseBean {
    private final List<ModelListBean> model_list;

    public NotifyResponseBean(List<ModelListBean> model_list) {
        this.model_list = model_list;
    }

    public List<ModelListBean> getModel_list() {
        return model_list;
    }

    public static class ModelListBean {
        private final String id;
        private final String money;
        private final String game_amount;

        public ModelListBean(String id, String money, String game_amount) {
            this.id = id;
            this.money = money;
            this.game_amount = game_amount;
        }

        public String getId() {
            return id;
        }

        public String getMoney() {
            return money;
        }

        public String getGame_amount() {
            return game_amount;
        }
    }
}
