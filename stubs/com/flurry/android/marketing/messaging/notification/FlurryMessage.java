/* Stand-in for Flurry marketing's FlurryMessage (not served): a Flurry push message. */
package com.flurry.android.marketing.messaging.notification;

import java.util.Map;

public class FlurryMessage {

    private final String title;
    private final String body;
    private final String sound;
    private final Map<String, String> appData;

    public FlurryMessage(String title, String body, String sound, Map<String, String> appData) {
        this.title = title;
        this.body = body;
        this.sound = sound;
        this.appData = appData;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSound() {
        return sound;
    }

    public Map<String, String> getAppData() {
        return appData;
    }
}
