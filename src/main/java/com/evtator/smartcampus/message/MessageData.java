/*
 * Serializable message record holding display text, read and type flags, and an optional parsed
 * push payload; the two constants are strings equal to their own names.
 */
package com.evtator.smartcampus.message;

import java.io.Serializable;

public class MessageData implements Serializable{
    public static final String ACTION_MESSAGE_UPDATE = "ACTION_MESSAGE_UPDATE";
    public static final String ACTION_MESSAGE_ALLREAD = "ACTION_MESSAGE_ALLREAD";
    public String  title;
    public String  content;
    public String  time;
    public String  channel;
    public int     isNew;
    public int     code;
    public int     type;
    public int     buzId;
    public MobPushDataBean extendInfo;
}
