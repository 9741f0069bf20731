/*
 * Base activity that reports each lifecycle step as an app-state message and runs every screen
 * fullscreen with the display kept on. onCreate binds a listener for network-state messages and
 * onDestroy unbinds it, so each instance listens only while it exists. Both a lost connection and
 * a Back key press open the same confirm dialog through dialogBack, whose confirm action closes
 * the activity. Subclasses must call super.onCreate before setContentView, because the no-title
 * window feature requested there only takes effect before content is set.
 */
package com.ralveria;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.msg.IMsgListener;
import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgPackage;
import com.ralveria.module.msg.MsgUtils;
import com.ralveria.module.msg.pack.AppStatePackage;
import com.ralveria.module.utils.R;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

public class BaseActivity extends Activity {

    /**
     * Points the shared dialog helper at this activity, then shows a two-button dialog with a
     * fixed title and the message named by stringName. Only the confirm action does anything: it
     * finishes this activity. Cancel and back-dismiss leave the activity open. The key listener is
     * set after the dialog is shown and replaces whatever listener an earlier caller left on the
     * shared helper.
     */
    public void dialogBack(String stringName) {
        StaticFunction.getDialogHelper().setContext(this);
        StaticFunction.getDialogHelper().showDialogTwoButtonMini(getResources().getString(
                R.getStringRes(getBaseContext(), "dialog_game_title")),getResources()
                .getString(R.getStringRes(getBaseContext(),
                        stringName)));
        StaticFunction.getDialogHelper().setDialogKeyListener(
                new DialogKeyListener() {

                    @Override
                    public void operation() {
                        finish();
                    }

                    @Override
                    public void cancle() {
                    }

                    @Override
                    public void backDismiss() {
                    }
                });
    }

    /**
     * Runs on each network-state message. It shows the close dialog only when the network manager
     * reports no connection, so a message that reports reconnection opens nothing. It returns
     * false in every case.
     */
    IMsgListener mMsgListener = new IMsgListener() {

        @Override
        public boolean onRaised(MsgPackage imsg) {
            if (!StaticFunction.getNetworkManager().isNetworkConnected()) {
                dialogBack("dialog_network_unnect");
            }
            return false;
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = KeyCode.getKeyCode(event);

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dialogBack("dialog_game_exit");
                    ret = true;
                    break;
            }
        }
        return ret == true ? ret : super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity and raises CREATE before the window setup, so listeners see
        // creation before any layout exists.
        StaticFunction.putActivity(this);
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.CREATE));
        // Must run before any setContentView, which subclasses call after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The listener is bound here and unbound in onDestroy.
        MsgUtils.bindListener(MsgEvent.NETWORK_STATE_CHANGED, mMsgListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds before raising DESTROY, so a network message raised during teardown cannot open
        // a dialog on a finishing activity.
        MsgUtils.unbindListener(MsgEvent.NETWORK_STATE_CHANGED, mMsgListener);
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.DESTROY));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.PAUSE));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.RESTART));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.RESUME));
    }

    @Override
    protected void onStart() {
        super.onStart();
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.START));
    }

    @Override
    protected void onStop() {
        super.onStop();
        MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this,
                AppStatePackage.AppStateID.STOP));
    }
}
