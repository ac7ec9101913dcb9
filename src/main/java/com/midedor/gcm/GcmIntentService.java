package com.midedor.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.midedor.gcm.notificationBuilder.AnnouncementNotificationBuilder;
import com.midedor.gcm.notificationBuilder.NewRelatedJobsNotificationBuilder;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmNotificationReceiver} holds a partial wake lock for this service
 * while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

    private static final String JOFOM_NOTIFICAITON_KEYNAME_TYPE = "type";
    private static final String JOFOM_NOTIFICAITON_TPYE_NEW_RELATED_JOBS = "relatedJobs";
    private static final String JOFOM_NOTIFICAITON_TPYE_ANNOUNCEMENT = "announcement";

    public GcmIntentService() {
        super("JofomGcmIntentService");
    }

    /**
     * Only GCM data messages post a notification; other message types are dropped. The wake lock
     * is released on every path, including intents with no extras.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (null != extras && !extras.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
            }

            gcm.close();
        }

        // Must run on every path: the receiver's partial wake lock stays held until this call.
        GcmNotificationReceiver.completeWakefulIntent(intent);
    }

    /**
     * Picks a builder from the "type" extra. A missing, empty or unrecognised type posts nothing.
     */
    private void sendNotification(Bundle extras) {
        String notificationType = extras
                .getString(JOFOM_NOTIFICAITON_KEYNAME_TYPE);
        if (null == notificationType || notificationType.isEmpty()) {
            return;
        }

        if (JOFOM_NOTIFICAITON_TPYE_NEW_RELATED_JOBS.equals(notificationType)) {
            new NewRelatedJobsNotificationBuilder(extras, this).build();
            return;
        }
        if (JOFOM_NOTIFICAITON_TPYE_ANNOUNCEMENT.equals(notificationType)) {
            new AnnouncementNotificationBuilder(extras, this).build();
            return;
        }
    }
}
