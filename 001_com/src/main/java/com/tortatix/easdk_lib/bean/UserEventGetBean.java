/*
 * Wraps a list of events awaiting report, parsed by Gson, each an event name with a
 * string-to-string map of details. UnLoggedEvent reads the player, role, server, product, currency
 * and money entries out of that map under the key constants it declares. A missing map, a missing
 * key or unusable money text becomes an empty string or zero, so callers need no null checks on
 * those values.
 */
package com.tortatix.easdk_lib.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UserEventGetBean {


    /**
     * eventsUnLogged : 待上报事件列表
     */

    @SerializedName("eventsUnLogged")
    @Expose
    private List<UnLoggedEvent> eventsUnLogged;

    /**
     * Null when the eventsUnLogged key is absent, since the field has no initializer.
     */
    public List<UnLoggedEvent> getEventsUnLogged() {
        return eventsUnLogged;
    }

    public void setEventsUnLogged(List<UnLoggedEvent> eventsUnLogged) {
        this.eventsUnLogged = eventsUnLogged;
    }


    @Override
    public String toString() {
        return "UserEventGetBean{" +
                "eventsUnLogged=" + eventsUnLogged +
                '}';
    }

    public static class UnLoggedEvent {

        /**
         * Keys that the getters below look up in eventValue; changing one changes which JSON entry
         * they read.
         */
        public static final String PLAYER_ID = "playerId";
        public static final String ROLE_ID = "roleId";
        public static final String SERVER_ID = "serverId";
        public static final String PRODUCT_ID = "productId";
        public static final String CURRENCY = "currencyCode";
        public static final String MONEY = "money";

        /**
         * eventName : 事件名称
         * eventValue : 事件相关信息
         */

        @SerializedName("eventName")
        @Expose
        private String eventName;

        @SerializedName("eventValue")
        @Expose
        private Map<String, String> eventValue;

        /**
         * Returns the currencyCode entry, or "" for a null map or a missing key:
         * {"currencyCode":"USD"} gives USD, and {} gives "".
         */
        public String getCurrency() {
            if (eventValue == null) {
                return "";
            } else {
                return eventValue.get(CURRENCY) != null ? eventValue.get(CURRENCY) : "";
            }
        }

        public String getEventName() {
            return eventName;
        }

        public Map<String, String> getEventValue() {
            return eventValue;
        }

        /**
         * Parses the money entry as a double: "4.99" gives 4.99, while a null map, a missing or
         * empty value, or text such as "abc" that throws NumberFormatException all give 0.
         */
        public double getMoney() {
            if (eventValue == null) {
                return 0D;
            } else {
                String moneyTemp = eventValue.get(MONEY);
                if (TextUtils.isEmpty(moneyTemp)) return 0D;
                try {
                    return Double.parseDouble(moneyTemp);
                } catch (Exception ignore) {
                    return 0D;
                }
            }
        }

        /**
         * Handles a null map or a missing key the same way as getCurrency, here for the playerId
         * entry; the product, role and server getters below work the same way.
         */
        public String getPlayerId() {
            if (eventValue == null) {
                return "";
            } else {
                return eventValue.get(PLAYER_ID) != null ? eventValue.get(PLAYER_ID) : "";
            }
        }

        public String getProductId() {
            if (eventValue == null) {
                return "";
            } else {
                return eventValue.get(PRODUCT_ID) != null ? eventValue.get(PRODUCT_ID) : "";
            }
        }

        public String getRoleId() {
            if (eventValue == null) {
                return "";
            } else {
                return eventValue.get(ROLE_ID) != null ? eventValue.get(ROLE_ID) : "";
            }
        }

        public String getServerId() {
            if (eventValue == null) {
                return "";
            } else {
                return eventValue.get(SERVER_ID) != null ? eventValue.get(SERVER_ID) : "";
            }
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setEventValue(Map<String, String> eventValue) {
            this.eventValue = eventValue;
        }

        @Override
        public String toString() {
            return "UnLoggedEvent{" +
                    "eventName='" + eventName + '\'' +
                    ", eventValue=" + eventValue +
                    '}';
        }
    }
}
