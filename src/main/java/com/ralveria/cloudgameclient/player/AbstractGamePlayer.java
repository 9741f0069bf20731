/*
 * Activity base whose worker, begun by start(), connects to the url's host and port, sends a HELLO
 * packet carrying the url, calls startVideoDecode and then reads packets until the stream ends.
 * Video payloads go to onVideoFrameReceived and audio payloads go to mAudioPlayer. On the UI
 * thread, key and stick events become KEY and STICK packets through the same synchronized send.
 * doStop and the socket are shared between the threads: onDestroy sets the flag and closes the
 * socket to stop the worker, and the worker finishes the activity when it exits.
 */
package com.ralveria.cloudgameclient.player;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Connects to the game stream at the "url" extra and hands its packets on: video to
 * onVideoFrameReceived, audio to mAudioPlayer. Keys and stick moves go back to the service.
 * Packets are a type byte, a length int and the payload.
 */
public abstract class AbstractGamePlayer extends Activity implements Runnable {

	private static final String TAG = "AbstractGamePlayer";

	/**
	 * A fixed 1280×720 size made available to subclasses.
	 */
	protected static final int OUTPUT_WIDTH = 1280;
	protected static final int OUTPUT_HEIGHT = 720;

	/**
	 * Packet type bytes: HELLO, ACK, KEY and STICK are sent, VIDEO and AUDIO are handled on
	 * receipt, and any other received type is read and discarded.
	 */
	public static final int TYPE_HELLO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_ACK = 3;
	public static final int TYPE_KEY = 4;
	public static final int TYPE_STICK = 5;

	/**
	 * Volatile because the UI thread sets it in onDestroy while the worker checks it between
	 * packets.
	 */
	protected volatile boolean doStop = false;
	protected final AudioPlayer mAudioPlayer = new AudioPlayer();

	private String mUrl;
	private int mTime;
	private String[] mTips;
	private TextView mTipsView;
	private Thread mWorker;
	private Socket mSocket;
	private DataOutputStream mOut;
	private GamePadManager mGamePadManager;
	private int mAcks;
	private int mFrames;
	private long mFpsStart;
	/**
	 * The last stick direction sent, so only changes go out; it starts at 0.
	 */
	private int mPartition;

	protected abstract void startVideoDecode();

	protected abstract void onVideoFrameReceived(byte[] buffer, int offset, int length);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("url");
		// Defaults to 60 seconds when the extra is missing.
		mTime = getIntent().getIntExtra("time", 60);
		mTips = getIntent().getStringArrayExtra("tips");
		mGamePadManager = GamePadManager.CreateGamePadManager(getApplicationContext());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mTipsView = new TextView(this);
		mTipsView.setGravity(Gravity.CENTER);
		mTipsView.setTextColor(Color.WHITE);
		mTipsView.setTextSize(28);
		// Tips are joined one per line; a null array shows an empty view.
		mTipsView.setText(mTips == null ? "" : TextUtils.join("\n", mTips));
		// Added over the subclass's content and covering the whole screen until hideStartAni hides
		// it.
		addContentView(mTipsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Starts the feed worker once. */
	protected synchronized void start() {
		// Synchronized so that two callers cannot both see null and start two workers.
		if (mWorker == null) {
			mWorker = new Thread(this);
			mWorker.start();
		}
	}

	@Override
	public void run() {
		try (Socket socket = new Socket()) {
			Uri uri = Uri.parse(mUrl);
			// Kept so that onDestroy can close it and unblock a pending read.
			mSocket = socket;
			// Only the url's host and port are used to connect; the whole url goes in the HELLO
			// packet.
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 5000);
			// "time" is how long the first frame may take
			socket.setSoTimeout(mTime * 1000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			// mOut is set before HELLO is sent; send drops anything that comes while mOut is still
			// null.
			mOut = new DataOutputStream(socket.getOutputStream());
			send(TYPE_HELLO, mUrl.getBytes("UTF-8"));
			startVideoDecode();
			int type;
			// The type is one unsigned byte, and -1 means the service closed the stream.
			while (!doStop && (type = in.read()) != -1) {
				// The length is a big-endian int; readFully blocks until the whole payload has
				// arrived and throws if the stream ends first.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (type == TYPE_VIDEO) {
					// Once video flows, the read timeout is removed so that later quiet spells do
					// not end the session. Until then, a stall of time seconds (60 gives 60000 ms)
					// throws and finishes the activity.
					socket.setSoTimeout(0);
					onVideoFrameReceived(data, 0, data.length);
				} else if (type == TYPE_AUDIO) {
					// The audio is dropped unless playing has been turned on in mAudioPlayer.
					mAudioPlayer.write(data);
				}
			}
		} catch (IOException e) {
			// Timeouts, resets and the close in onDestroy all end up here.
			Log.d(TAG, "stream ended " + e);
		}
		// However the loop ended, the activity finishes, with finish posted to the UI thread.
		doStop = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Synchronized because input events and acks may write from different threads, and each packet
	 * must go out whole.
	 */
	private synchronized void send(int type, byte[] payload) {
		if (mOut == null) {
			return;
		}
		try {
			mOut.write(type);
			mOut.writeInt(payload.length);
			mOut.write(payload);
			mOut.flush();
		} catch (IOException e) {
			// A failed write is only logged.
			Log.d(TAG, "send failed " + e);
		}
	}

	protected void sendAck() {
		// The counter is 1 on the first ack and rises by one with each ack after that, sent as a
		// 4-byte big-endian int.
		send(TYPE_ACK, ByteBuffer.allocate(4).putInt(++mAcks).array());
	}

	/**
	 * Counts calls and logs the count once at least a second has passed since the last log.
	 * Because mFpsStart starts at 0, the first call logs fps=1 at once.
	 */
	protected void calFPS() {
		long now = System.currentTimeMillis();
		mFrames++;
		if (now - mFpsStart >= 1000) {
			Log.d(TAG, "fps=" + mFrames);
			mFrames = 0;
			mFpsStart = now;
		}
	}

	/** Hides the tips shown until the first frame. */
	protected void hideStartAni() {
		// Posted to the UI thread, so it can be called from the worker.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTipsView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int deviceId = event.getDeviceId();
		// A negative result leaves the key to the activity's normal handling, and nothing is sent.
		if (mGamePadManager.processKeyEvent(deviceId, event.getKeyCode(), event.getAction()) < 0) {
			return super.dispatchKeyEvent(event);
		}
		// Sends the key code and then the action, as two big-endian ints in 8 bytes.
		send(TYPE_KEY, ByteBuffer.allocate(8).putInt(event.getKeyCode()).putInt(event.getAction()).array());
		// Checked after sending, so the service still sees the press. Holding R1 and Back on one
		// pad finishes the activity, and onDestroy then closes the stream.
		if (mGamePadManager.isDown(KeyEvent.KEYCODE_BUTTON_R1, deviceId)
				&& mGamePadManager.isDown(KeyEvent.KEYCODE_BACK, deviceId)) {
			finish();
		}
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Only joystick moves are handled here; other motion goes to the default handler.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			int partition = GamePadManager.getPartition(event.getAxisValue(MotionEvent.AXIS_X),
					event.getAxisValue(MotionEvent.AXIS_Y));
			// A packet goes out only when getPartition's direction changes, so holding the stick
			// steady sends nothing.
			if (partition != mPartition) {
				mPartition = partition;
				send(TYPE_STICK, ByteBuffer.allocate(4).putInt(partition).array());
			}
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Setting the flag and closing the socket makes the worker's blocking read throw, so the
		// worker leaves its loop.
		doStop = true;
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "close failed " + e);
		}
		mAudioPlayer.release();
		super.onDestroy();
	}
}
