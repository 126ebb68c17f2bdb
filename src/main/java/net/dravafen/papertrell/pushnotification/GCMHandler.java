/*
 * Keeps a push registration ID in the private preferences file net.papertrell.GCM, tagged with the
 * app's versionCode, and reports it through a PushNotificationListener. retrieveRegistrationID
 * reads the stored ID. When there is none, or the stored version no longer matches, it starts
 * RegisterAsynch and reports from its onPostExecute with isNewReg true. Otherwise it reports the
 * stored ID at once with isNewReg false. storeRegistrationId writes the ID and the version
 * together so that getRegistrationId can later compare them.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import net.dravafen.papertrell.utils.Utils;

public class GCMHandler implements IPNSListener {

    static final String TAG = "Register Activity";

    public static final String REG_ID = "regId";

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static final String APP_VERSION = "appVersion";

    /**
     * Holds the last value read by getRegistrationId; RegisterAsynch reports whatever this field
     * holds when it finishes.
     */
    private String registrationID = null;

    private Context mContext;

    private PushNotificationListener mListener;

    public GCMHandler(Context _context) {
        mContext = _context;
    }

    public interface IRetrieveRegistration {
        void onReceiveRegistrationID(String registrationID, boolean isNewReg);
    }

    @Override
    public void retrieveRegistrationID(Context _context, PushNotificationListener _listener) {
        // Both fields are replaced on each call, so a later call redirects the callback of a
        // still-running RegisterAsynch to the new listener.
        mListener = _listener;
        mContext = _context;
        registrationID = getRegistrationId(mContext);
        // getRegistrationId returns an empty string for both a missing ID and a version mismatch,
        // so this single check covers both cases.
        if (registrationID.equals("")) {
            // Utils.doExecuteOnExecutor decides between the shared thread pool and a plain
            // execute.
            if (Utils.doExecuteOnExecutor())
                new RegisterAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new RegisterAsynch().execute();
        } else {
            mListener.onReceivePNSToken(registrationID, false);
        }
    }

    private class RegisterAsynch extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... _params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void _result) {
            super.onPostExecute(_result);
            // Runs on the main thread after doInBackground and passes the current registrationID
            // marked as new.
            mListener.onReceivePNSToken(registrationID, true);
        }
    }

    private void storeRegistrationId(Context _context, String _regID) {

        final SharedPreferences prefs = mContext.getSharedPreferences(
                "net.papertrell.GCM", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(_context);
        Utils.Logi(TAG, "Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, _regID);
        editor.putInt(APP_VERSION, appVersion);
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    private String getRegistrationId(Context _context) {
        final SharedPreferences prefs = mContext.getSharedPreferences(
                "net.papertrell.GCM", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");
        if (registrationId == null || registrationId.equals("")) {
            Utils.Logi(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        // The Integer.MIN_VALUE default makes an ID saved without a version count as changed; for
        // example, stored MIN_VALUE against a current 42 returns an empty ID.
        int currentVersion = getAppVersion(_context);
        if (registeredVersion != currentVersion) {
            Utils.Logi(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context _context) {
        try {
            PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            // versionCode is the integer build number that is compared against the stored
            // APP_VERSION.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            Utils.Logd("RegisterActivity", "I never expected this! Going down, going down!" + e);
            // Looking up the app's own package is not expected to fail, so the checked exception
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
