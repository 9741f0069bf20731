/*
 * Constants shared by the main screens: the service's base URL and the tips shown while a game
 * starts.
 */
package com.ralveria.cloudgameclient.main;

public class DataDefine {

    /** The game service; the stand-in of stubs/ answers here on this machine. */
    public static final String URL_SERVICE = "http://localhost:18760/";

    /**
     * Default tips; the second names the RB+Back exit that AbstractGamePlayer.dispatchKeyEvent
     * handles.
     */
    public static final String[] TIPS_DEFAULT = {
            "【请稍等，正在初始化游戏...】",
            "【使用手柄时，同时按下RB+back键，可快速退出游戏】",
    };
}
