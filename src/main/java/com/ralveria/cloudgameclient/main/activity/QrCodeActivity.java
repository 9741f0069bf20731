/*
 * Reads the QR URL and nonce from the intent, adds the nonce as a query parameter and shows the
 * image through NetImageView.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.ralveria.baseUi.NetImageView;

/**
 * Shows the service's QR code for this nonce; Back returns to the home screen.
 */
public class QrCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetImageView image = new NetImageView(this);
        setContentView(image);
        String url = getIntent().getStringExtra("qrCodeUrl");
        // With no URL, setSrc is handed null and fetches nothing.
        if (url != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("nonce",
                    String.valueOf(getIntent().getIntExtra("nonce", 0))).build().toString();
        }
        image.setSrc(url, 0);
    }
}
