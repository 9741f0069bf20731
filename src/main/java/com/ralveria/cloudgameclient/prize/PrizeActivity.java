/*
 * Shows a single centered 48sp text with no key handling of its own, so Back closes it as usual.
 */
package com.ralveria.cloudgameclient.prize;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The prize draw screen opened after a paid order when the service's raffle is on.
 */
public class PrizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(48);
        text.setText("恭喜获得一次抽奖机会");
        setContentView(text);
    }
}
