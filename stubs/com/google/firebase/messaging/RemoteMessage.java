// Stand-in for com.google.firebase.messaging.RemoteMessage (library not served).
package com.google.firebase.messaging;

public class RemoteMessage {
}
