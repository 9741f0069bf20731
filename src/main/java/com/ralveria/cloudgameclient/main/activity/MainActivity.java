/*
 * Home screen that builds the ContentView, DataManager and ContentManager, and routes key presses
 * and the results of started screens into them. Results for request 0 turn a "back" code into
 * payment messages for DataManager, request 1 refreshes game data, and request 2 reads the "order"
 * extra that PromotionActivity returns and, if it is 1, starts an order for the first product or
 * an auth when not logged in. An upgrade check runs off the main thread at creation, and the SDK
 * is released in onDestroy.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralveria.BaseActivity;
import com.ralveria.ContentView;
import com.ralveria.cloudgameclient.prize.PrizeActivity;
import com.ralveria.dangbei.astervoid.R;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.baseFunction.ThreadManager;
import com.ralveria.module.event.update.AppUpdate;
import com.ralveria.module.utils.LogHelper;

public class MainActivity extends BaseActivity{

    private String TAG = "xlh*MainActivity";
    private ContentView mContentView;
    private ContentManager mContentManager;
    private DataManager mDataManager;

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        super.dispatchKeyEvent(keyEvent);
        LogHelper.debugLog(TAG,"dispatchKeyEvent keyCode="+keyEvent.getKeyCode());
        boolean ret = false;
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            KeyCode.getKeyCode(keyEvent);
            if(mContentView.dispatchKeyEvent(keyEvent))
                ret = true;
        }
        return ret;
    }

    public void jumpToPrize(){
        Intent prizeIntent = new Intent(this, PrizeActivity.class);
        startActivity(prizeIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.debugLog(TAG, "onActivityResult requestCode="+requestCode);
        // "back" of 1 posts message 3 and opens the prize screen when raffle is 1; 0 does nothing;
        // any other value posts message 4.
        if(requestCode == 0 && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            int back = bundle.getInt("back");
            bundle.getString("Out_trade_no");
            switch (back) {
                case 0:
                    break;

                case 1:
                    mDataManager.sendMessage(3);
                    if(mDataManager.getRaffle() == 1)
                        jumpToPrize();
                    break;

                default:
                    mDataManager.sendMessage(4);
                    break;
            }
        }else if(requestCode == 1){
            mDataManager.updateGame();
        }else if(requestCode == 2 && data != null){
            Bundle bundle = data.getExtras();
            int order = bundle.getInt("order");
            if(order == 1){
                if(mDataManager.isLogin()) {
                    // orderProduct() runs mychClient.pre_order() synchronously, so it goes on its
                    // own thread; its result reaches the UI through DataManager's handler.
                    new Thread(){
                        @Override
                        public void run() {
                            mDataManager.orderProduct(0);
                        }
                    }.start();
                }else {
                    mDataManager.auth();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StaticFunction.getCrashHelper().setUserSceneTag(getBaseContext(), 1);
        // The view must be found before DataManager is built, because DataManager's handler draws
        // into it, and DataManager must exist before ContentManager takes it.
        mContentView = findViewById(R.id.activity_home_content);
        mDataManager = new DataManager(MainActivity.this, mContentView);
        mContentManager = new ContentManager(MainActivity.this, mContentView, mDataManager);
        // getUpgade() makes a blocking mychClient.upgrade() call, so the check runs on a
        // ThreadManager thread; a null OttInfo is passed on as is.
        ThreadManager.getThreadManager().executeThread(new Runnable() {
            @Override
            public void run() {
                AppUpdate appUpdate = new AppUpdate(getBaseContext());
                appUpdate.startAutoCheck(mDataManager.getUpgade());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the SDK setup done in DataManager's constructor from onCreate.
        mDataManager.destroySDK();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
