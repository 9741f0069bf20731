// Stand-in (stubs/): the app store's payment screen.
package com.platform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the store's payment screen: back=2 (unpaid), or, after a test's own setPaid(true),
 * it first tells the service through the order's notify_url, as the store would, and answers
 * back=1.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String notifyUrl = getIntent().getStringExtra("notify_url");
        final boolean[] notified = {false};
        if (DangbeiSDK.isPaid()) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try (InputStream in = new URL(notifyUrl).openStream()) {
                        notified[0] = in.read() != -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Intent result = new Intent();
        result.putExtra("back", notified[0] ? 1 : 2);
        result.putExtra("Out_trade_no", getIntent().getStringExtra("Out_trade_no"));
        setResult(RESULT_OK, result);
        finish();
    }
}
