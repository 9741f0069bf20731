/*
 * SurfaceView subclass with only the code constructor, so it is created in code rather than
 * inflated from XML.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the software decoder draws its pictures on.
 */
public class voSurfaceView extends SurfaceView {

    public voSurfaceView(Context context) {
        super(context);
    }
}
