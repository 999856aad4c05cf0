/*
 * Receives Firebase Cloud Messaging messages and leaves each one unhandled, since
 * onMessageReceived is empty.
 */
package com.video.downloader;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService
	extends FirebaseMessagingService {
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
