/*
 * Keeps the MychClient that the screens share in a static field.
 */
package com.ralveria.cloudgameclient.main;

import android.app.Application;

import com.ralveria.client.MychClient;

public class MainApplication extends Application {

    public static MychClient mychClient;
}
