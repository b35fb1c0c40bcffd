/*
 * Queries every launcher activity and drops this app, system apps and the special black list. It
 * records each label with its package and asks Utils to save each icon along the way. The labels
 * are then sorted with the locale Utils derives from params and paired back with their packages.
 * The list goes to the game as a JSON array of objects with appName and packageName.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs on a background thread for Utils.getPKList: sends the launchable apps, sorted by name in
 * the game's language, to the game and saves their icons.
 */
class PkListRunnable implements Runnable {
    private static final String TAG = "Utils";
    private final String params;

    PkListRunnable(String params) {
        this.params = params;
    }

    @Override
    public void run() {
        PackageManager pm = Utils.appActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> names = new ArrayList<>();
        // An app name can stand for several packages.
        Map<String, List<String>> packagesByName = new HashMap<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(Utils.appActivity.getPackageName()) || Utils.isSystemApp(packageName)
                    || Utils.checkInSpecialBlackList(packageName)) {
                continue;
            }
            String name = info.loadLabel(pm).toString();
            // names keeps one entry per package, duplicates included, so a label shared by two
            // packages appears twice after sorting.
            names.add(name);
            if (!packagesByName.containsKey(name)) {
                packagesByName.put(name, new ArrayList<>());
            }
            packagesByName.get(name).add(packageName);
            Utils.getAppIconByPackageName(packageName);
        }
        List<Map<String, String>> pkList = new ArrayList<>();
        for (String name : Utils.sortStrList(names, Utils.getLocaleByLanguage(params))) {
            Map<String, String> app = new LinkedHashMap<>();
            app.put("appName", name);
            // Each occurrence takes the first remaining package, so every package of a shared
            // label is handed out exactly once. For example, two packages labelled Notes yield two
            // entries, one per package, in query order.
            app.put("packageName", packagesByName.get(name).remove(0));
            pkList.add(app);
        }
        Log.d(TAG, "getPKList size: " + pkList.size());
        Utils.sendPkgInfoList(new Gson().toJson(pkList));
    }
}
