/*
 * Wraps the platform InputManager behind an interface. Factory fetches the system service and
 * returns an object that forwards device lookups and passes device added, changed and removed
 * callbacks on to the given listener.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

/**
 * The input devices and their changes, over Android's InputManager.
 */
public interface InputManagerCompat {

	InputDevice getInputDevice(int id);

	int[] getInputDeviceIds();

	void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

	interface InputDeviceListener {
		void onInputDeviceAdded(int deviceId);

		void onInputDeviceChanged(int deviceId);

		void onInputDeviceRemoved(int deviceId);
	}

	class Factory {
		public static InputManagerCompat getInputManager(Context context) {
			// Fetched once and captured by the returned object.
			final InputManager manager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
			return new InputManagerCompat() {
				@Override
				public InputDevice getInputDevice(int id) {
					return manager.getInputDevice(id);
				}

				@Override
				public int[] getInputDeviceIds() {
					return manager.getInputDeviceIds();
				}

				@Override
				public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
					// Each registration wraps the listener in a new platform listener; handler
					// picks the thread the callbacks run on, and a null handler means the calling
					// thread's looper.
					manager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
						@Override
						public void onInputDeviceAdded(int deviceId) {
							listener.onInputDeviceAdded(deviceId);
						}

						@Override
						public void onInputDeviceChanged(int deviceId) {
							listener.onInputDeviceChanged(deviceId);
						}

						@Override
						public void onInputDeviceRemoved(int deviceId) {
							listener.onInputDeviceRemoved(deviceId);
						}
					}, handler);
				}
			};
		}
	}
}
