// Stand-in (stubs/): the native software H.264 decoder.
package com.mytech.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native software H.264 decoder, which can't be had here: it decodes with
 * JCodec and draws each picture on the view's surface when the surface gives a canvas.
 */
public class H264Decoder {

    private org.jcodec.codecs.h264.H264Decoder mDecoder;
    private SurfaceView      mView;
    private volatile boolean mReady;
    private byte[][]         mBuffer;
    private Picture          mFrame;

    public void nativeInit(int flags) {
        mDecoder = new org.jcodec.codecs.h264.H264Decoder();
        mBuffer = Picture.create(1920, 1088, ColorSpace.YUV420J).getData();
        mFrame = null;
    }

    public void setViewInternal(SurfaceView view) {
        mView = view;
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }

    public boolean getReady() {
        return mReady;
    }

    /** Decodes one access unit; the buffer holds length bytes from its start. */
    public void consumeNalUnitsFromDirectBuffer(ByteBuffer buffer, int length, long pts) {
        ByteBuffer data = buffer.duplicate();
        data.clear();
        data.limit(length);
        mFrame = mDecoder.decodeFrame(data, mBuffer);
    }

    public boolean isFrameReady() {
        return mFrame != null;
    }

    public void nativeViewUpdate() {
        Picture rgb = Picture.create(mFrame.getWidth(), mFrame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(mFrame.getColor(), ColorSpace.RGB).transform(mFrame, rgb);
        byte[] bytes = rgb.getPlaneData(0);
        int[] pixels = new int[rgb.getWidth() * rgb.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (bytes[3 * i] + 128) << 16 | (bytes[3 * i + 1] + 128) << 8 | (bytes[3 * i + 2] + 128);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = mView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void nativeDestroy() {
        mDecoder = null;
        mFrame = null;
    }
}
