/*
 * Loads account, game, message, product and server data for the home screen through the shared
 * mychClient and the SDK object mSDK, and hands results to the ContentView. The constructor runs
 * init() in a fixed order, and that order starts the background refresh in updateInfo().
 * Background threads never touch the view directly: they post numbered messages to messageHandler,
 * which is created on the constructing thread and updates the view there. Getters read whatever
 * mychClient last stored, so their values are only meaningful after updateInfo() has reported
 * success with message 1. The selected game server is saved in preferences under five
 * "key_server_*" keys.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralveria.ContentView;
import com.ralveria.client.MsgResult;
import com.ralveria.client.MychClient;
import com.ralveria.client.PreOrderResult;
import com.ralveria.client.Product;
import com.ralveria.client.UpgradeResult;
import com.ralveria.cloudgameclient.main.GameInfo;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.data.DataDefine;
import com.ralveria.module.event.update.ott.OttInfo;
import com.ralveria.module.utils.DeviceHelper;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.module.utils.UtilHelper;
import com.ralveria.widget.MychToast;
import com.platform.sdk.DangbeiSDK;

import java.util.ArrayList;

public class DataManager {

    public String TAG = "xlh*DataManager";
    private MainActivity mActivity;
    private ContentView mContentView;
    /**
     * Static and also copied into MainApplication.mychClient, so every DataManager built replaces
     * the one client the rest of the app sees.
     */
    public static MychClient mychClient;
    private UpgradeResult mUpgradeResult;
    /**
     * Product used when paying in message 5; set by orderProduct(), or lazily to the first product
     * by getOrderImageUrl().
     */
    private Product mCurProduct = null;
    /**
     * Overwritten by mychClient.spec_model() only when the whole updateInfo() chain succeeds;
     * until then it stays 1.
     */
    private int mCodeType = 1;
    GameInfo mGameInfo = new GameInfo();
    private DangbeiSDK mSDK;
    private String mProductdevice;
    private String mOSName;
    public DataManager(MainActivity activity, ContentView contentView){
        mActivity = activity;
        mContentView = contentView;
        init();
    }

    /**
     * Order matters: mGameInfo must be filled before initMychClient() reads gameId, mychClient
     * must exist before initSDK() calls setAccount(), and updateInfo() needs both.
     */
    private void init(){
        initGameInfo();
        initMychClient();
        initSDK();
        updateInfo();
    }

    private void initMychClient(){
        mychClient = new MychClient(mActivity, mActivity.getApplicationContext(), UtilHelper.getMetadata(mActivity, "channel"));
        mychClient.setServiceURL(com.ralveria.cloudgameclient.main.DataDefine.URL_SERVICE);
        mychClient.setGameId(mGameInfo.gameId);
        MainApplication.mychClient = mychClient;
    }

    private void initSDK(){
        mSDK = new DangbeiSDK();
        mSDK.setContext(mActivity,mActivity);
        mSDK.initSDK();
        mSDK.initAccount();
        mychClient.setAccount(mSDK.mAccount);
    }

    public boolean auth(){
        return mychClient.auth(null, null);
    }

    public void clearSavedServer(){
        StaticFunction.getPreferenceManager().delStringValue("key_server_area");
        StaticFunction.getPreferenceManager().delStringValue("key_server_quality");
        StaticFunction.getPreferenceManager().delStringValue("key_server_speed");
        StaticFunction.getPreferenceManager().delStringValue("key_server_src");
        StaticFunction.getPreferenceManager().delStringValue("key_server_status");
    }

    public void destroySDK(){
        mSDK.destroySDK();
    }

    /**
     * Each banner is appended after three spaces, so the result starts with spaces: banners "A"
     * and "B" give "" then "   A" then "   A   B". With no banners it returns "".
     */
    public String getBannerString(){
        String bannerText = "";
        if(mychClient.mMsg.mBanners != null && mychClient.mMsg.mBanners.size() > 0){
            for(MsgResult.MSG msg : mychClient.mMsg.mBanners){
                bannerText = String.format("%s   %s", bannerText, msg.msg);
            }
        }
        return bannerText;
    }

    public int getCodeType(){
        return mCodeType;
    }

    public String getGameName(){
        return mGameInfo.gameName;
    }

    /**
     * Falls back to the first product and keeps it, so a later payment through message 5 would use
     * that product unless orderProduct() changes it.
     */
    public String getOrderImageUrl(){
        if(mCurProduct == null)
            mCurProduct = mychClient.mProductList.mProducts.get(0);
        return mCurProduct.img;
    }

    public String getPlayUrl(String gameArea){
        return mychClient.getPlayUrl(gameArea);
    }

    /**
     * Copies only the first popup; returns null when there are none, which the message 1 branch
     * checks before showing a dialog.
     */
    public DataDefine.ItemDataMsg getPopupMsg(){
        DataDefine.ItemDataMsg msg = null;
        if(mychClient.mMsg.mPopups != null && mychClient.mMsg.mPopups.size() > 0){
            msg = new DataDefine.ItemDataMsg();
            msg.img = mychClient.mMsg.mPopups.get(0).img;
            msg.msg = mychClient.mMsg.mPopups.get(0).msg;
            msg.ts = mychClient.mMsg.mPopups.get(0).ts;
        }
        return msg;
    }

    public ArrayList<DataDefine.ItemDataListHor> getProductList(){
        ArrayList<DataDefine.ItemDataListHor> itemList = new ArrayList<>();
        for(int i = 0; i < mychClient.mProductList.mProducts.size(); i ++){
            DataDefine.ItemDataListHor item = new DataDefine.ItemDataListHor();
            item.pid = mychClient.mProductList.mProducts.get(i).pid;
            item.name = mychClient.mProductList.mProducts.get(i).name;
            item.img = mychClient.mProductList.mProducts.get(i).img;
            item.price = mychClient.mProductList.mProducts.get(i).getRealPrice();
            itemList.add(item);
            LogHelper.debugLog(TAG, "name="+item.name);
        }
        return itemList;
    }

    public String getQrCodeUrl(){
        return mychClient.mQrCodeResult.qrCodeUrl;
    }

    public int getQrNonce() {
        return mychClient.mQrCodeResult.nonce;
    }

    public int getRaffle() {
        return mychClient.mGameInfo.raffle;
    }

    /**
     * Returns null unless isSaveServer() finds a non-empty area; the other fields fall back to ""
     * or 0 if their keys are missing.
     */
    public DataDefine.ItemDataListVer getSavedServer(){
        DataDefine.ItemDataListVer savedItem = null;
        if(isSaveServer()) {
            savedItem = new DataDefine.ItemDataListVer();
            savedItem.gameArea = StaticFunction.getPreferenceManager().getStringValue("key_server_area", "");
            savedItem.gameQuality = StaticFunction.getPreferenceManager().getStringValue("key_server_quality", "");
            savedItem.gameSpeed = StaticFunction.getPreferenceManager().getIntValue("key_server_speed", 0);
            savedItem.gameSrc = StaticFunction.getPreferenceManager().getStringValue("key_server_src", "");
            savedItem.gameStatus = StaticFunction.getPreferenceManager().getStringValue("key_server_status", "");
        }
        return savedItem;
    }

    // 整理list
    public ArrayList<DataDefine.ItemDataListVer> getServerList(){
        int serverNum = mychClient.mServerReslut.mServers.size();
        ArrayList<DataDefine.ItemDataListVer> itemList = new ArrayList<>();
        for(int i = 0; i < serverNum; i ++){
            DataDefine.ItemDataListVer item = new DataDefine.ItemDataListVer();
            item.gameArea = mychClient.mServerReslut.mServers.get(i).name;
            item.gameSrc = mychClient.mServerReslut.mServers.get(i).src;
            item.gameSpeedUrl = mychClient.mServerReslut.mServers.get(i).min_url;
            item.gameQuality = "超清";
            item.gameStatus = "正常";
            item.gameSpeed = 1;
            item.enable = mychClient.mServerReslut.mServers.get(i).enable;
            itemList.add(item);
        }
        return itemList;
    }

    public String getTimeExpire(){
        return mychClient.mGameInfo.expire;

    }

    public int getTimeLeft(){
        return mychClient.mGameInfo.time;
    }

    /**
     * Falls back to the default tips list when mychClient has no tips, so callers never get null.
     */
    public String[] getTips(){
        String[] tips = null;
        if(mychClient.mMsg.mTips != null && mychClient.mMsg.mTips.size() > 0){
            ArrayList<String> list = new ArrayList<String>();
            for(MsgResult.MSG msg : mychClient.mMsg.mTips){
                list.add(msg.msg);
            }
            tips = list.toArray(new String[list.size()]);
        }else{
            tips = com.ralveria.cloudgameclient.main.DataDefine.TIPS_DEFAULT;
        }
        return  tips;
    }

    /**
     * Calls mychClient.upgrade() on the caller's thread with the installed version name;
     * MainActivity runs it on a worker thread. Returns null when there is no upgrade result,
     * otherwise copies each field into an OttInfo.
     */
    public OttInfo getUpgade(){
        OttInfo savedInfo = null;
        UpgradeResult upgradeResult = mychClient.upgrade(DeviceHelper.getInstance(mActivity).getAppVersionName());
        if(upgradeResult == null){
            savedInfo = null;
        }else{
            LogHelper.debugLog(TAG, "getUpgade getApkNewContent="+upgradeResult.info);
            savedInfo = new OttInfo();
            savedInfo.setApkPath(upgradeResult.url);
            savedInfo.setApkSize(upgradeResult.size);
            savedInfo.setUpdateDate(upgradeResult.date);
            savedInfo.setVersionName(upgradeResult.ver);
            savedInfo.setApkNewContent(upgradeResult.info);
            savedInfo.setUpdateType(upgradeResult.is_force);
            LogHelper.debugLog(TAG,"getUpgade getApkNewContent="+savedInfo.getApkNewContent() + "/versionName="+savedInfo.getVersionName());
        }
        return savedInfo;
    }

    /**
     * Reads the app's manifest meta-data; if the package lookup fails the exception is only
     * printed and mGameInfo keeps its defaults.
     */
    public void initGameInfo(){
        try {
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),PackageManager.GET_META_DATA);
            mGameInfo.channel = info.metaData.getString("channel");
            mGameInfo.gameId = info.metaData.getInt("gameid");
            mGameInfo.gameName = info.metaData.getString("gamename");
            mGameInfo.dangbeiKey = info.metaData.getString("DANGBEI_APPKEY");
            mGameInfo.appKey = info.metaData.getString("APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin(){
        return mychClient.isLogin();
    }

    /**
     * Only the area key decides whether a saved server exists; the other four keys are not
     * checked.
     */
    public boolean isSaveServer(){
        String gameArea = StaticFunction.getPreferenceManager().getStringValue("key_server_area", "");
        return !TextUtils.isEmpty(gameArea);
    }

    /**
     * True when the game info's qr field is 1; message 1 shows the free-time button only then,
     * message 7 shows or hides it to match.
     */
    public boolean notWechatScan(){
        return mychClient.mGameInfo.qr == 1;
    }

    /**
     * Runs mychClient.pre_order() on the caller's thread, so MainActivity calls it from a new
     * thread. mCurProduct is set before the message is posted, so the message 5 branch pays for
     * this product; a null result posts 6, which messageHandler has no branch for.
     */
    public PreOrderResult orderProduct(int index){
        PreOrderResult orderResult = mychClient.pre_order(index);
        mCurProduct = mychClient.mProductList.mProducts.get(index);
        if(orderResult != null){
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = orderResult;
            messageHandler.sendMessage(msg);
        }else{
            Message msg = Message.obtain();
            msg.what = 6;
            messageHandler.sendMessage(msg);
        }
        return orderResult;
    }

    /**
     * Writes the same five keys that clearSavedServer() removes and getSavedServer() reads;
     * gameSpeedUrl and enable are not saved.
     */
    public void saveServerSelected(DataDefine.ItemDataListVer selectedServer) {

        StaticFunction.getPreferenceManager().saveStringValue("key_server_area", selectedServer.gameArea);
        StaticFunction.getPreferenceManager().saveStringValue("key_server_quality", selectedServer.gameQuality);
        StaticFunction.getPreferenceManager().saveIntValue("key_server_speed", selectedServer.gameSpeed);
        StaticFunction.getPreferenceManager().saveStringValue("key_server_src", selectedServer.gameSrc);
        StaticFunction.getPreferenceManager().saveStringValue("key_server_status", selectedServer.gameStatus);
    }

    /**
     * Lets MainActivity post the payment outcomes 3 and 4 into the same handler.
     */
    public void sendMessage(int message){
        Message msg = Message.obtain();
        msg.what = message;
        messageHandler.sendMessage(msg);
    }

    /**
     * Refresh after a payment or a returned screen: qrCode() runs only if auth() and game() both
     * succeed, but message 7 is sent in every case, so the view is redrawn with whatever values
     * mychClient holds.
     */
    public void updateGame(){
        new Thread(){
            @Override
            public void run() {
                if(mychClient.auth(null, null)) {
                    if(mychClient.game()) {
                         mychClient.qrCode();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 7;
                messageHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Device name and OS version are read on the calling thread before the worker starts, for use
     * by spec_model().
     */
    public void updateInfo(){
        mProductdevice = DeviceHelper.getInstance(mActivity).getProductdevice();
        mOSName = DeviceHelper.getInstance(mActivity).getOSVersionName();
        new Thread() {
            @Override
            public void run() {
                int flag = 0;
                // The calls are chained with &&, so the first one that fails stops the rest and
                // leaves flag at 0, which reports message 2; spec_model() runs only after all
                // seven succeed.
                if(mSDK.auth()){
                    mychClient.setAccount(mSDK.mAccount);
                    if(mychClient.auth(null, null) && mychClient.game() && mychClient.msg() && mychClient.product_list() && mychClient.server() && mychClient.raffle()&& mychClient.qrCode()) {
                        mCodeType = mychClient.spec_model(mProductdevice, mOSName);
                        flag = 1;
                    }

                }
                LogHelper.debugLog(TAG, "updateInfo timeLeft=" + getTimeLeft());
                if(flag == 1) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                }else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Created as a field, so it exists before the constructor calls init() and its worker threads
     * send to it; with no Looper given it runs on the thread that built DataManager.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Sent by updateInfo() when every mychClient call succeeded; fills the view from
                // the freshly loaded data.
                case 1:
                    mContentView.showTimeLeft(getTimeExpire());
                    if(!TextUtils.isEmpty(mychClient.mUserId)) {
                        mContentView.showUserId(mychClient.mUserId);
                    }
                    mContentView.setBanner(getBannerString());

                    if(notWechatScan()){
                        mContentView.showTimeFreeButton(true);
                    }
                    DataDefine.ItemDataMsg msgData = getPopupMsg();
                    if(msgData != null){
                        mContentView.showDialogPopup(msgData.msg, msgData.img);
                    }
                    break;
                case 2:
                    MychToast.showTextOnRightTop(mActivity, "登录失败", 3000);
                    Log.e(TAG, "mych auth error");
                    break;
                // Posted by MainActivity after a successful payment result; updateGame() then
                // reloads game time and QR data.
                case 3:
                    Log.e(TAG, "pay succ");
                    MychToast.showTextOnRightTop(mActivity, "支付成功", 3000);
                    updateGame();
                    break;
                case 4:
                    MychToast.showTextOnRightTop(mActivity, "支付失败，请重试！", 3000);
                    Log.e(TAG, "pay error");
                    break;
                // Posted by orderProduct() with the PreOrderResult, so mSDK.pay() is started from
                // this handler's thread.
                case 5:
                    PreOrderResult orderResult = (PreOrderResult) msg.obj;
                    mSDK.pay(mCurProduct, orderResult.order_no, orderResult.notify_url);
                    break;
                case 7:
                    mContentView.showTimeLeft(getTimeExpire());
                    mContentView.showTimeFreeButton(notWechatScan());
                    break;
            }
        }
    };
}
