/*
 * The calls run in this order: initPlay opens the asset and registers for the surface,
 * surfaceCreated binds the player, prepares it and starts playback, and stop or the surface's
 * destruction releases it. A surface created after that release finds no player and plays nothing.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a clip from the assets on a SurfaceView once its surface exists, until stop().
 */
public class SimpleMediaPlay implements SurfaceHolder.Callback {

    private MediaPlayer mPlayer;

    public void initPlay(Activity activity, SurfaceView view, String asset, boolean loop) {
        // openFd throws for compressed assets, so the clip must be stored uncompressed; on any
        // failure the surface callback is not registered and nothing plays.
        try (AssetFileDescriptor fd = activity.getAssets().openFd(asset)) {
            mPlayer = new MediaPlayer();
            // The start offset and length select the clip within the asset file.
            mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mPlayer.setLooping(loop);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        view.getHolder().addCallback(this);
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // There is nothing to play when initPlay failed or the player was already released.
        if (mPlayer == null) {
            return;
        }
        try {
            mPlayer.setDisplay(holder);
            // prepare is synchronous, so it holds the UI thread until the clip is ready.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means the clip does not resume if the surface is recreated.
        stop();
    }
}
