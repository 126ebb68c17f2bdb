package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens the app's links: in the given WebView, else in the app that handles the link.
 */
public class CustomWebClient {

    /**
     * Created eagerly and shared by every caller.
     */
    private static CustomWebClient instance = new CustomWebClient();

    public static CustomWebClient getInstance() {
        return instance;
    }

    /**
     * @param extras added to the intent when the link opens in another app
     */
    public void processUrl(Context context, String url, WebView webView, Bundle extras) {
        if (webView != null) {
            // Extras are not used on this path.
            webView.loadUrl(url);
            return;
        }
        // NEW_TASK is needed when the context is not an Activity. startActivity throws
        // ActivityNotFoundException if no app handles the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
