/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", using the clipboard
 * service of Utils.appActivity.
 */
package com.cocos.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Runs on the UI thread for Utils.copyTextToClipboard: puts the text on the clipboard.
 */
class CopyToClipboardRunnable implements Runnable {
    private final String text;

    CopyToClipboardRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) Utils.appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the previous primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
