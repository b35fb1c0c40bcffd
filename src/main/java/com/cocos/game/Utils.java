/*
 * Gives the game's script layer one static entry point to Android. It covers permission checks and
 * settings screens, notifications, a bound countdown service, usage-stats queries, sharing, store
 * and review flows, vibration, looping music and device facts. init must run first, because most
 * methods dereference appActivity without a null check; initPhoneUsageStats likewise supplies
 * phoneState for the usage-stats calls. Results travel back asynchronously through InfoToJs, which
 * posts to the game thread, while work on the window, clipboard or music player is posted to the
 * UI thread. The lifecycle-named methods keep isInForeground current, and onDestroy tears down the
 * service binding, notifications and music.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.cocos.game.notification.NotificationUtil;
import com.cocos.game.notification.NotifyObject;
import com.cocos.lib.CocosHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Every member is static, so the activity reference, binding state and flags below are shared by
 * all callers for the life of the process.
 */
public class Utils {

    public static String logFilePath = "";
    /**
     * Request code for the share chooser; onActivityResult matches it to report a completed share.
     */
    private static final int REQUEST_SHARE_CODE = 100;
    private static final String TAG = "Utils";
    /**
     * Name of the private preferences file that saveOnDestroyLocal writes and getOnDestroyLocal
     * reads under the key "destroyTime".
     */
    public static final String UTIL_PREFERENCE_FILE_KEY = "com.shikudo.focusapp.util_shared_preferences";
    /**
     * Set by init; most methods below use it without a null check, so they fail if called before
     * init.
     */
    public static AppActivity appActivity;
    public static boolean isScreenLock;
    public static long lockTimeStamp = 0;//锁屏时间戳
    public static boolean isGameOnHide; //游戏隐藏标记位
    /**
     * When true, saveOnDestroyLocal stores "0" instead of the time it is given.
     */
    public static boolean popupWindowAlreadyFail = false;
    public static String popupWindowFailWord = "";
    public static String popupWindowSuccessWord = "";
    public static String popupWindowDesc;
    public static String popupWindowBtnDesc;
    /**
     * Milliseconds since the epoch, compared with the current time in
     * checkPopupWindowAlarmSuccess; 0 means no popup time is recorded and makes that check pass.
     */
    public static long popupWindowTimeStamp;
    /**
     * Created by initPhoneUsageStats. checkUsageStatsPermission, handleLoginQueryUsageStats and
     * onActivityResult handle null, while applyUsageStatsPermission, handleQueryUsageStats and
     * handleQueryUseWhiteList require it to be set.
     */
    public static PhoneUsageStats phoneState;
    public final static String[] systemBlackList = new String[]{"chrome", "youtube", "snapchat", "whatsapp", "instagram"
            , "com.zhiliaoapp.musically", "com.qihoo.magic", "com.miui.securityadd"};
    /**
     * Values that setEnvConfig may store into appEdition.
     */
    public static final int EDITION_PURE = 1;
    public static final int EDITION_FOCUS = 2;
    public static final int EDITION_STEP = 3;

    /**
     * Holds EDITION_PURE until setEnvConfig stores another value; nothing here checks that the
     * value is one of the three constants.
     */
    public static int appEdition = EDITION_PURE;

    /**
     * conn, isBindService and myService together describe the countdown-service binding:
     * pushCountDownNotification creates conn and records what bindService returned, and onDestroy
     * unbinds and clears them. Every method here that uses myService checks it for null first.
     */
    private static ServiceConnection conn;
    public static boolean isBindService;
    public static TrainTimerService myService;
    public final static int ANDROID_VERSION_POPUP_WINDOW = 29;
    public final static int REQUEST_ANDROID_13_NOTIFICATION_CODE = 101;
    /**
     * Whole seconds allowed to pass after popupWindowTimeStamp before checkPopupWindowAlarmSuccess
     * reports failure.
     */
    public final static int PopupWindowLimitSeconds = 20;
    public final static String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Cache for getUUID, filled from preferences or with a fresh random UUID on first use.
     */
    public static String uniqueID = null;
    /**
     * Set true by onStart, onRestart and onResume and false by onStop; onPause instead derives it
     * from the screen state.
     */
    private static    boolean isInForeground     = false;
    /**
     * Matched as substrings, not whole names, by checkInSpecialBlackList.
     */
    private static String[] specialBlackList = {"com.qihoo.magic", "com.miui.securityadd", "com.sec.android.gallery3d"};
    /**
     * Player for looping music; stopLoopMusic stops, releases and nulls it.
     */
    static MediaPlayer   focusMediaPlayer      = null;
    static int           focusMediaCurrentTimes = 0;
    /**
     * Fetched again on every call to getOnDestroyLocal and saveOnDestroyLocal rather than loaded
     * once.
     */
    private static SharedPreferences mUtilSharedPreferences;

    /**
     * Hands action and params to InfoToJsRunnable on the game thread, so this returns before the
     * script side sees the message. A failure to post is only logged. onActivityResult, onPause,
     * onResume and sendPkgInfoList all report through here.
     */
    public static void InfoToJs(String action, String params) {
        try {
            CocosHelper.runOnGameThread(new InfoToJsRunnable(action, params));
        } catch (Exception e) {
            Log.e(TAG, "InfoToJs err: " + e);
        }
    }

    /**
     * Same pattern as InfoToJs but posts an EvalStringRunnable; an exception while posting is
     * logged and dropped.
     */
    public static void InfoToJs_evalString(String action, String params) {
        try {
            CocosHelper.runOnGameThread(new EvalStringRunnable(action, params));
        } catch (Exception e) {
            Log.e(TAG, "InfoToJs_evalString err: " + e);
        }
    }

    /**
     * Completion handler for the review flow launched in requestReview; the outcome is only
     * logged.
     */
    public static void onRequestReviewFinished(Task<Void> task) {
        Log.d(TAG, "request review flow finished: " + task.isSuccessful());
    }

    /**
     * Window changes must happen on the UI thread, so the work is posted as
     * AddWindowFlagsRunnable; clearWindowFlags is its counterpart.
     */
    public static void addWindowFlags() {
        appActivity.runOnUiThread(new AddWindowFlagsRunnable());
    }

    /**
     * Opens a vendor's auto-start management screen chosen by Build.MANUFACTURER, compared
     * case-sensitively against a fixed set of strings. Any other value falls through to this app's
     * details page in system settings. If the chosen screen is absent on the device, startActivity
     * throws and the empty catch swallows it, so the caller gets no signal.
     */
    public static void allowInBackground() {
        Intent intent = new Intent();
        ComponentName componentName = null;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e("Focus", "******************MANUFACTURER：" + getMobileType());
            String manufacturer = getMobileType();
            if (manufacturer.equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (manufacturer.equals("Letv")) {
                // This branch and the default one leave componentName null, so setComponent(null)
                // below lets the action choose the target.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (manufacturer.equals("samsung")) {
                componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (manufacturer.equals("HUAWEI")) {
                componentName = getHuaWeiComponentName();
            } else if (manufacturer.equals("vivo")) {
                // unflattenFromString expands a class name that starts with a dot relative to the
                // package before the slash.
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (manufacturer.equals("Meizu")) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (manufacturer.equals("OPPO")) {
                componentName = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            } else if (manufacturer.equals("ulong")) {
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {// 其他手机
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", appActivity.getPackageName(), null);
                intent.setData(uri);
            }
            intent.setComponent(componentName);
            appActivity.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Delegates to NotificationUtil. onRequestPermissionsResult forwards any result that carries
     * REQUEST_ANDROID_13_NOTIFICATION_CODE to the script as android13NotificationAuth.
     */
    public static void applyAndroid13NotificationAuth() {
        NotificationUtil.requestNotificationPermission();
    }

    /**
     * Opens the system dialog that asks to exempt this package from battery optimization. If that
     * intent cannot be started, it falls back to applyBatteryOptimizeSetting and the general list.
     * Below API 23 nothing happens; checkBatteryOptimizePermission reads the outcome later.
     */
    public static void applyBatteryOptimizePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + appActivity.getPackageName()));
                appActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "applyBatteryOptimizePermission ex " + e.getMessage());
            applyBatteryOptimizeSetting();
        }
    }

    /**
     * Opens the full battery-optimization list, where the user has to find the app; failures are
     * only logged.
     */
    public static void applyBatteryOptimizeSetting() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                appActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("Focus", "applyBatteryOptimizeSetting error: " + e);
        }
    }

    /**
     * Opens the notification-listener access screen; checkNotificationUsePermission later reads
     * whether the user enabled this app there.
     */
    public static void applyNotificationUsePermission() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            appActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the overlay permission screen for this package; checkPopupWindowPermission reads the
     * outcome through Settings.canDrawOverlays.
     */
    public static void applyPopupWindowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + appActivity.getPackageName()));
            appActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Delegates to phoneState, so initPhoneUsageStats must have run. onActivityResult compares
     * returned request codes with phoneState.getRequestCode() and reports a still-missing grant as
     * onRequestPermissionsDenied.
     */
    public static void applyUsageStatsPermission(int requestCode) {
        phoneState.applyPermission(requestCode);
    }

    public static boolean checkAndroid13NotificationAuth() {
        return NotificationUtil.checkAndroid13NotificationAuth();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * return true means it is present; any exception yields false.
     */
    public static boolean checkAppExist(String packageName) {
        try {
            PackageManager pm = appActivity.getPackageManager();
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only on API 23 and up when the system already exempts this package; older releases and
     * any exception give false.
     */
    public static boolean checkBatteryOptimizePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) appActivity.getSystemService(Context.POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(appActivity.getPackageName());
                Log.e(TAG, "checkBatteryOptimizePermission hasIgnored " + hasIgnored);
                return hasIgnored;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkBatteryOptimizePermission ex " + e.getMessage());
        }
        return false;
    }

    /**
     * Unlike checkBatteryOptimizePermission, this discards the answer: true means the query ran
     * without throwing on API 23 and up, not that the exemption is granted.
     */
    public static boolean checkBatteryPermissionValid() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) appActivity.getSystemService(Context.POWER_SERVICE);
                powerManager.isIgnoringBatteryOptimizations(appActivity.getPackageName());
                return true;
            }
        } catch (Exception e) {
            Log.e("Focus", "checkBatteryPermissionValid ex " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns true below API 34 without asking the system; from API 34 it returns
     * AlarmManager.canScheduleExactAlarms(). onResume sends this value to the script on every
     * resume, so a grant made on the screen opened by requestExactAlarmAuth is picked up when the
     * user returns.
     */
    public static boolean checkExactAlarmAuth() {
        boolean isAuth                  = true;
        AlarmManager alarmManager       = (AlarmManager) appActivity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
            isAuth = canScheduleExactAlarms;
            Log.d(TAG, "checkExactAlarmAuth canScheduleExactAlarms: " + canScheduleExactAlarms);
        }
        Log.d(TAG, "checkExactAlarmAuth isAuth: " + isAuth);
        return isAuth;
    }

    /**
     * A package name that contains any entry anywhere, not only one equal to it, returns true. A
     * null name throws.
     */
    static boolean checkInSpecialBlackList(String packagename) {
        for (int i = 0, length = specialBlackList.length; i < length; ++i) {
            if (packagename.contains(specialBlackList[i])) {
                Log.i("Focus", "in specialBlackList");
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsInForeGround() {
        Log.d(TAG, "checkIsInForeGround = " + isInForeground);
        return isInForeground;
    }

    /**
     * Reads the system's set of packages with enabled notification listeners and checks whether
     * this package is among them.
     */
    public static boolean checkNotificationUsePermission() {
        Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(appActivity);
        return enabledListenerPackages.contains(appActivity.getPackageName());
    }

    /**
     * Passes when no popup time is recorded (0) or when no more than PopupWindowLimitSeconds whole
     * seconds have gone by. For example, a timestamp 20,999 ms old gives 20 seconds, which is not
     * above 20, so the result is true; 21,000 ms gives 21 and false.
     */
    public static boolean checkPopupWindowAlarmSuccess() {
        Log.d("Focus", "checkPopupWindowAlarmSuccess popupWindowTime = " + popupWindowTimeStamp);
        if (popupWindowTimeStamp == 0) {
            return true;
        }
        long intervalTime = System.currentTimeMillis() - popupWindowTimeStamp;
        long intervalSeconds = intervalTime / 1000;
        boolean result = true;
        if (intervalSeconds > PopupWindowLimitSeconds) {
            result = false;
        }
        Log.d("Focus", "checkPopupWindowAlarmSuccess result = " + result);
        return result;
    }

    /**
     * Treats releases below API 23, and any exception, as granted; otherwise asks
     * Settings.canDrawOverlays.
     */
    public static boolean checkPopupWindowPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(appActivity);
            }
        } catch (Exception e) {
            Log.e("Focus", "checkPopupWindowPermission error: " + e);
            return true;
        }
        return true;
    }

    /**
     * Compares each character with "0" and stops at the first other one. getMyDeviceId uses it as
     * one of its fallback tests. A null argument throws.
     */
    public static boolean checkStrIsAllZero(String deviceId) {
        int length = deviceId.length();
        for (int i = 0; i < length; ++i) {
            char deviceIdChar = deviceId.charAt(i);
            if (!("" + deviceIdChar).equals("0")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false instead of failing when initPhoneUsageStats has not run.
     */
    public static boolean checkUsageStatsPermission() {
        if(Utils.phoneState == null) {
            return false;
        }
        return Utils.phoneState.checkForPermission();
    }

    /**
     * Posted to the UI thread for the same reason as addWindowFlags, whose flags it undoes.
     */
    public static void clearWindowFlags() {
        appActivity.runOnUiThread(new ClearWindowFlagsRunnable());
    }

    /**
     * Clipboard access runs on the UI thread through CopyToClipboardRunnable, so this returns
     * before the copy happens.
     */
    public static void copyTextToClipboard(String text) {
        appActivity.runOnUiThread(new CopyToClipboardRunnable(text));
    }

    /**
     * Returns nothing; it writes the package's icon as a PNG through saveInternalStorage. An
     * unknown package throws NameNotFoundException, which is logged and leaves no file.
     */
    public static void getAppIconByPackageName(String packageName) {
        Drawable icon;
        try {
            icon = appActivity.getPackageManager().getApplicationIcon(packageName);
            saveInternalStorage(packageName, icon);
        } catch (Exception e) {
            Log.e("Focus", "getIcon error = " + e);
            e.printStackTrace();
        }
    }

    /**
     * API 28 added getLongVersionCode, which also carries the major-version bits; older releases
     * expose only the int versionCode. The code comes back as a decimal string, or "" if the
     * lookup fails.
     */
    public static String getAppVersionCode() {
        try {
            Context context = appActivity.getApplicationContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            long code;
            info = manager.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                code = info.versionCode;
            } else {
                code = info.getLongVersionCode();
            }
            Log.d("Utils", "getAppVersionCode: " + code);
            return Long.toString(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" if the lookup fails; versionName itself can be null when the manifest declares
     * none.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            Context context = appActivity.getApplicationContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            Log.d("Utils", "getAppVersionName: " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Renders at the drawable's intrinsic size. Drawables with no intrinsic size report -1, so
     * createBitmap throws IllegalArgumentException, which saveInternalStorage catches.
     */
    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Picks a system-manager activity by SDK level. API 28 and up shares one activity with API 23
     * to 25, API 26 to 27 uses another, and older releases use a permission-manager screen.
     */
    private static ComponentName getHuaWeiComponentName() {
        ComponentName componentName;
        Log.i("Focus", "allowInBackground");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        } else {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity");
        }
        return componentName;
    }

    /**
     * Collects the package of every activity that answers the HOME intent, meaning the installed
     * launchers; isHome matches against this list exactly.
     */
    private static List<String> getLauncherPackageNames(Context context) {
        List<String> pkgNames = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo rsInfo : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            pkgNames.add(rsInfo.activityInfo.packageName);
        }
        return pkgNames;
    }

    /**
     * Maps the script's language code to a Locale by exact, case-sensitive match. "zh-tw" gives
     * TRADITIONAL_CHINESE, but "zh-TW" or any unlisted code gives ENGLISH. A null argument throws
     * NullPointerException from the string switch.
     */
    static Locale getLocaleByLanguage(String language) {
        Locale locale;
        switch (language) {
            case "zh":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-tw":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "ja":
                locale = Locale.JAPAN;
                break;
            case "ko":
                locale = Locale.KOREAN;
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    public static String getMachineName() {
        return Build.MODEL;
    }

    public static String getMobileType() {
        return Build.MANUFACTURER;//手机厂商
    }

    /**
     * Prefers Settings.Secure.ANDROID_ID. When that is null, empty or made only of "0" characters,
     * it falls back to getUUID, a random ID kept in this app's preferences. Returns "" if init has
     * not run.
     */
    public static String getMyDeviceId() {
        if (appActivity == null) {
            return "";
        }
        final String deviceId = Settings.Secure.getString(appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.isEmpty() || checkStrIsAllZero(deviceId)) {
            return getUUID(appActivity);
        }
        return deviceId;
    }

    /**
     * Returns the stored "destroyTime" string, or "0" when nothing has been saved yet.
     */
    public static String getOnDestroyLocal() {
        mUtilSharedPreferences = appActivity.getSharedPreferences(UTIL_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
        String time = mUtilSharedPreferences.getString("destroyTime", "0");
        Log.d("Focus", "getOnDestroyLocal destroyTime:" + time);
        return time;
    }

    /**
     * Runs PkListRunnable on a new thread so the package scan stays off the calling thread; each
     * call starts another thread and nothing is returned here.
     */
    public static void getPKList(String params) {
        new Thread(new PkListRunnable(params)).start();
    }

    /**
     * Lists the packages that have an activity for ACTION_DIAL; a package with several such
     * activities appears more than once.
     */
    public static List<String> getPackagesOfDialerApps(final Context context) {
        final List<String> packages = new ArrayList<>();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> acts = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo act : acts) {
            packages.add(act.activityInfo.applicationInfo.packageName);
        }
        return packages;
    }

    /**
     * Returns a fixed fragment that isHome tests as a substring of the foreground package.
     */
    private static String getRecentPackageNames(Context context) {
        return "systemui";
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Asks for daily usage buckets that overlap the last second and picks the entry with the
     * latest getLastTimeUsed; on a tie the earlier entry wins because the comparison is strict.
     * Returns "" when no stats come back, as happens without usage access, and null when the
     * service is unavailable.
     */
    public static String getTopApp(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager != null) {
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);
            Log.d("Focus", "getTopApp app packagename: " + appList.size());
            String topActivity = "";
            if (!appList.isEmpty()) {
                //找出最后一次使用时间最新的应用
                int maxId = 0;
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).getLastTimeUsed() > appList.get(maxId).getLastTimeUsed()) {
                        maxId = i;
                    }
                }
                topActivity = appList.get(maxId).getPackageName();
            }
            Log.d("Focus", "getTopApp app packagename: " + topActivity);
            return topActivity;
        }
        return null;
    }

    /**
     * The first call reads PREF_UNIQUE_ID from its own preferences file and creates and saves a
     * random UUID if it is absent. Later calls return the cached static without touching storage.
     * apply() writes asynchronously, so the ID is in memory before it is on disk.
     */
    public static String getUUID(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * Converts seconds to milliseconds with int arithmetic, so time must stay below 2,147,484 to
     * avoid wrapping. Returns true when initPhoneUsageStats has not run.
     */
    public static boolean handleLoginQueryUsageStats(int time) {
        if(Utils.phoneState == null) {
            return true;
        }
        return Utils.phoneState.handleLoginQueryUsageStats(time * 1000);
    }

    /**
     * Same seconds-to-milliseconds conversion and range as handleLoginQueryUsageStats, but
     * phoneState must already be set.
     */
    public static boolean handleQueryUsageStats(int time) {
        return Utils.phoneState.handleQueryUsageStats(time * 1000);
    }

    /**
     * Same conversion and precondition as handleQueryUsageStats.
     */
    public static boolean handleQueryUseWhiteList(int time) {
        return Utils.phoneState.handleQueryUseWhiteList(time * 1000);
    }

    /**
     * Reports a cutout only on API 28 and up, and only once the decor view is attached; before
     * that getRootWindowInsets returns null and the result is false.
     */
    public static boolean hasNotch() {
        boolean hasNotch = false;
        WindowInsets rootWindowInsets;
        View containerView = appActivity.getWindow().getDecorView();
        if (containerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            rootWindowInsets = containerView.getRootWindowInsets();
            if (rootWindowInsets != null && rootWindowInsets.getDisplayCutout() != null) {
                hasNotch = true;
            }
        }
        return hasNotch;
    }

    /**
     * Must run before nearly every other method here. Resetting isBindService makes the next
     * pushCountDownNotification bind the countdown service again.
     */
    public static void init(AppActivity activity) {
        Utils.appActivity = activity;
        isBindService = false;
    }

    /**
     * Passes appActivity to the constructor, so call it after init.
     */
    public static void initPhoneUsageStats(){
        Utils.phoneState = new PhoneUsageStats(Utils.appActivity);
    }

    public static void initPopupWindowDescWord(String popWindowSuccessDesc, String popWindowFailDesc) {
        popupWindowSuccessWord = popWindowSuccessDesc;
        popupWindowFailWord = popWindowFailDesc;
    }

    /**
     * Treats an unset TIME_12_24 value, or a missing activity, as 24-hour; the value "12" gives
     * false.
     */
    public static boolean is24HourFormat() {
        if (Utils.appActivity == null) {
            return true;
        }
        String strTimeFormat = android.provider.Settings.System.getString(Utils.appActivity.getContentResolver(), Settings.System.TIME_12_24);
        if (strTimeFormat != null) {
            return strTimeFormat.equals("24");
        } else {
            return true;
        }
    }

    /**
     * True when the package equals an installed launcher's package or contains the fragment from
     * getRecentPackageNames.
     */
    public static boolean isHome(String foregroundApp) {
        boolean isLauncher = getLauncherPackageNames(appActivity).contains(foregroundApp);
        boolean isRecent = foregroundApp.contains(getRecentPackageNames(appActivity));
        Log.d("Focus", "isHome: " + isLauncher);
        Log.d("Focus", "isRecent: " + isRecent);
        return isLauncher || isRecent;
    }

    /**
     * Returns true if any display is ON or in the UNKNOWN state; every other state, such as doze
     * or off, counts as off.
     */
    public static boolean isScreenOn() {
        DisplayManager dm = (DisplayManager) appActivity.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * A package that cannot be found leaves sysPackageInfo null and yields false. Packages that
     * pass the flag test but whose names contain "browser", "camera" or the store's package are
     * reported as not system.
     */
    public static boolean isSystemApp(String packageName) {
        PackageInfo sysPackageInfo = null;
        try {
            PackageManager pm = appActivity.getPackageManager();
            sysPackageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            Log.w("Utils", e.getMessage(), e);
        }
        boolean isSystemApp = sysPackageInfo != null
                && (((sysPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                || ((sysPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1));
        if (isSystemApp) {
            if (packageName.contains("browser") || packageName.contains("camera") || packageName.contains("com.android.vending")) {
                isSystemApp = false;
            }
        }
        return isSystemApp;
    }

    /**
     * Does nothing when the package has no launch entry, because getLaunchIntentForPackage then
     * returns null.
     */
    public static void launchApp(String packageName) {
        PackageManager packageManager = appActivity.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            appActivity.startActivity(launchIntent);
        }
    }

    /**
     * When the package has no launch intent, putExtra on null throws and the catch logs it, so
     * nothing opens. The target receives params as the string extra "params".
     */
    public static void launchAppWithParams(String appPackageName, String params) {
        Log.d("Focus", "launchAppWithParams appPackageName: " + appPackageName + ", params: " + params);
        try {
            Intent intent = appActivity.getPackageManager().getLaunchIntentForPackage(appPackageName);
            intent.putExtra("params", params);
            appActivity.startActivity(intent);
        } catch (Exception e) {
            Log.e("Focus", "launchAppWithParams err: " + e);
        }
    }

    /**
     * localImagePath is relative to the app's internal files directory. From API 24 the file is
     * shared as a content URI from a FileProvider whose authority is the package name plus
     * ".fileprovider", with read access granted to the receiver; older releases pass a plain file
     * URI. The chooser's result returns to onActivityResult under REQUEST_SHARE_CODE.
     */
    public static void nativeShare(String localImagePath) {
        File location = new File(appActivity.getFilesDir() + "/" + localImagePath);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri shareUri = FileProvider.getUriForFile(appActivity, appActivity.getPackageName() + ".fileprovider", location);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(location);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        String shareWord = "";
        Intent intent = Intent.createChooser(sharingIntent, shareWord);
        appActivity.startActivityForResult(intent, REQUEST_SHARE_CODE);
    }

    /**
     * Handles two cases: a share result, and on API 23 and up a result whose code matches
     * phoneState's usage-access request, which is rechecked and reported to the script when still
     * not granted.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : " + requestCode + ";" + resultCode + ";" + data);
        if (requestCode == REQUEST_SHARE_CODE) {
            // Other share outcomes send nothing to JS.
            if (resultCode == Activity.RESULT_OK) {
                InfoToJs("nativeShareSuccess", "");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utils.phoneState != null && Utils.phoneState.getRequestCode() == requestCode) {
                if (!Utils.phoneState.checkForPermission()) {
                    InfoToJs("onRequestPermissionsDenied", "android.permission.PACKAGE_USAGE_STATS");
                }
            }
        }
    }

    /**
     * Unbinds only when a connection exists, a service is connected and the bind succeeded. It
     * also clears notifications and stops music, and it skips everything if init never ran.
     */
    public static void onDestroy() {
        if (Utils.appActivity != null) {
            if ((Utils.conn != null) && (Utils.myService != null) && (Utils.isBindService)) {
                appActivity.unbindService(Utils.conn);
            }
            // Forgotten so the next countdown binds the service again.
            Utils.conn = null;
            Utils.myService = null;
            NotificationUtil.clearAllNotifyMsg(Utils.appActivity);
            Utils.stopLoopMusic();
            NotificationUtil.onDestroy();
        }
    }

    /**
     * The script is told first. isInForeground becomes the opposite of the screen state: pausing
     * with the screen off, as on locking, keeps the app counted as in front, while pausing with
     * the screen on means the user left. In that second case, with usage access granted and
     * getLastTrainTime above 0, the service starts polling usage stats.
     */
    public static void onPause() {
        InfoToJs("actionScreenOnPause", "");
        isInForeground = !isScreenOn();
        Log.d(TAG, "onPause isInForeground: " + isInForeground);
        if (!isInForeground && checkUsageStatsPermission()) {
            Log.d(TAG, "onPause haveAuth, myService: " + myService);
            if (myService != null) {
                Log.d(TAG, "onPause haveAuth, getLastTrainTime: " + myService.getLastTrainTime());
                if (myService.getLastTrainTime() > 0) {
                    myService.startQueryUsageStatsTimer();
                }
            }
        }
    }

    /**
     * Sends the first grant result as a string: "0" for PERMISSION_GRANTED or "-1" for
     * PERMISSION_DENIED.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult :" + requestCode + ";" + Arrays.toString(permissions) + ";" + Arrays.toString(grantResults));
        if (requestCode == REQUEST_ANDROID_13_NOTIFICATION_CODE) {
            // A cancelled request gives empty arrays and counts as denied.
            InfoToJs("android13NotificationAuth", "" + (grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED));
        }
    }

    public static void onRestart() {
        isInForeground = true;
    }

    /**
     * Besides marking the app as in front, it pushes the current exact-alarm state to the script
     * as onExactAlarmAuthRefresh with "true" or "false".
     */
    public static void onResume() {
        isInForeground = true;
        if (appActivity != null) {
            boolean isAuth = checkExactAlarmAuth();
            InfoToJs("onExactAlarmAuthRefresh", isAuth ? "true" : "false");
        }
    }

    public static void onStart() {
        isInForeground = true;
    }

    public static void onStop() {
        isInForeground = false;
    }

    /**
     * Opens this app's page in the store app that isChina selects. If no activity handles the
     * intent, the non-China path opens the web store page in a custom tab and the China path does
     * nothing.
     */
    private static void openMarket(boolean isChina) {
        String marketPkgName = isChina ? "com.taptap" : "com.android.vending";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appActivity.getPackageName()));
        intent.setPackage(marketPkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(appActivity.getPackageManager()) != null) {
            appActivity.startActivity(intent);
        } else {
            if(!isChina) {
                Log.d(TAG, "start browser to google play");
                openUrl("https://play.google.com/store/apps/details?id=" + appActivity.getPackageName());
            }
        }
    }

    /**
     * Prefers the store app, with the https details URL pinned to its package. When the store app
     * is missing, cannot resolve the intent or throws on start, the same URL opens in a custom tab
     * instead.
     */
    public static void openMarketApp(String pkgName) {
        Log.d(TAG, "openGooglePlayApp pkgName: " + pkgName);
        String playUrl = "https://play.google.com/store/apps/details?id=" + pkgName;
        if (!checkAppExist("com.android.vending")) {
            Log.e(TAG, "openGooglePlayApp marketApp not exist");
            openUrl(playUrl);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(playUrl));
        intent.setPackage("com.android.vending");
        String errStr = "";
        if (appActivity != null) {
            if (intent.resolveActivity(appActivity.getPackageManager()) != null) {
                try {
                    appActivity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    errStr = "openGooglePlayApp err: " + e;
                }

            } else {
                errStr = "openGooglePlayApp packageManager null";
            }
            Log.e(TAG, errStr);
            openUrl(playUrl);
        }
    }

    /**
     * Opens the URL through a Custom Tabs intent on top of appActivity.
     */
    public static void openUrl(String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(appActivity, Uri.parse(url));
    }

    /**
     * playEndTime is only logged here; LoopMusicRunnable gets both arguments on the UI thread, and
     * stopLoopMusic ends playback.
     */
    public static void playLoopMusic(String musicName, int playEndTime) {
        Log.d(TAG, "playLoopMusic needFocusSecond = " + playEndTime);
        appActivity.runOnUiThread(new LoopMusicRunnable(musicName, playEndTime));
    }

    /**
     * Parses the JSON into NotifyObject, appends the cooldown formatted by stringCoolDownTime to
     * the content and sets firstTime delaySeconds from now. The intent carries the raw fields as
     * extras for the service, with the original content under KEY_TIMER_CONTENT_DESC and the
     * modified object under KEY_TIMER_OBJ. Example: content "Focus " with coolDownTime 3725
     * becomes "Focus 01:02:05".
     */
    public static void pushCountDownNotification(String params) {
        Log.d(TAG, "pushCountDownNotification notifyParams = " + params);
        NotifyObject obj      = new Gson().fromJson(params, NotifyObject.class);
        Log.d(TAG, "pushCountDownNotification obj = " + obj);
        long   currentTime    = System.currentTimeMillis();
        String contentDesc    = obj.content;
        obj.content = contentDesc + stringCoolDownTime(obj.coolDownTime);
        obj.firstTime = currentTime + obj.delaySeconds * 1000;
        obj.activityClass = AppActivity.class;
        obj.param = "";
        Log.d(TAG, "pushCountDownNotification contentDesc = " + contentDesc);
        Intent intent = new Intent(appActivity, TrainTimerService.class);
        intent.putExtra("KEY_TIMER_CD_TIME", obj.coolDownTime);
        intent.putExtra("KEY_TIMER_NO_QUERY_USAGE", obj.noQueryUsage);
        intent.putExtra("KEY_TIMER_CONTENT_DESC", contentDesc);
        intent.putExtra("KEY_TIMER_OBJ", obj);
        // The service is bound while conn is null or the last bind failed. Later calls go
        // straight to myService once it is connected instead of binding again.
        if (conn == null || !isBindService) {
            conn = new TrainTimerServiceConnection();
            isBindService = appActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } else if (myService != null) {
            myService.initNotification(intent);
        }
    }

    /**
     * Same JSON preparation as pushCountDownNotification but with no timer text; the object is
     * then handed to NotificationUtil.notifyByAlarm. Malformed JSON throws from Gson and is not
     * caught here.
     */
    public static void pushNotification(String params) {
        NotifyObject obj = new Gson().fromJson(params, NotifyObject.class);
        long         currentTime    = System.currentTimeMillis();
        String contentDesc    = obj.content;
        obj.firstTime = currentTime + obj.delaySeconds * 1000;
        obj.activityClass = AppActivity.class;
        obj.param = "";
        Log.d(TAG, "pushNotification contentDesc = " + contentDesc);
        NotificationUtil.notifyByAlarm(appActivity, obj);
    }

    /**
     * Prepared the same way as pushNotification but passed to NotificationUtil.initNotify instead
     * of the alarm path.
     */
    public static void pushNotificationImmediately(String params) {
        NotifyObject obj = new Gson().fromJson(params, NotifyObject.class);
        long         currentTime    = System.currentTimeMillis();
        String contentDesc    = obj.content;
        obj.firstTime = currentTime + obj.delaySeconds * 1000;
        obj.activityClass = AppActivity.class;
        obj.param = "";
        Log.d(TAG, "pushNormalNotification contentDesc = " + contentDesc);
        NotificationUtil.initNotify(appActivity, obj);
    }

    /**
     * Acts only on API 34 and up, and only when access is not yet granted, by opening the
     * exact-alarm settings screen; the next onResume reports the outcome.
     */
    public static void requestExactAlarmAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean isAuth = checkExactAlarmAuth();
            if (!isAuth) {
                Log.d(TAG, "requestExactAlarmAuth no auth, request");
                appActivity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
            } else {
                Log.d(TAG, "requestExactAlarmAuth have auth");
            }
        }
    }

    /**
     * Starts the in-app review flow. If fetching review info fails and onlyInner is false,
     * openMarket opens the store page instead. A launched flow only logs through
     * onRequestReviewFinished, because the review API does not report whether a review was left.
     */
    public static void requestReview(boolean isChinaVersion, boolean onlyInner) {
        Log.d(TAG, "request review isChinaVersion: " + isChinaVersion + ", onlyInner: " + onlyInner);
        ReviewManager manager = ReviewManagerFactory.create(appActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(appActivity, reviewInfo);
                flow.addOnCompleteListener(Utils::onRequestReviewFinished);
            } else {
                // On error open the store page, unless only the in-app review is wanted
                if (!onlyInner) {
                    Log.d(TAG, "request review requestReviewFlow: " + task.getException());
                    openMarket(isChinaVersion);
                }
            }
        });
    }

    /**
     * Zeroing the timestamp makes checkPopupWindowAlarmSuccess pass until a new time is recorded.
     */
    public static void resetPopupWindowTime() {
        popupWindowTimeStamp = 0;
    }

    /**
     * Writes to the Cocos writable path using the package name with dots replaced by underscores,
     * so a.b.c becomes a_b_c.png; an existing file is truncated and overwritten. The quality value
     * 100 has no effect for PNG, which is lossless.
     */
    static void saveInternalStorage(String packageName, Drawable icon) {
        String iconNameStr = packageName.replace(".", "_");
        File file;
        try {
            file = new File(CocosHelper.getWritablePath() + "/" + iconNameStr + ".png");
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap bitmap = getBitmapFromDrawable(icon);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            Log.e("Focus", "saveInternalStorage error = " + e);
        }
    }

    /**
     * Replaces PhoneUsageStats.wList with the parts of a ";"-separated string. split drops
     * trailing empty strings, so "a;b;" gives [a, b], while ";a" keeps a leading "". The resulting
     * list is fixed-size.
     */
    public static void saveNativeWhiteList(String params) {
        PhoneUsageStats.wList = Arrays.asList(params.split(";"));
    }

    /**
     * Stores "0" instead of the given time once popupWindowAlreadyFail is set, so
     * getOnDestroyLocal then returns "0", the same value it returns when nothing was saved.
     */
    public static void saveOnDestroyLocal(String time) {
        try {
            if (Utils.appActivity != null) {
                String desTime = Utils.popupWindowAlreadyFail ? "0" : time;
                mUtilSharedPreferences = appActivity.getSharedPreferences(UTIL_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mUtilSharedPreferences.edit();
                editor.putString("destroyTime", desTime);
                editor.apply();
            }
        } catch (Exception e) {
            Log.e("Focus", "saveOnDestroyLocal error e:" + e);
        }
    }

    /**
     * Forwards the package-list string unchanged to the script under the action
     * AppListLoadSuccess.
     */
    static void sendPkgInfoList(String pkListStr) {
        Log.d("Focus", "getPKList pkList = " + pkListStr);
        InfoToJs("AppListLoadSuccess", pkListStr);
    }

    /**
     * Stored as given, without checking it against the EDITION_ constants.
     */
    public static void setEnvConfig(int editionType) {
        appEdition = editionType;
    }

    public static void setupPopupWindowInfo(String popWindowDesc, String btnDesc) {
        popupWindowDesc = popWindowDesc;
        popupWindowBtnDesc = btnDesc;
    }

    /**
     * Sorts the caller's list in place with a locale-aware Collator and returns that same list, so
     * the list must be modifiable.
     */
    static List<String> sortStrList(List<String> strList, Locale locale) {
        Collections.sort(strList, Collator.getInstance(locale));
        return strList;
    }

    /**
     * Does nothing until the countdown service is connected.
     */
    public static void startQueryUsageStatsTimer() {
        if (myService != null) {
            myService.startQueryUsageStatsTimer();
        }
    }

    /**
     * Type 1 plays the pattern once (repeat index -1) with alarm usage attributes, and type 2
     * buzzes for 15 ms. Any other value buzzes 10 ms per unit, so 5 gives 50 ms. A missing
     * vibrator returns quietly; other failures are logged.
     */
    public static void startVibrate(int vibraType) {
        try {
            Vibrator vibrator = (Vibrator) appActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                return;
            }
            switch (vibraType) {
                case 1:
                    long[] pattern = new long[]{200, 1000, 1000, 1000}; // 等待200ms，震动1000ms，停1000ms，再震动1000ms
                    vibrator.vibrate(pattern, -1, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build());
                    break;
                case 2:
                    vibrator.vibrate(15);
                    break;
                default:
                    vibrator.vibrate(10 * vibraType);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "startVibrate err = " + e);
        }
    }

    /**
     * A released MediaPlayer cannot be used again, so the field is cleared and a later play needs
     * a new player.
     */
    public static void stopLoopMusic() {
        Log.d("Focus", "stopLoopMusic focusMediaPlayer : " + Utils.focusMediaPlayer);
        if (Utils.focusMediaPlayer != null) {
            try {
                Utils.focusMediaPlayer.stop();
                Utils.focusMediaPlayer.reset();
                Utils.focusMediaPlayer.release();
                Utils.focusMediaPlayer = null;
            } catch (Exception e) {
                Log.e("Utils", "stopLoopMusic error: " + e);
            }
        }
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. Example: 3725 gives hour 1,
     * minute (3725 - 3600) / 60 = 2 and second 3725 - 3600 - 120 = 5, so the result is "01:02:05".
     * Hours are not capped at 24, so 90000 gives "25:00:00".
     */
    private static String stringCoolDownTime(long time) {
        int hour = (int) (time / 3600);
        int minute = (int) ((time - hour * 3600) / 60);
        int second = (int) (time - hour * 3600 - minute * 60);
        StringBuilder strHour = new StringBuilder();
        if (hour < 10) {
            strHour.append("0");
        } else {
            strHour.append("");
        }
        strHour.append(hour);
        StringBuilder strMinute = new StringBuilder();
        if (minute < 10) {
            strMinute.append("0");
        } else {
            strMinute.append("");
        }
        strMinute.append(minute);
        StringBuilder strSecond = new StringBuilder();
        if (second < 10) {
            strSecond.append("0");
        } else {
            strSecond.append("");
        }
        strSecond.append(second);
        return strHour + ":" + strMinute + ":" + strSecond;
    }

    /**
     * Forwarded only while the service is connected; otherwise the update is dropped.
     */
    public static void updateTrainCoolDownTime(int coolDownTime) {
        if (myService != null) {
            myService.updateTrainCoolDownTime(coolDownTime);
        }
    }

}
