/*
 * Callback receiving a push token and whether it is newly obtained.
 */
package net.dravafen.papertrell.pushnotification;

public interface PushNotificationListener {

    public void onReceivePNSToken(String regStr, boolean isNewReg);
}
