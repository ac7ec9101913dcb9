/*
 * Base for the notification builders: the constructor keeps the message extras and the context,
 * looks up the system NotificationManager and creates a fresh NotificationCompat.Builder, so
 * subclasses only fill in and post the notification in build().
 */
package com.midedor.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public abstract class GcmNotificationBuilder{
    protected Bundle extras;
    protected Context context;
    protected NotificationManager notificationManager;
    protected NotificationCompat.Builder notificationCompatBuilder;

    public GcmNotificationBuilder(Bundle extras, Context context){
        this.extras = extras;
        this.context = context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationCompatBuilder = new NotificationCompat.Builder(context);
    }

    public abstract void build();
}
