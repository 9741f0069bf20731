/*
 * Home activity that shows the home layout and hands key-down events to its ContentView. It
 * inherits fullscreen setup, lifecycle messages and the network and exit dialogs from
 * BaseActivity. Its lifecycle overrides only call super.
 */
package com.ralveria;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.module.utils.R;

public class HomeActivity extends BaseActivity {

    private String        TAG = "xlh*HomeActivity";

    private ContentView   mContentView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        LogHelper.debugLog(TAG, "dispatchKeyEvent keyCode="+ event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyCode.getKeyCode(event);
            return mContentView.dispatchKeyEvent(event);
           
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.getLayoutRes(this, "activity_home"));
        // Tags crash reports with scene 1 for this screen.
        StaticFunction.getCrashHelper().setUserSceneTag(getBaseContext(),
                1);
        mContentView = findViewById(R.getIdRes(getBaseContext(), "activity_home_content"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
