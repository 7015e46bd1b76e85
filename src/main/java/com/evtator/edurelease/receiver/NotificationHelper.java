/*
 * Eager singleton that holds the notification channel setup and the currently chosen push source.
 * init must run before posting, because it creates the channel that Android 8 and later require.
 */
package com.evtator.edurelease.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evtator.edurelease.R;

/**
 * The app's notifications: the channel they are posted on and the push channels that feed it.
 */
public class NotificationHelper {
    public static final String CHANNEL_ID = "smartcampus_message";
    public static final NotificationHelper helper = new NotificationHelper();

    private Context mContext = null;
    private NotificationType mType = NotificationType.MOB;

    private NotificationHelper() {
    }

    public void init(Context context) {
        // The application context is kept so the singleton never holds an activity.
        mContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists with the same ID does not reset the user's
            // settings, so calling init again does no harm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void setType(NotificationType type) {
        mType = type;
    }

    public NotificationType getType() {
        return mType;
    }
}
