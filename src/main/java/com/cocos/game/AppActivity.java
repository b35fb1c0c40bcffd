/*
 * Connects the Android activity life cycle to Utils. Each callback first lets CocosActivity do its
 * own work, then calls the Utils method of the same name, so Utils always runs after the base
 * class has handled the event. onCreate hands the activity itself to Utils.init, and the later
 * forwards depend on that. Activity results and permission results are passed on with their
 * arguments unchanged.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cocos.lib.CocosActivity;

/**
 * The activity Android starts: it hands itself to Utils and forwards its life cycle there.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so Utils receives an activity whose base setup has
        // already finished.
        Utils.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
