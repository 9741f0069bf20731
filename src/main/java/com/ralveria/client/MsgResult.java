/*
 * Holds the three message lists that MychClient.msg fills, each entry carrying text, an image URL
 * and a timestamp.
 */
package com.ralveria.client;

import java.util.ArrayList;

public class MsgResult {

    public static class MSG {
        public String msg;
        public String img;
        public long   ts;
    }

    public ArrayList<MSG> mBanners = new ArrayList<>();
    public ArrayList<MSG> mPopups  = new ArrayList<>();
    public ArrayList<MSG> mTips    = new ArrayList<>();
}
