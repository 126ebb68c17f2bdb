package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The sign-in / register screen CustomBookShelfUtils opens; shows the user name it was given in
 * "bundleExtras" (signInUserName).
 */
public class BookShelfRegister extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getBundleExtra("bundleExtras");
		// A missing bundle, a missing name or an empty name all show the generic caption.
		String userName = extras == null ? null : extras.getString("signInUserName");
		TextView caption = new TextView(this);
		caption.setText(userName == null || userName.isEmpty() ? "Sign in or register" : "Sign in as " + userName);
		setContentView(caption);
	}
}
