/*
 * Starts a fresh MediaPlayer on an asset sound after stopping any player Utils holds. The
 * completion listener replays it and counts each play in Utils.focusMediaCurrentTimes.
 */
package com.cocos.game;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Runs on the UI thread for Utils.playLoopMusic: plays the game's sound file from the assets over
 * and over until it has played for playEndTime seconds.
 */
class LoopMusicRunnable implements Runnable {
    private static final String TAG = "Utils";
    private final String musicName;
    private final int playEndTime;

    LoopMusicRunnable(String musicName, int playEndTime) {
        this.musicName = musicName;
        this.playEndTime = playEndTime;
    }

    @Override
    public void run() {
        // Stopping first means a second call replaces the running loop instead of adding a second
        // player.
        Utils.stopLoopMusic();
        try {
            AssetFileDescriptor afd = Utils.appActivity.getAssets().openFd(musicName);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(mp -> {
                Utils.focusMediaCurrentTimes++;
                Log.d(TAG, "playLoopMusic focusMediaCurrentTimes: " + Utils.focusMediaCurrentTimes);
                // Stops once plays times the clip length reaches playEndTime seconds. For example,
                // a 30000 ms clip with playEndTime 90 stops after the third play, since 3 × 30000
                // ≥ 90000. The long cast keeps the product from overflowing.
                if ((long) Utils.focusMediaCurrentTimes * mp.getDuration() >= playEndTime * 1000L) {
                    Utils.stopLoopMusic();
                } else {
                    mp.start();
                }
            });
            player.prepare();
            Utils.focusMediaCurrentTimes = 0;
            Utils.focusMediaPlayer = player;
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "playLoopMusic error: " + e);
        }
    }
}
