/*
 * Supplies the shared pieces for the concrete notification builders: readers for the contextText,
 * bigText and extraData extras, one notification ID, the default notification sound and a fixed
 * vibration.
 */
package com.midedor.gcm.notificationBuilder;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.midedor.gcm.GcmNotificationBuilder;

public class NotificationBasedBuilder extends GcmNotificationBuilder{

	protected static final String JOFOM_NOTIFICATION_KEYNAME_CONTEXT_TEXT = "contextText";
	protected static final String JOFOM_NOTIFICATION_KEYNAME_EXTRA_DATA = "extraData";
	protected static final String JOFOM_NOTIFICATION_KEYNAME_BIG_TEXT = "bigText";
	protected static final int NOTIFICATION_ID = 1;
	/**
	 * Resolved per instance when the builder is constructed.
	 */
	Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

	
	public NotificationBasedBuilder(Bundle extras, Context context) {
		super(extras, context);
	}

	/**
	 * Posts nothing; subclasses override it to create and show the notification.
	 */
	@Override
	public void build() {
		
	}
	
	protected String getContextText(){
		return extras.getString(JOFOM_NOTIFICATION_KEYNAME_CONTEXT_TEXT);
	}

	/**
	 * Falls back to the context text when bigText is missing or empty, so the expanded style shows
	 * at least the short text.
	 */
	protected String getBigText(){
		if(extras.getString(JOFOM_NOTIFICATION_KEYNAME_BIG_TEXT) != null && extras.getString(JOFOM_NOTIFICATION_KEYNAME_BIG_TEXT).length() != 0)
			return extras.getString(JOFOM_NOTIFICATION_KEYNAME_BIG_TEXT);
		return getContextText();
	}

	protected String getExtraData(){
		return extras.getString(JOFOM_NOTIFICATION_KEYNAME_EXTRA_DATA);
	}
	
	/**
	 * Vibrates for 500 milliseconds through the system Vibrator service.
	 */
	protected void vibrate(){
		
		((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}

}
