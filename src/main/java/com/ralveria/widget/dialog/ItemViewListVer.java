/*
 * Fills four text columns from one server item. The fourth, the status, starts hidden and
 * setModule toggles it; the other three always show.
 */
package com.ralveria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveria.module.data.DataDefine;

/**
 * One server row: area, delay, quality and, shown on its own as a dialog body, its status.
 */
public class ItemViewListVer extends LinearLayout {

    private final TextView[] mTexts = new TextView[4];

    public ItemViewListVer(Context context) {
        super(context);
        setPadding(24, 12, 24, 12);
        for (int i = 0; i < mTexts.length; i++) {
            mTexts[i] = new TextView(context);
            mTexts[i].setPadding(0, 0, 48, 0);
            addView(mTexts[i]);
        }
        mTexts[3].setVisibility(View.GONE);
    }

    public void setData(DataDefine.ItemDataListVer data) {
        mTexts[0].setText(data.gameArea);
        // A negative delay, which NetDelayServers sets when a server did not answer, shows a fixed
        // label. For example, 85 shows as 85ms.
        mTexts[1].setText(data.gameSpeed < 0 ? "超时" : data.gameSpeed + "ms");
        mTexts[2].setText(data.gameQuality);
        mTexts[3].setText(data.gameStatus);
    }

    public void setModule(boolean module) {
        mTexts[3].setVisibility(module ? View.VISIBLE : View.GONE);
    }
}
