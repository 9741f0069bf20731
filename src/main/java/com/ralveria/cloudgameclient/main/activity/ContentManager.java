/*
 * Routes the main screen's button presses into three flows: starting a cloud game session, showing
 * a gamepad purchase image, or opening a QR code screen. Starting play checks the remaining time
 * from the DataManager. With time left, it either offers the saved server or measures server
 * delays and lists the servers; with none, it opens the promotion screen. Every dialog goes
 * through the one shared helper from StaticFunction, so each flow sets the context and resets or
 * replaces listeners before showing. A chosen server feeds player, which picks a decode type from
 * the device's code type and hands the URL and time to the MychGameClient built in the
 * constructor.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Intent;

import com.ralveria.ContentView;
import com.ralveria.MychGameClient;
import com.ralveria.baseUi.IView;
import com.ralveria.dangbei.astervoid.R;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.data.DataDefine;
import com.ralveria.module.function.NetDelayServers;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.widget.dialog.ItemViewListVer;
import com.ralveria.widget.dialog.callback.DialogItemClickListener;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

import java.util.ArrayList;
import java.util.Arrays;

public class ContentManager {
    private String TAG = "xlh*ContentManager";
    private ContentView mContentView;
    private MainActivity mActivity;
    private DataManager mDataManager;

    public MychGameClient mMychGameClient;

    /**
     * The field initializers for mClickListener and mPlayerListener run before this body, so both
     * are non-null when registered here.
     */
    public ContentManager(MainActivity activity, ContentView ctv,DataManager dataManager){
        this.mContentView = ctv;
        this.mActivity = activity;
        this.mDataManager = dataManager;

        mMychGameClient  = new MychGameClient(mActivity);
        mMychGameClient.setEventListener(mPlayerListener);
        mContentView.setButtonClickListener(mClickListener);
    }

    /**
     * Matches the clicked view by identity against the content view's three buttons; a click on
     * any other view does nothing.
     */
    private InterfaceDefine.IClickListener mClickListener = new InterfaceDefine.IClickListener() {
        @Override
        public void onViewClick(IView v) {
            if(v == mContentView.getButtonStart()){
                playGame();
            }else if(v == mContentView.getButtonGamepad()){
                dialogImg();
            }else if(v == mContentView.getButtonTime()){
                jumpQrCode();
            }
        }
    };

    public InterfaceDefine.IClickListener getButtonClickListener(){
        return mClickListener;
    }

    public void playGame(){
        LogHelper.debugLog(TAG,"playGame timeLeft="+mDataManager.getTimeLeft()+"/isSaveServer="+mDataManager.isSaveServer());
        // -1 means unlimited play time
        if ((mDataManager.getTimeLeft() > 0) || (mDataManager.getTimeLeft() == -1)){
            if(mDataManager.isSaveServer()){
                dialogServerSaved();
            }else{
                dialogServerList();
            }
        }else{
            // With no time left (zero, or any negative other than -1), the promotion screen opens
            // under request code 2, which keeps its result apart from the QR screen's code 1.
            Intent it = new Intent();
            it.putExtra("url",mDataManager.getOrderImageUrl());
            it.setClassName(mActivity, PromotionActivity.class.getName());
            mActivity.startActivityForResult(it,2);
        }
    }

    /**
     * The delay test may report from a background thread, so all dialog work is posted to the UI
     * thread before touching the shared helper.
     */
    private NetDelayServers.ServersDelayCallBack mCallback = new NetDelayServers.ServersDelayCallBack() {
        @Override
        public void onServersDelayFinish(ArrayList<DataDefine.ItemDataListVer> list) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StaticFunction.getDialogHelper().setContext(mActivity);
                    StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
                        @Override
                        public void onItemClickListener(int index, Object obj) {
                            LogHelper.debugLog(TAG,"startGame onItemClickListener index="+index);
                            // The tapped index selects the same entry from the delay-tested list.
                            // It is played first and then saved, so the next playGame can offer it
                            // again if isSaveServer reports it.
                            player(mDataManager.getPlayUrl(list.get(index).gameSrc),mDataManager.getTimeLeft());
                            mDataManager.saveServerSelected(list.get(index));
                        }
                    });
                    StaticFunction.getDialogHelper().showDialogListVer("选择服务器","游戏："+mDataManager.getGameName(),list);
                }
            });
        }
    };

    public void dialogServerList(){
        StaticFunction.getDialogHelper().setContext(mActivity);
        // Clears listeners left by earlier dialogs so key or item events on the loading dialog
        // cannot fire stale actions; the server list arrives later in mCallback.
        StaticFunction.getDialogHelper().setDialogItemClickListener(null);
        StaticFunction.getDialogHelper().setDialogKeyListener(null);
        StaticFunction.getDialogHelper().showDialogGif(0);
        NetDelayServers delay = new NetDelayServers();
        delay.setServersDelayCallBack(mCallback);
        delay.testDelayServers(mDataManager.getServerList());
    }

    public void dialogOrder(){
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
            @Override
            public void onItemClickListener(final int index, Object obj) {
                // The order runs on a new thread, so the dialog callback returns at once; the
                // index is captured as final for that thread.
                new Thread(){
                    @Override
                    public void run() {
                        mDataManager.orderProduct(index);
                    }
                }.start();
            }
        });
        StaticFunction.getDialogHelper().showDialogListHor("订购游戏","游戏："+mDataManager.getGameName(),mDataManager.getProductList());
    }

    public void dialogServerSaved(){
        final DataDefine.ItemDataListVer data = mDataManager.getSavedServer();
        ItemViewListVer viewListVer = new ItemViewListVer(mActivity);
        viewListVer.setData(data);
        viewListVer.setModule(true);
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().showDialogOneButton("上次选择的服务器",viewListVer,"更换服务器");
        // Listeners are set after the dialog is shown. The item click plays the saved server,
        // while the button's operation clears the saved server and falls back to the delay-tested
        // list.
        StaticFunction.getDialogHelper().setDialogItemClickListener(new DialogItemClickListener() {
            @Override
            public void onItemClickListener(int index, Object obj) {
                player(mDataManager.getPlayUrl(data.gameSrc),mDataManager.getTimeLeft());
            }
        });
        StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {
            @Override
            public void operation() {
                mDataManager.clearSavedServer();
                dialogServerList();
            }

            @Override
            public void cancle() {
            }

            @Override
            public void backDismiss() {
            }
        });
    }

    public void dialogImg(){
        StaticFunction.getDialogHelper().setContext(mActivity);
        StaticFunction.getDialogHelper().setDialogItemClickListener(null);
        StaticFunction.getDialogHelper().setDialogKeyListener(null);
        StaticFunction.getDialogHelper().showDialogImg(R.drawable.img_gamepad_buy);
    }

    public void player(String playUrl,int duration){
        LogHelper.debugLog(TAG,"player url="+playUrl+"/duration="+duration);
        int playcode = mDataManager.getCodeType();
        // code types above 99 mean the device cannot decode the stream
        if(playcode > 99){
            // For example, code type 100 shows the unsupported message and returns before any tips
            // are set or a session starts.
            StaticFunction.getDialogHelper().showDialogNoButton("该机器不支持云游戏！");
            return;
        }
        // Wraps the tips array in a new ArrayList, so the client gets a list separate from the
        // returned array.
        mMychGameClient.setStartTips(new ArrayList<String>(Arrays.asList(mDataManager.getTips())));

        // Code 0 selects software decoding, 2 the second hardware decoder, and 1 or any other
        // value up to 99, including negatives, the default hardware decoder; the last argument is
        // 1 in every case.
        switch (playcode) {
            case 0:
                mMychGameClient.playGame(playUrl, duration, MychGameClient.DecodeType.DECODE_SOFTWARE,1);
                break;
            case 1:
                mMychGameClient.playGame(playUrl, duration, MychGameClient.DecodeType.DECODE_HARDWARE,1);
                break;
            case 2:
                mMychGameClient.playGame(playUrl, duration, MychGameClient.DecodeType.DECODE_HARDWARE2,1);
                break;
            default:
                mMychGameClient.playGame(playUrl, duration, MychGameClient.DecodeType.DECODE_HARDWARE,1);
                break;
        }
    }

    /**
     * Game events are only logged; no event changes this manager's state or dialogs.
     */
    private MychGameClient.IMychGameClientListener mPlayerListener = new MychGameClient.IMychGameClientListener() {
        @Override
        public void onGameEvent(MychGameClient.MychGameClientEvent event) {
            LogHelper.debugLog(TAG,"onGameEvent info="+event.mInfo);
        }
    };

    public void jumpQrCode(){
        // Opens the QR screen under request code 1, passing both the URL and the nonce from the
        // DataManager as extras.
        Intent intent = new Intent();
        intent.setClassName(mActivity, QrCodeActivity.class.getName());
        intent.putExtra("qrCodeUrl",mDataManager.getQrCodeUrl());
        intent.putExtra("nonce",mDataManager.getQrNonce());
        mActivity.startActivityForResult(intent,1);
    }
}
