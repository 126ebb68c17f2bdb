/*
 * Background task that sends a push token to the server through SocialLayer with
 * MBConst.ACCESS_TOKEN and parses the XML reply. When the Status node reads success, it sets the
 * storePnsUpdateValue flag in the bookshelf shared preferences.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.XMLUtils;

public class RegisterPushNotification extends AsyncTask<String, Void, String[]> {

    Context mContext;

    public RegisterPushNotification(Context _context) {
        mContext = _context;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // params[0] is the token; an empty params array would throw here, and
        // PapertrellMessagingService passes exactly one token.
        String response = SocialLayer.registerPushNotification(params[0], MBConst.ACCESS_TOKEN);
        // Index 1 of the result is tested as Status below, matching its position in this array.
        String[] nodeValues = XMLUtils.getDocNodeValue(response,
                new String[]{"StatusCode",
                        "Status",
                        "Value",
                        "Message"},
                false);
        if (nodeValues != null && nodeValues.length > 1 && nodeValues[1] != null && nodeValues[1].equalsIgnoreCase("success")) {
            // Only a success reply writes the flag; a failure leaves any earlier true value in
            // place.
            storePnsUpdateValue(true);
        }
        return nodeValues;
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result != null && result.length > 1 && result[1] != null && result[1].equalsIgnoreCase("success")) {

        }
        super.onPostExecute(result);
    }

    private void storePnsUpdateValue(boolean _value) {
        SharedPreferences shPref = SharedPref.getBookShelfSharedPref(mContext);
        SharedPreferences.Editor e = shPref.edit();
        e.putBoolean("storePnsUpdateValue", _value);
        e.commit();
    }

    /**
     * Reads the flag written by storePnsUpdateValue and returns false when it was never written.
     */
    private boolean isPnsRegisteredToServer() {
        SharedPreferences shPref = SharedPref.getBookShelfSharedPref(mContext);
        return shPref.getBoolean("storePnsUpdateValue", false);
    }
}
