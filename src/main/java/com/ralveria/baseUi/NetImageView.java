/*
 * Shows the default resource at once and, when a URL is given, fetches and decodes it on a
 * ThreadManager worker, then posts the bitmap back to the view's thread.
 */
package com.ralveria.baseUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralveria.module.baseFunction.ThreadManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a default image, loads the URL's image off the UI thread and then shows it.
 */
public class NetImageView extends ImageView {

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView(Context context) {
        super(context);
    }

    public void setSrc(final String url, int defaultRes) {
        setImageResource(defaultRes);
        // A null URL leaves only the default image showing.
        if (url == null) {
            return;
        }
        ThreadManager.getThreadManager().executeThread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for data it cannot decode, and the default image
                    // then stays.
                    if (bitmap != null) {
                        // post runs the update on the view's UI thread, since the fetch runs on a
                        // worker thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and read failures are only logged, so the default image stays.
                    e.printStackTrace();
                }
            }
        });
    }
}
