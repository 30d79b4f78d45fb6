// Stand-in for the push SDK's displayed result (the push service can't be had here).
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
