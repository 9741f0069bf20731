/*
 * Plain data holder for the channel, game ID, name and keys, with no behaviour of its own.
 */
package com.ralveria.cloudgameclient.main;

/**
 * The game's meta-data from the manifest.
 */
public class GameInfo {
    public String channel;
    public int    gameId;
    public String gameName;
    public String dangbeiKey;
    public String appKey;
}
