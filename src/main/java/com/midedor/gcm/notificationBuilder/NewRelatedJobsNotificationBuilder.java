/*
 * Posts a matched-jobs notification that opens the matched job activity with extraData under
 * JOB_PREFERENCE; unlike the announcement builder, it vibrates before the notification is built
 * and posted.
 */
package com.midedor.gcm.notificationBuilder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.midedor.jofom.MatchedJobActivity;
import com.midedor.jofom.R;

public class NewRelatedJobsNotificationBuilder extends NotificationBasedBuilder {

    public NewRelatedJobsNotificationBuilder(Bundle extras, Context context) {
        super(extras, context);
    }

    @Override
    public void build() {

        Intent gotoClassIntent = new Intent(context, MatchedJobActivity.class);
        gotoClassIntent.putExtra("JOB_PREFERENCE", getExtraData());
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent for this activity, so
        // tapping an older notification delivers the newest extra data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gotoClassIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        vibrate();
        notificationCompatBuilder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.CGM_matched_job))
                .setContentText(getContextText())
                .setTicker(context.getString(R.string.CGM_matched_job))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(soundUri);    //playSound
        if (!getBigText().equals("nil")){
            notificationCompatBuilder
                    .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(getBigText()));
        }
        // NOTIFICATION_ID is shared with the announcement builder, so a new notification of either
        // type replaces the one already shown.
        notificationManager.notify(NOTIFICATION_ID, notificationCompatBuilder.build());

    }


}
