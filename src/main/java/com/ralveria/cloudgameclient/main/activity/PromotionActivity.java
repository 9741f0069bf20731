/*
 * Promotion screen that shows a background image from the "url" intent extra, with a fallback
 * drawable, plays "propaganda.mp4" on a SurfaceView, and offers one order button. The screen
 * always finishes with result code 2 and an "order" extra: 1 when the button is clicked, 0 when
 * back is pressed. Only the order button holds focus, so every other key goes to it first.
 * Playback is stopped on back and again in onPause.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.ralveria.BaseActivity;
import com.ralveria.baseUi.IView;
import com.ralveria.baseUi.NetImageView;
import com.ralveria.dangbei.astervoid.R;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.widget.CustomButton;

public class PromotionActivity extends BaseActivity {

    private String TAG = "PromotionActivity";
    private String mImageUrl;
    //***********播放*********************
    private SurfaceView mSurfaceView;
    private SimpleMediaPlay mSimpleMediaPlay;
    private String mVideoPath = "propaganda.mp4";
    //***********UI**********************
    private CustomButton mButtonStart;

    /**
     * The only focusable view here; dispatchKeyEvent sends all non-back keys to it.
     */
    private IView mCurrentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        NetImageView view = findViewById(R.id.probackground);
        mImageUrl = getIntent().getStringExtra("url");
        Log.i(TAG, "mImageUrl ===" + mImageUrl);
        view.setSrc(mImageUrl, R.drawable.order_background);
        initView();
        StaticFunction.getCrashHelper().setUserSceneTag(getBaseContext(), 10);
    }

    private void initPlay(){
        mSurfaceView = findViewById(R.id.surfaceView);
        mSimpleMediaPlay = new SimpleMediaPlay();
        mSimpleMediaPlay.initPlay(this, mSurfaceView, mVideoPath, true);
    }

    private void initView(){
        mButtonStart = findViewById(R.id.view_content_btn_order);
        // Four images for the button: the first two are order_btn and the last two are
        // order_bt_select.
        mButtonStart.setImageSource(new int[]{
                R.drawable.order_btn,
                R.drawable.order_btn,
                R.drawable.order_bt_select,
                R.drawable.order_bt_select,
                });
        mButtonStart.setButtonText(getResources().getString(R.string.order_immediately));
        mButtonStart.setButtonTextSize(54);
        mButtonStart.setButtonClickListener(mClickProxy);
        mCurrentView = mButtonStart;
        mCurrentView.setMFocus(true);
        // Called last, so playback starts only after the button is set up and focused.
        initPlay();
    }

    private InterfaceDefine.IClickListener mClickProxy = new InterfaceDefine.IClickListener() {
        @Override
        public void onViewClick(IView iView) {
            Log.i(TAG, "onViewClick ......");
            if(iView == mButtonStart){
                Intent intent = new Intent();
                intent.putExtra("order", 1);
                // Result code 2 with "order" 1 tells MainActivity to start an order for the first
                // product.
                setResult(2, intent);
                finish();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        LogHelper.debugLog(TAG,"dispatchKeyEvent keyCode="+keyEvent.getKeyCode());
        // Back is handled only on key-down; it stops the video and returns "order" 0 so
        // MainActivity places no order. The matching key-up falls through to the button.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && KeyCode.getKeyCode(keyEvent) == KeyEvent.KEYCODE_BACK) {
            mSimpleMediaPlay.stop();
            Intent intent = new Intent();
            intent.putExtra("order", 0);
            setResult(2, intent);
            finish();
        }else{
            // Keys the button does not consume go to the default handling; the method returns true
            // in every other case.
            if(!mCurrentView.dispatchKeyEvent(keyEvent)) {
                return super.dispatchKeyEvent(keyEvent);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // An exception from stop() is caught and dropped so that super.onPause() still runs.
        try{
            mSimpleMediaPlay.stop();
        }catch(Exception e){

        }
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
