/*
 * channelName starts empty rather than null, and buildNotification treats both as missing and
 * names the channel after its id. Being Serializable lets the whole object travel inside an
 * alarm's intent.
 */
package com.cocos.game.notification;

import java.io.Serializable;

/**
 * A notification as the game sends it in JSON; activityClass and param are set in Java.
 */
public class NotifyObject implements Serializable {
    public int type;
    public int alertId;
    public String title;
    public String subText;
    public String content;
    public String channelName = "";
    /** seconds */
    public int coolDownTime;
    public long delaySeconds;
    public boolean noQueryUsage;
    /** ms */
    public long firstTime;
    public Class<?> activityClass;
    public String param;
}
