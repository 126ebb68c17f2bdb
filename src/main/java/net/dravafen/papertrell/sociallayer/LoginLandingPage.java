package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The login landing screen CustomBookShelfUtils.showLoginScreen opens; store sign-in is not rebuilt,
 * so it shows its caption only.
 */
public class LoginLandingPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView caption = new TextView(this);
		// This caption is the screen's only content.
		caption.setText("Sign in to the store");
		setContentView(caption);
	}
}
