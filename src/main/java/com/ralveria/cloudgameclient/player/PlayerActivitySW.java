package com.ralveria.cloudgameclient.player;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import com.mytech.media.H264Decoder;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

@SuppressLint("NewApi")
public class PlayerActivitySW extends AbstractGamePlayer {
	private static final String TAG = "PlayerActivitySW";
	private static Object mSyncVideo = new Object();
	private static Object mSyncAudio = new Object();
	private H264Decoder mDecoder2;

	private static final int BUFFER_NUM = 2;
	
	private voSurfaceView mPlaybackView;
	private Thread mVideoDecodeThread;
	private SurfaceHolder mPlaybackHolder = null;
	public Thread mFeedWorker = null;
	
	ArrayBlockingQueue<ByteBuffer> queue = new ArrayBlockingQueue<ByteBuffer>(BUFFER_NUM);		
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPlaybackView = new voSurfaceView(this);
		setContentView(mPlaybackView);		
		

		mPlaybackHolder = mPlaybackView.getHolder();
		mPlaybackHolder.addCallback(m_cbSurfaceHolder);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mPlaybackView.setSecure(true);
		}
		
		mDecoder2 = new H264Decoder();
	
	}

	@Override
	protected void onDestroy() {			
		this.doStop = true;
		// wakes the decode thread if it waits for a frame that won't come
		if (mVideoDecodeThread != null) {
			mVideoDecodeThread.interrupt();
		}
		super.onDestroy();
	}
	
	private SurfaceHolder.Callback m_cbSurfaceHolder = new SurfaceHolder.Callback() 
		{
		@Override
				public void surfaceCreated(SurfaceHolder holder)
				{
			Log.d(TAG, "surfaceCreated======");
			synchronized (mSyncVideo) 
			{
				if(mDecoder2 == null)
					mDecoder2 = new H264Decoder();
				mDecoder2.nativeInit(0);
				mDecoder2.setViewInternal(mPlaybackView);
				mDecoder2.setReady(true);
							
				if (mFeedWorker == null)
				{
					mFeedWorker = new Thread(PlayerActivitySW.this);
					mFeedWorker.start();
				}
			}	
			synchronized (mSyncAudio) {
				mAudioPlayer.setPlaying(true);
			}	
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{	
			try {
				synchronized (mSyncVideo) {
					if(mDecoder2 != null){
						mDecoder2.setReady(false);
						mDecoder2.nativeDestroy();
					}
				}
				
				synchronized (mSyncAudio) {
					mAudioPlayer.setPlaying(false);
				}	
			} catch (Exception e) {}
		}
	};
	
	@Override
	protected void onVideoFrameReceived(byte[] buffer, int offset, int length) {
		ByteBuffer bb = ByteBuffer.allocateDirect(length);
		bb.put(buffer, offset, length);
		try {
			queue.put(bb);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	
	}

	class VideoDecodeRunnble implements Runnable {

		@Override
		public void run() {
			ByteBuffer inputBuffer;
			while (!doStop) {
				try {
					inputBuffer = queue.take();
				} catch (InterruptedException e) {

					e.printStackTrace();
					break;
				}		
				synchronized (mSyncVideo) {								
					if(mDecoder2 != null && mDecoder2.getReady()){
						mDecoder2.consumeNalUnitsFromDirectBuffer(inputBuffer, inputBuffer.capacity(), System.currentTimeMillis());
					
						if (mDecoder2.isFrameReady())
						{
							hideStartAni();
							mDecoder2.nativeViewUpdate();
						} 
						else
						{
							System.out.println("frame not ready");
						}
					}
				}
				
				sendAck();
				calFPS();						
			}			
			
			Log.d(TAG, "VideoDecodeRunnble nativeDestroy-----");

		}
	}
	


	@Override
	protected void startVideoDecode() {
		mVideoDecodeThread = new Thread(new VideoDecodeRunnble());
		mVideoDecodeThread.start();
	}
}
