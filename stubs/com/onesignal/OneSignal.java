// Stand-in for the push SDK's entry point (the push service can't be had here). There is no server
// to register with: init() only ends the builder chain the app starts with. Pushed messages reach
// the app through NotificationExtenderService.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        /**
         * This stub ignores the option, whereas OneSignal uses it for messages that arrive while
         * the app is open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }
}
