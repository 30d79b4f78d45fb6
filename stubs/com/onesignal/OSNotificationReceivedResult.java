// Stand-in for the push SDK's received message (the push service can't be had here).
package com.onesignal;

public class OSNotificationReceivedResult {

    public final String title;
    public final String body;

    OSNotificationReceivedResult(String title, String body) {
        this.title = title;
        this.body = body;
    }
}
