/*
 * Posts an announcement notification that opens the announcement listing with the message's
 * extraData attached under ANNOUNCEMENT, and vibrates after the notification is posted.
 */
package com.midedor.gcm.notificationBuilder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.midedor.jofom.AnnouncementListingActivity;
import com.midedor.jofom.R;

public class AnnouncementNotificationBuilder extends NotificationBasedBuilder {

	public AnnouncementNotificationBuilder(Bundle extras, Context context) {
		super(extras, context);
	}

	@Override
	public void build() {

		Intent gotoClassIntent = new Intent(context, AnnouncementListingActivity.class);
		gotoClassIntent.putExtra("ANNOUNCEMENT", getExtraData());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this activity and
		// replaces its extra with the newest announcement's data.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gotoClassIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationCompatBuilder
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(context.getString(R.string.CGM_Announcement))
			.setContentText(getContextText())
			.setTicker(context.getString(R.string.CGM_Announcement))
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.setSound(soundUri);
		// A body equal to the literal "nil" keeps the plain one-line text instead of the expanded
		// style.
		if (!getBigText().equals("nil")){
			notificationCompatBuilder
				.setStyle(new NotificationCompat.BigTextStyle()
				          .bigText(getBigText()));
		}
		notificationManager.notify(NOTIFICATION_ID, notificationCompatBuilder.build());
		vibrate();

	}

}
