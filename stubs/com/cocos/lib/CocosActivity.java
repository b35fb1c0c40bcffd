/*
 * Stand-in for the Cocos engine's activity (the engine can't be had here): a plain Activity that
 * hands itself to CocosHelper, as the engine does before it starts the game.
 */
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's activity, this sets up no game view or native engine.
        CocosHelper.init(this);
    }
}
