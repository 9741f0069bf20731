// Stand-in (stubs/): the app store's SDK, sign-in and billing.
package com.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralveria.client.Product;

import java.util.UUID;

/**
 * Stand-in for the app store's SDK (sign-in and billing), which can't be had here. Sign-in
 * answers with a local account kept on this device. pay opens PayActivity, which answers unpaid
 * unless a test's own call to setPaid(true) made it pay.
 */
public class DangbeiSDK {

    private static volatile boolean sPaid;

    public String mAccount;

    private Context  mContext;
    private Activity mActivity;

    /** For tests only: makes the next orders paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    static boolean isPaid() {
        return sPaid;
    }

    public void setContext(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    public void initSDK() {
    }

    public void initAccount() {
        SharedPreferences preferences = mContext.getSharedPreferences("store_account", Context.MODE_PRIVATE);
        mAccount = preferences.getString("account", null);
        if (mAccount == null) {
            mAccount = "db" + UUID.randomUUID().toString().substring(0, 8);
            preferences.edit().putString("account", mAccount).apply();
        }
    }

    public boolean auth() {
        return mAccount != null;
    }

    /** The store answers the activity with request code 0. */
    public void pay(Product product, String orderNo, String notifyUrl) {
        Intent intent = new Intent(mActivity, PayActivity.class);
        intent.putExtra("Out_trade_no", orderNo);
        intent.putExtra("notify_url", notifyUrl);
        mActivity.startActivityForResult(intent, 0);
    }

    public void destroySDK() {
    }
}
