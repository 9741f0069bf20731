/*
 * Plain field holders for the rows the dialogs show: servers, products and service messages.
 */
package com.ralveria.module.data;

public class DataDefine {

    /** One server row. */
    public static class ItemDataListVer {
        public String  gameArea;
        public String  gameServer;
        public String  gameQuality;
        public String  gameStatus;
        public String  gameSrc;
        public String  gameSpeedUrl;
        /**
         * Delay in milliseconds, written by NetDelayServers; ItemViewListVer shows a negative
         * value as a fixed label rather than a number.
         */
        public int     gameSpeed;
        public boolean enable = true;
    }

    /** One product. */
    public static class ItemDataListHor {
        public int    pid;
        public String name;
        public String img;
        public String price;
    }

    /** One service message. */
    public static class ItemDataMsg {
        public String img;
        public String msg;
        public long   ts;
    }
}
