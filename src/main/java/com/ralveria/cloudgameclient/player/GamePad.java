/*
 * Tracks the pressed keys of one pad, known by its device id and index. keyDown and keyUp add and
 * remove codes, and hasKey decides which codes a pad handles.
 */
package com.ralveria.cloudgameclient.player;

import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * One gamepad: its index among the pads and which of its keys are down.
 */
public class GamePad {

	private final int mId;
	private final int mIndex;
	public InputDevice mInputDevice;
	/**
	 * A set, so repeated downs of one key are kept once and a single up clears it.
	 */
	private final Set<Integer> mDownKeys = new HashSet<Integer>();

	public GamePad(int id, int index) {
		mId = id;
		mIndex = index;
	}

	public void setInputDevice(InputDevice device) {
		mInputDevice = device;
	}

	public int getIndex() {
		return mIndex;
	}

	/** Gamepad buttons, Back and the D-pad. */
	public boolean hasKey(int keyCode) {
		// Depends only on the code, not on the device, so every pad claims the same keys.
		return KeyEvent.isGamepadButton(keyCode) || keyCode == KeyEvent.KEYCODE_BACK
				|| (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER);
	}

	public void keyDown(int keyCode) {
		mDownKeys.add(keyCode);
	}

	public void keyUp(int keyCode) {
		mDownKeys.remove(keyCode);
	}

	/** A repeated press ends with the key up. */
	public void keyMultiple(int keyCode) {
		mDownKeys.remove(keyCode);
	}

	public boolean isDown(int keyCode) {
		return mDownKeys.contains(keyCode);
	}
}
