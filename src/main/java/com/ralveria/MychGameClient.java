/*
 * Client entry point that starts a game player activity from a host activity. playGame builds an
 * intent with the URL, a time value, start tips and a decode type. It chooses the software player
 * class for DECODE_SOFTWARE and the standard player for all other types. The shorter overloads
 * fill in timeout 1, hardware decoding and request code 1. An event listener must be set before
 * playGame, or no activity starts. A gamepad manager is created at construction and used to count
 * connected pads.
 */
package com.ralveria;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.player.PlayerActivity;
import com.ralveria.cloudgameclient.player.PlayerActivitySW;

import java.io.Serializable;
import java.util.ArrayList;

public class MychGameClient {
	public class MychGameClientEvent{
		public GameStatus mStatus;
		public String mInfo;
	}
	
	/**
	 * Game states carried in events given to the registered listener.
	 */
	public enum GameStatus{
		Idle,
		Launching,
		Playing,
		Stop,
		Terminal,
		Error
	}
	
	/**
	 * Decode modes. Get returns the number that playGame sends as the decodeType extra.
	 */
	public enum DecodeType {
		DECODE_SOFTWARE(0), DECODE_HARDWARE(1), DECODE_HARDWARE2(2), DECODE_AUTO(3), large(153);

		private int iSet;
		private DecodeType(int i) {
			iSet = i;
		}

		public int Get() {
			return iSet;
		}
	}
	/**
	 * Receives game events. It extends Serializable.
	 */
	public interface IMychGameClientListener extends Serializable {
		public void onGameEvent(MychGameClientEvent event);
	}
	
    private GamePadManager mGamePadManager                    = null;
    
    private static final String mVersion = "1.0.2";
    private static final String TAG = "MychGameClient";
    
    private Activity mActivity;
    
    private IMychGameClientListener mListener;
    
    private int mOprationTimeout;
    
    /**
     * Default tips sent with every launch. setStartTips can replace them.
     */
    private String[] mStartTips = {"【请稍等，正在初始化游戏...】", 
    							   "【使用手柄时，同时按下RB+back键，可快速退出游戏】", 
    							   "【关注微信公众号示例频道，获取更多资讯】",
    						      };
    
    public MychGameClient(Activity activity) {
    	Log.d(TAG, "enter MychGameClient() getVersion = "+mVersion);
    	
    	mActivity = activity;
    	mGamePadManager = GamePadManager.CreateGamePadManager(mActivity.getApplicationContext());

    	Log.d(TAG, "leave MychGameClient()");
    }
    
    /**
     * Builds an event from the status and info and passes it to the listener. It does nothing if
     * no listener is set.
     */
    private void notifyEvent(GameStatus status, String info){
        Log.d(TAG, "enter notifyEvent()");
        if (mListener!=null){
        	MychGameClientEvent event = new MychGameClientEvent();
        	event.mStatus = status;
        	event.mInfo = info;
            mListener.onGameEvent(event);
        }
        Log.d(TAG, "leave notifyEvent.");
    }
    
    /**
     * Recreates the gamepad manager from the application context if it is null, then returns the
     * number of pads it reports.
     */
    public int getConnectedGamepadCount(){
    	if (mGamePadManager==null){
    		mGamePadManager = GamePadManager.CreateGamePadManager(mActivity.getApplicationContext());
    	}
    	return mGamePadManager.getSearchGamePadCount(); 
    }

    public int playGame(String requryUrl){
    	return playGame(requryUrl, 1);
    }
    
    public int playGame(String requryUrl, int timeout){
    	// Request code 1, as the home screen's own calls use.
    	return playGame(requryUrl, timeout, DecodeType.DECODE_HARDWARE, 1);
    }
    
    public int playGame(String requryUrl, int timeout, int requestCode){
    	return  playGame(requryUrl, timeout, DecodeType.DECODE_HARDWARE, requestCode);
    }
    
    /**
     * Returns -1 with no host activity, -2 with no listener, and otherwise returns requestCode
     * after starting the player for a result. The caller's onActivityResult must match on that
     * code.
     */
    public int playGame(String requryUrl, int timeout, DecodeType decodeType, int requestCode){
    	Log.d(TAG, "enter playGame : url = " + requryUrl + " decodeType=" + decodeType.Get());
    	
    	int result = requestCode;
    	
    	if (mActivity == null){
    		result = -1;
    	}else if (mListener==null){
    		result = -2;
    	}else{
			Intent intent = new Intent();
			intent.putExtra("url", requryUrl);
			// Adds 60 to the timeout. For example, the default timeout 1 is sent as 61.
			intent.putExtra("time", timeout + 60);
			intent.putExtra("tips", mStartTips);
			intent.putExtra("decodeType", decodeType.Get());
			if (decodeType == DecodeType.DECODE_SOFTWARE) {
				intent.setClassName(mActivity, PlayerActivitySW.class.getName());
			} else {
				intent.setClassName(mActivity, PlayerActivity.class.getName());
			}
			mActivity.startActivityForResult(intent, requestCode);
    	}
		
		return result;
    }
    
    /**
     * A null listener is ignored and the previous listener is kept, so this cannot clear one.
     */
    public void setEventListener(IMychGameClientListener listener){
    	if (listener!=null){
    		mListener = listener;
    	}
    }
    
    public void setOprationTimeout(int timeout){
    	mOprationTimeout = timeout;
    }
       
    /**
     * An empty list keeps the current tips. Otherwise the list is copied into a new array, so
     * later changes to the list do not reach the launch intent.
     */
    public void setStartTips(ArrayList<String> tips){
    	if (tips.size() > 0){
    		mStartTips = tips.toArray(new String[tips.size()]);
    	}
    }
}
