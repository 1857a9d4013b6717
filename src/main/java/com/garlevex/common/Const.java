package com.garlevex.common;

public class Const {
    /** The channel that notifications built from push messages are posted to. */
    public static final String NOTIFICATION_CHANNEL_REMOTE = "remote";
}
