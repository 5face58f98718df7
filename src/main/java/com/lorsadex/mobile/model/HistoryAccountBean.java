/*
 * Account-history reply that HttpUtils parses: a list of items, each with a username and a device
 * id.
 */
package com.lorsadex.mobile.model;

import java.util.List;

public class HistoryAccountBean {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String username;
        private String imei;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        /**
         * Returns only the username, so anything that renders an item through toString shows just
         * the name.
         */
        @Override
        public String toString() {
            return username;
        }
    }
}
