/*
 * Runs a bound Android service that keeps an ongoing foreground notification for a countdown, runs
 * that countdown and an optional usage-stats polling loop on static handlers, and can draw a
 * full-screen overlay window with its own cooldown. A client binds with an intent carrying timer
 * extras, and onBind passes it to initNotification. initNotification builds the notification,
 * calls startForeground, starts the countdown through startTrainTimer and, when usage-stats access
 * is granted and not disabled, starts polling. The countdown lives in static total and the overlay
 * cooldown in static popupWindowCdTime, so every instance and the runnables created here share
 * them. Each runnable is first posted at the next whole second of uptime; stopForeService cancels
 * them, sets total to -1 and removes the overlay.
 */
package com.cocos.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.cocos.game.notification.NotificationUtil;
import com.cocos.game.notification.NotifyObject;

import game.taptap.focus.civilization.R;

public class TrainTimerService extends Service {
    /** 用于Service和Actvity通信 **/
    private MyBinder binder = new MyBinder(this);

    /**
     * Remaining countdown seconds. stopForeService sets it to -1, which continueToStartTrainTimer
     * and showPopupWindowImage treat as the stopped state.
     */
    public static int total = 0;
    public static final int TRAIN_TIMER_NOTIFICATION_ID = 2;
    WindowManager mWindowManager;
    RelativeLayout mFloatLayout;
    WindowManager.LayoutParams wmParams;
    /**
     * Overlay cooldown in seconds. createFloatView sets it to Utils.PopupWindowLimitSeconds or 0,
     * and stopForeService sets it to 0.
     */
    static int popupWindowCdTime = Utils.PopupWindowLimitSeconds;
    TextView popupCdText;
    ImageView popupImage;
    Button backBtn;
    TextView popupDescText;
    /**
     * The handler and runnable pairs are static, so removeCallbacks on a stored runnable cancels a
     * pending post from any instance of this service.
     */
    static Handler handler = new Handler();
    static Runnable runnable;
    static Handler popupWindowHandler = new Handler();
    static Runnable popupWindowRunnable;
    public static final int SCREEN_BROADCAST_ON_RECEIVE = 0x0;
    private static final String TAG = "TrainTimerService";
    /**
     * Set once createFloatView has started the cooldown, even when overlay permission is missing.
     * Only hidePopupWindow clears it.
     */
    boolean hadStartPopup = false;
    private static String localContentText = "";
    private android.app.NotificationManager notificationManager = null;
    private NotificationCompat.Builder NotificationBuilder = null;
    /**
     * Starts as 2 and becomes obj.type in initNotification. It serves as the foreground
     * notification id, the PendingIntent request code and the channel-id suffix, and type 3 makes
     * continueToStartTrainTimer count up instead of down.
     */
    int currentTimerType = TRAIN_TIMER_NOTIFICATION_ID;

    static Handler usageHandler = new Handler();
    public static Runnable usageRunnable;
    /**
     * noQueryUsage comes from the bind intent, and needStopQuery is set by stopForeService and
     * cleared by initNotification. Either flag makes startQueryUsageStatsTimer return without
     * scheduling.
     */
    boolean noQueryUsage = false;
    boolean needStopQuery = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    /**
     * Registered on the application context only after the overlay is added, and unregistered in
     * hidePopupWindow only when an overlay exists, so registration and unregistration stay paired.
     */
    final BroadcastReceiver homeListenerReceiver = new HomeKeyReceiver(this);


    /**
     * 自定义绑定Service的类
     */
    public static class MyBinder extends Binder {
        private final TrainTimerService service;

        public MyBinder(TrainTimerService service) {
            this.service = service;
        }

        public TrainTimerService getService() {
            return service;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        if (intent != null) {
            initNotification(intent);
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    // 创建悬浮窗
    final void createFloatView() {
        // An existing overlay or an already started cooldown ends the call early, so repeated
        // calls neither stack windows nor restart the cooldown.
        if ((mWindowManager != null && mFloatLayout != null) || hadStartPopup) {
            Log.i(TAG, "already have popupWindow");
            return;
        }
        // On success the timestamp is recorded and the full cooldown used; otherwise the cooldown
        // is 0 and the overlay counts from zero.
        if (Utils.checkPopupWindowAlarmSuccess()) {
            //需要注册弹窗闹钟
            Utils.popupWindowTimeStamp = System.currentTimeMillis();
            Log.i(TAG, "createFloatView popupWindowTimeStamp: " + Utils.popupWindowTimeStamp);
            popupWindowCdTime = Utils.PopupWindowLimitSeconds;
        } else {
            //不需要注册弹窗闹钟，弹窗cd 归0，直接弹窗
            popupWindowCdTime = 0;
        }
        Log.i(TAG, "createFloatView popupWindowCdTime: " + popupWindowCdTime);
        // The cooldown and the heads-up notification start before the permission check, so they
        // run even when no overlay can be drawn. hadStartPopup then blocks retries until
        // hidePopupWindow.
        startPopupWindowCd();
        hadStartPopup = true;
        // 气泡
        NotificationUtil.notifyHeadsUpUseOtherApp();
        if (!Utils.checkPopupWindowPermission()) {
            Log.i(TAG, "no popupWindow auth");
            return;
        }
        //获取WindowManager
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        //初始化布局参数
        if (wmParams == null) {
            initWmParams();
        }
        mFloatLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_popupwindow, null);
        //添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        // 监听home键
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The registerReceiver overload that takes flags is used from API 26; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().registerReceiver(homeListenerReceiver, homeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(homeListenerReceiver, homeFilter);
        }

        //添加手动关闭事件
        if (mFloatLayout != null) {
            try {
                backBtn = mFloatLayout.findViewById(R.id.backBtn);
                backBtn.setText(Utils.popupWindowBtnDesc);
                // The three brands listed get SafeBackClickListener and every other value gets
                // BackClickListener. Any exception in this block is logged and skips the rest of
                // it, but the countdown text and image below are still applied.
                String phoneType = Utils.getMobileType().toLowerCase();
                switch (phoneType) {
                    case "oppo":
                    case "vivo":
                    case "xiaomi":
                        try {
                            backBtn.setOnClickListener(new SafeBackClickListener(this));
                        } catch (Exception e) {
                            Log.e(TAG, "backBtn click error: " + e);
                        }
                        break;
                    default:
                        backBtn.setOnClickListener(new BackClickListener(this));
                }

                setPopupDescText(Utils.popupWindowDesc);
            } catch (Exception e) {
                ErrorLogger.logError("FloatLayout findViewById error: ", e, TAG);
            }
        }
        showPopupWindowCdDesc();
        showPopupWindowImage();
    }

    /**
     * Rounds uptime up to the next whole second, so it is always strictly later than now. For
     * example, 12345 ms gives 12345 + 1000 - 345 = 13000, and exactly 13000 gives 14000.
     */
    final long getTimerPostAtNextTime() {
        long uptimeMillis = SystemClock.uptimeMillis();
        return uptimeMillis + 1000 - (uptimeMillis % 1000);
    }


    /**
     * 初始化windowManager
     */
    private void initWmParams() {
        // On API 26+ the window type is the application overlay, otherwise TYPE_PHONE. The flags
        // keep the window from taking focus and let touches outside it pass through.
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // On API 28+ this lets the overlay extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The size is the display's real size including system bars, so the overlay covers the
        // full screen. mWindowManager must already be non-null.
        Point p = new Point();
        mWindowManager.getDefaultDisplay().getRealSize(p);
        Log.d(TAG, "p.y: layout, " + p.y);
        wmParams.width = p.x;
        wmParams.height = p.y;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
    }


    /**
     * 设置弹窗描述文字
     */
    final void setPopupDescText(String text) {
        // Requires mFloatLayout to be non-null. ScrollingMovementMethod lets long text scroll
        // inside the TextView.
        popupDescText = mFloatLayout.findViewById(R.id.descText);
        popupDescText.setMovementMethod(ScrollingMovementMethod.getInstance());
        popupDescText.setText(text);
    }


    /**
     * The channel id is "my_channel_0" plus the type, so type 2 gives "my_channel_02". The three
     * branches cover API 26+, 23–25 and 22 and below, so every level builds an ongoing,
     * non-auto-cancel notification that opens AppActivity.
     */
    private Notification setUpNotification(NotifyObject obj) {
        Log.d(TAG, "setUpNotification");
        Intent appIntent = new Intent(this, AppActivity.class);
        // Using currentTimerType as the request code keeps PendingIntents for different types
        // apart. FLAG_IMMUTABLE is added from API 31, where a mutability flag is required.
        PendingIntent intent = PendingIntent.getActivity(this, currentTimerType, appIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        String title = obj.title, subText = obj.subText, content = obj.content; //通知标题, 通知二级标题, 通知的描述
        Notification notify = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_0" + currentTimerType;
            String channelName = obj.channelName;
            // An empty channel name falls back to the channel id.
            if (channelName.isEmpty()) channelName = channelId;
            Notification.Builder builder = new Notification.Builder(this, channelId);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            // Depends on initNotification assigning notificationManager before it calls this
            // method. The channel uses low importance.
            notificationManager.createNotificationChannel(channel);
            builder.setAutoCancel(false).setContentIntent(intent).setContentTitle(title)
                    .setContentText(content).setOngoing(true)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());
            // The subtext is set only when it contains non-whitespace characters.
            if (subText !=null && subText.trim().length()>0) {
                builder.setSubText(subText);
            }
            notify = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "my_channel_0" + currentTimerType);
            builder.setContentTitle(title).setContentText(content).setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(intent)
                    .setAutoCancel(false).setOngoing(true)
                    .setWhen(System.currentTimeMillis());
            if (subText !=null && subText.trim().length()>0) {
                builder.setSubText(subText);
            }
            notify = builder.build();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setAutoCancel(false).setContentIntent(intent)
                    .setContentTitle(title).setContentText(content)
                    .setOngoing(true).setSmallIcon(R.drawable.ic_stat_name)
                    .setWhen(System.currentTimeMillis());
            if (subText!=null && subText.trim().length()>0) {
                builder.setSubText(subText);
            }
            notify = builder.build();
        }
        return notify;
    }


    final void showPopupWindowCdDesc() {
        if(mFloatLayout == null) return ;
        popupCdText = mFloatLayout.findViewById(R.id.countDownText);
        // Shows popupWindowCdTime when total is at least 20 or the type is 3, otherwise total. For
        // example, total 15 with type 2 shows 00:00:15.
        int popupWindowDiffTime = total >= 20 || currentTimerType == 3 ? popupWindowCdTime : total;
        popupCdText.setText(stringCoolDownTime(popupWindowDiffTime));
    }

    final void showPopupWindowImage() {
        Log.d(TAG, "showPopupWindowImage ");
        if(mFloatLayout == null) return ;
        popupImage = mFloatLayout.findViewById(R.id.cloudPic);
        Log.d(TAG, "showPopupWindowImage total: " + total + ", popupWindowCdTime: " + popupWindowCdTime);
        // Picks bg_jurisdiction_pic2 when total is at most 20 and not the stopped value -1,
        // otherwise bg_jurisdiction_pic. At total 20 the text shows the cooldown but the image is
        // still pic2.
        if (total <= 20 && total != -1) {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic2));
        } else {
            popupImage.setImageDrawable(getResources().getDrawable(R.drawable.bg_jurisdiction_pic));
        }
    }


    /**
     * 获取底部弹窗的倒计时逻辑
     */

    private void startPopupWindowCd() {
        try {
            // Cancels the previous static cooldown runnable before replacing the reference;
            // afterwards nothing would point to it to cancel it. startQueryUsageStatsTimer builds
            // the same runnable class with argument 1 instead of 0.
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowRunnable = new CdTimerRunnable(this, 0);
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
            popupWindowHandler.postAtTime(popupWindowRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            ErrorLogger.logError("startPopupWindowCd error: ", e, TAG);
        }
    }

    /***
     * 传入的单位是 秒
     */
    public static String stringCoolDownTime(long times) {
        // Splits seconds into zero-padded hours, minutes and seconds. For example, 3725 gives 1 h,
        // 2 min and 5 s, printed as "01:02:05". Hours of 100 or more print with three digits.
        int hour = (int) (times / 3600);
        int min = (int) ((times - hour * 3600) / 60);
        int second = (int) (times - hour * 3600 - min * 60);
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (min < 10 ? "0" + min : "" + min) + ":" + (second < 10 ? "0" + second : "" + second);
    }

    /**
     * delayMillis is only logged. Polling restarts only while total is above 0, and
     * startQueryUsageStatsTimer can still refuse it.
     */
    public void continueToQueryUsageStatsTimer(int delayMillis) {
        Log.d(TAG, ">>>>continueToQueryUsageStatsTimer total: " + total + ", delayMillis: " + delayMillis);
        if (getLastTrainTime() > 0) {
            startQueryUsageStatsTimer();
        }
    }

    public void continueToStartTrainTimer(int diffSeconds) {
        Log.d(TAG, ">>>>continueToStartTrainTimer total: " + total + ", diffSeconds: " + diffSeconds);
        int startTime;
        // Type 3 counts up and other types count down, with the result clamped at 0. From total
        // 100 with diffSeconds 30, type 3 gives 130 and type 2 gives 70. Type 3 with total -1
        // clears notification 3 and does not restart.
        if (currentTimerType == 3) {
            if (total == -1) {
                NotificationUtil.clearNotifyMsgById(3);
                return;
            }
            startTime = total + diffSeconds;
        } else {
            startTime = total - diffSeconds;
        }
        startTrainTimer(currentTimerType, startTime < 0 ? 0 : startTime, localContentText);
    }

    /***
     * cocos 层设定的时间
     */
    public int getLastTrainTime() {
        return total;
    }

    /**
     * 启动列车倒计时
     *
     * @param timeLength 剩余的倒计时时间
     */
    public void startTrainTimer(int type, int timeLength, String contentText) {
        // Both statics are written before scheduling, so the new runnable and later calls to
        // continueToStartTrainTimer read these values.
        total = timeLength;
        localContentText = contentText;
        Log.e(TAG, ">>>>startPopupWindowCd total: " + total + ",type: " + type);
        try {
            // The old runnable is removed while the field still references it; otherwise two
            // runnables would stay posted.
            handler.removeCallbacks(runnable);
            NotificationUtil.initCdNotification(type, contentText);
            runnable = new TrainRunnable(this, type, contentText);
            handler.removeCallbacks(runnable);
            handler.postAtTime(runnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            ErrorLogger.logError("startTrainTimer e = ", e, TAG);
        }
    }

    /**
     * @param time 剩余的倒计时时间
     */

    public void updateTrainCoolDownTime(int time) {
        Log.d(TAG, ">>>>updateTrainCoolDownTime total = " + total);
        // Only overwrites total without rescheduling. The log above prints the value before the
        // overwrite.
        total = time;
    }

    /**
     * Always cancels the cooldown, cancels the heads-up and clears hadStartPopup, even with no
     * overlay. The view and receiver are removed only when both the manager and the layout exist.
     * mWindowManager stays set, so later checks depend on mFloatLayout being null.
     */
    public void hidePopupWindow() {
        // 底部弹窗倒计时 handler
        if(popupWindowHandler != null){
            popupWindowHandler.removeCallbacks(popupWindowRunnable);
        }
        if (Utils.checkPopupWindowAlarmSuccess()) {
            //如果弹窗成功，重置时间戳
            Utils.popupWindowTimeStamp = 0;
        }
        NotificationUtil.cancelHeadsUpUseOtherApp();
        if (mWindowManager != null && mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            getApplicationContext().unregisterReceiver(homeListenerReceiver);
            mFloatLayout = null;
        }
        hadStartPopup = false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        stopForeService();
        super.onDestroy();
    }

    /**
     * 结束Service，回收内存
     */
    public void stopForeService() {
        try {
            // 关闭倒计时 handler
            needStopQuery = true;
            handler.removeCallbacks(runnable);
            usageHandler.removeCallbacks(usageRunnable);
            total = -1;
            popupWindowCdTime = 0;
            hidePopupWindow();
            Log.d(TAG, ">>>>stopForeService total: " + total + ", popupWindowCdTime: " + popupWindowCdTime);
            // stopForeground(true) also removes the ongoing notification. Exceptions in this
            // method are printed, not rethrown.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 通知的展示
     * @param intent 关键的 Intent 属性 NotifyObject obj = (NotifyObject) intent.getSerializableExtra("KEY_TIMER_OBJ");
     */
    public void initNotification(Intent intent) {
        Log.d(TAG, "initNotification");
        try {
            // A missing "KEY_TIMER_OBJ" extra makes the obj access throw. The catch below then
            // prints it, and neither the notification nor the timers start.
            Utils.popupWindowAlreadyFail = false;
            needStopQuery = false;
            int timerCDTime = intent.getIntExtra("KEY_TIMER_CD_TIME", 0);
            String timeDesc = intent.getStringExtra("KEY_TIMER_CONTENT_DESC");
            noQueryUsage = intent.getBooleanExtra("KEY_TIMER_NO_QUERY_USAGE", false);
            NotifyObject obj = (NotifyObject) intent.getSerializableExtra("KEY_TIMER_OBJ");
            currentTimerType = obj.alertId = obj.type;
            // 初始化推送
            notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = setUpNotification(obj);
            startForeground(currentTimerType, notification);

            NotificationUtil.initNotify(Utils.appActivity, obj);

            // 列车倒计时，服务启动则开启前台计时
            startTrainTimer(obj.alertId, timerCDTime, timeDesc);
            // 底部弹窗倒计时
            // 判断是否具有 query_service 权限
            boolean haveAuth = Utils.checkUsageStatsPermission();
            Log.d(TAG, "haveAuth : " + haveAuth);
            Log.d(TAG, "noQueryUsage : " + noQueryUsage);
            // Starting usage polling cancels any pending overlay cooldown and resets its
            // timestamp.
            if (haveAuth && !noQueryUsage) {
                Utils.popupWindowTimeStamp = 0;
                popupWindowHandler.removeCallbacks(popupWindowRunnable);
                startQueryUsageStatsTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startQueryUsageStatsTimer(){
        // Either flag blocks scheduling. Otherwise the pending usage runnable is cancelled and
        // replaced, so only one stays posted.
        if(noQueryUsage || needStopQuery) {
            Log.d(TAG, "startQueryUsageStatsTimer noQueryUsage: " + noQueryUsage  + ", needStopQuery" + needStopQuery);
            return;
        }
        try {
            usageHandler.removeCallbacks(usageRunnable);
            usageRunnable = new CdTimerRunnable(this, 1);
            usageHandler.postAtTime(usageRunnable, getTimerPostAtNextTime());
        } catch (Exception e) {
            ErrorLogger.logError("startQueryUsageStatsTimer e = ", e, TAG);
        }
    }
}
