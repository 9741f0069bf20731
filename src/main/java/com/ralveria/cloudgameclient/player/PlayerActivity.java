package com.ralveria.cloudgameclient.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralveria.cloudgameclient.decoder.VideoDecoder;

import java.nio.ByteBuffer;

public class PlayerActivity extends AbstractGamePlayer {

	private static final String TAG = "PlayerActivity";
	
	private SurfaceView mPlaybackView;
	VideoDecoder mDecoder = null;
	boolean mFirstFrame = true;
	

	int findSyncCode(byte[] bytes, int offset, int len) {
		for (int iCount = offset; iCount <= len - 4; iCount++) {
			if (bytes[iCount] == 0 && bytes[iCount + 1] == 0
					&& bytes[iCount + 2] == 0 && bytes[iCount + 3] == 1) {
				return iCount;
			}
		}
		return -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPlaybackView = new SurfaceView(this);
		setContentView(mPlaybackView);		
		
		mDecoder = new VideoDecoder();		
		
		mPlaybackView.getHolder().addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mDecoder.stop();
				
				synchronized(mAudioPlayer) {
					mAudioPlayer.setPlaying(false);
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d(TAG, "enter surfaceCreated");
				
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(Color.BLACK);
				holder.unlockCanvasAndPost(canvas);
				
				// a new surface needs the decoder configured again, as surfaceDestroyed stopped it
				mFirstFrame = true;
				start();
				
				synchronized(mAudioPlayer) {
					mAudioPlayer.setPlaying(true);
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			
			}
		});
	}

	@Override
	protected void startVideoDecode() {
		
	}

	@Override
	protected void onVideoFrameReceived(byte[] buffer, int offset, int length) {
		try {
			if (mFirstFrame) {
				mDecoder.start();			
				mDecoder.configure(mPlaybackView.getHolder().getSurface(), OUTPUT_WIDTH, OUTPUT_HEIGHT	
									,ByteBuffer.wrap(new byte[]{}), ByteBuffer.wrap(new byte[]{}));
				
				hideStartAni();
				mFirstFrame = false;
				mDecoder.decodeSample(buffer, offset, length, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
				sendAck();
			}
			else {
				mDecoder.decodeSample(buffer, offset, length, MediaCodec.BUFFER_FLAG_KEY_FRAME);
				sendAck();
			}
		} catch (Exception e){
			e.printStackTrace();
		};

		calFPS();		
	}

}
