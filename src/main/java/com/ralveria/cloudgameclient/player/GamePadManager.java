package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public class GamePadManager implements InputManagerCompat.InputDeviceListener {

	private static final String TAG = "GamePadManager";

	private static GamePadManager mManager = null;

	private final InputManagerCompat mInputManager;
	private final Map<Integer, GamePad> mGamePads;
	private final Map<Integer, GamePad> mSearchGamePads;
	private Map<Integer, GamePad> mGamePadHelpers;
	private Context mContext = null;

	public static GamePadManager CreateGamePadManager(Context context) {
		if (mManager == null) {
			mManager = new GamePadManager(context);
		}
		return mManager;
	}

	private GamePadManager(Context context) {
		mContext = context;
		mGamePads = new HashMap<Integer, GamePad>();
		mGamePadHelpers = new HashMap<Integer, GamePad>();
		mSearchGamePads = new HashMap<Integer, GamePad>();
		mInputManager = InputManagerCompat.Factory.getInputManager(mContext);
		mInputManager.registerInputDeviceListener(this, null);
		reset();
	}

	private void addGamePad(int id) {
		Log.d(TAG, "addGamePad deviceID = " + id);
		GamePad gamePad = new GamePad(id, getFreeIndex(mGamePads));
		mGamePads.put(id, gamePad);
	}

	private void findControllersAndAttachGamePads() {
		int[] aInputDeviceId = mInputManager.getInputDeviceIds();
		for (int id : aInputDeviceId) {
			int nSources = mInputManager.getInputDevice(id).getSources();
			if ((nSources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
				getSearchGamePadForId(id);
			}
		}
	}

	/**
	 * 根据摇杆坐标得到方向分区：0 表示中心，1-8 为八个方向
	 */
	public static int getPartition(float X, float Y) {
		int iPartition = 0;
		if (Math.abs(X) <= 0.5 && Math.abs(Y) <= 0.5) {
			iPartition = 0;
		} else if (X >= 0.5) {
			if (Y <= -0.5) {
				iPartition = 1;
			} else if (Math.abs(Y) < 0.5) {
				iPartition = 2;
			} else if (Y >= 0.5) {
				iPartition = 3;
			}
		} else if (Math.abs(X) < 0.5) {
			if (Y < 0) {
				iPartition = 8;
			} else if (Y > 0) {
				iPartition = 4;
			}
		} else if (X <= -0.5) {
			if (Y <= -0.5) {
				iPartition = 7;
			} else if (Math.abs(Y) < 0.5) {
				iPartition = 6;
			} else if (Y >= 0.5) {
				iPartition = 5;
			}
		}
		return iPartition;
	}

	private GamePad getSearchGamePadForId(int id) {
		GamePad gamePad = mSearchGamePads.get(id);
		if (gamePad == null) {
			InputDevice device = InputDevice.getDevice(id);
			gamePad = new GamePad(id, getFreeIndex(mSearchGamePads));
			gamePad.setInputDevice(device);
			mSearchGamePads.put(id, gamePad);
		}
		return gamePad;
	}

	private void removeGamePadForID(int id) {
		mGamePads.remove(id);
		mSearchGamePads.remove(id);
	}

	/** The lowest index that no pad in the map holds, so an unplugged pad's index is taken again. */
	private static int getFreeIndex(Map<Integer, GamePad> pads) {
		for (int index = 0; ; index++) {
			boolean used = false;
			for (GamePad pad : pads.values()) {
				used = used || pad.getIndex() == index;
			}
			if (!used) {
				return index;
			}
		}
	}

	/**
	 * 为DeviceID添加手柄辅助对象（已存在时不处理）
	 */
	public void addGamePadHelper(int id) {
		if (!mGamePadHelpers.containsKey(id)) {
			Log.d(TAG, "addGamePadHelper deviceID = " + id);
			GamePad gamePad = new GamePad(id, mGamePads.size());
			mGamePadHelpers.put(id, gamePad);
		}
	}

	/**
	 * 通知GamePadPlayer 得到DeviceID
	 * 
	 * @param index
	 *            手柄的INDEX
	 * @return 如果还没有INDEX的手柄，则返回-1，否则返回手柄的设备号
	 */
	public int getDeviceIDByIndex(int index) {
		for (Map.Entry<Integer, GamePad> iter : mGamePads.entrySet()) {
			if (iter.getValue().getIndex() == index) {
				return iter.getKey();
			}
		}
		return -1;
	}

	/**
	 * 通知GamePadPlayer 根据DeviceID 得到Gamepad
	 * 
	 * @param iD
	 *            手柄的平台设备号
	 */
	public GamePad getGamePad(int iD) {
		if (!mGamePads.containsKey(iD)) {
			GamePad gamePad = new GamePad(iD, getFreeIndex(mGamePads));
			mGamePads.put(iD, gamePad);
		}

		return mGamePads.get(iD);
	}

	/**
	 * 通知GamePadPlayer 根据Index 得到Gamepad
	 * 
	 * @param index
	 *            手柄的INDEX
	 */
	public GamePad getGamePadByIndex(int index) {
		for (Map.Entry<Integer, GamePad> iter : mGamePads.entrySet()) {
			GamePad gamePad = iter.getValue();
			if (gamePad.getIndex() == index) {
				return gamePad;
			}
		}
		return null;
	}

	public int getGamePadHelperCount() {
		return mGamePadHelpers.size();
	}

	public int getIndexByDeviceID(int id) {
		if (!mGamePads.containsKey(id)) {
			return -1;
		}
		return mGamePads.get(id).getIndex();
	}

	public int getSearchGamePadCount() {
		return mSearchGamePads.size();
	}

	/**
	 * 通知GamePadsearcher 得到游戏手柄的名称
	 * 
	 * @param index
	 *            手柄的INDEX
	 * @return 游戏手柄的名称
	 */
	public String getSearchGamePadName(int index) {
		for (GamePad pad : mSearchGamePads.values()) {
			if (index == pad.getIndex() && pad.mInputDevice != null) {
				return pad.mInputDevice.getName();
			}
		}
		return "";
	}

	public boolean isDown(int KeyCode, int id) {
		if (!mGamePads.containsKey(id)) {
			return false;
		}
		GamePad pad = mGamePads.get(id);
		return pad.isDown(KeyCode);

	}

	@Override
	public void onInputDeviceAdded(int deviceId) {
		Log.d(TAG, "an Input Device Added deviceId=" + deviceId);
		int sources = mInputManager.getInputDevice(deviceId).getSources();
		if ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
			getSearchGamePadForId(deviceId);
		}
	}

	@Override
	public void onInputDeviceChanged(int deviceId) {
		Log.d(TAG, "an Input Device Changed");
	}

	@Override
	public void onInputDeviceRemoved(int deviceId) {
		Log.d(TAG, "an Input Device Removed");
		removeGamePadForID(deviceId);

	}

	public int processKeyEvent(int deviceID, int keyCode, int action) {
		if (!mGamePads.containsKey(deviceID)) {
			addGamePad(deviceID);
		}
		GamePad pad = mGamePads.get(deviceID);
		if (!pad.hasKey(keyCode)) {
			return -1;
		}

		if (action == KeyEvent.ACTION_DOWN) {
			pad.keyDown(keyCode);
		} else if (action == KeyEvent.ACTION_UP) {
			pad.keyUp(keyCode);
		} else if (action == KeyEvent.ACTION_MULTIPLE) {
			pad.keyMultiple(keyCode);
		} else {
			return -1;
		}
		return 0;
	}

	public void reset() {
		mGamePads.clear();
		findControllersAndAttachGamePads();
	}

}
