/*
 * Measures each server's delay by timing a full download of its speed URL, and writes the result
 * into the same item objects. All items are tried one after another in a single pooled background
 * task. The callback then receives the very list that was passed in, on that background thread, so
 * the items have already changed in place by then.
 */
package com.ralveria.module.function;

import com.ralveria.module.baseFunction.ThreadManager;
import com.ralveria.module.data.DataDefine;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Times a request to each server's speed URL, off the UI thread, and hands the list back with
 * gameSpeed in milliseconds (-1 when the server did not answer).
 */
public class NetDelayServers {

    public interface ServersDelayCallBack {
        void onServersDelayFinish(ArrayList<DataDefine.ItemDataListVer> list);
    }

    private ServersDelayCallBack mCallBack;

    public void setServersDelayCallBack(ServersDelayCallBack callBack) {
        mCallBack = callBack;
    }

    public void testDelayServers(final ArrayList<DataDefine.ItemDataListVer> list) {
        ThreadManager.getThreadManager().executeThread(new Runnable() {
            @Override
            public void run() {
                for (DataDefine.ItemDataListVer item : list) {
                    item.gameSpeed = measure(item.gameSpeedUrl);
                }
                if (mCallBack != null) {
                    mCallBack.onServersDelayFinish(list);
                }
            }
        });
    }

    private static int measure(String url) {
        // Wall-clock time from before opening the connection to the end of the body. For example,
        // a server that answers fully in 120 ms gives 120, while any exception gives -1.
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read waits are each capped at 3000 ms; exceeding either throws, and the
            // item gets -1.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (InputStream in = conn.getInputStream()) {
                while (in.read() != -1) {
                }
            }
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return -1;
        }
    }
}
