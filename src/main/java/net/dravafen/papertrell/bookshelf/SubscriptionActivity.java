package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened by PurchaseHandler once a subscription is bought and saved on the server.
 */
public class SubscriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tvMessage = new TextView(this);
		// A fixed message; the intent's extras are not read.
		tvMessage.setText("Your subscription is active.");
		tvMessage.setPadding(20, 20, 20, 20);
		setContentView(tvMessage);
	}
}
