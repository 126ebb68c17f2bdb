package net.dravafen.papertrell.sociallayer;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The store's web API over HTTP. Listings come back as the open XML stream (null when the server
 * cannot be reached); the save calls give the response XML (StatusCode / Status / Value / Message).
 */
public class SocialLayer {

	/** The store server's address, e.g. "http://host:port"; from -Dpapertrell.server, or set by the start. */
	public static String serverUrl = System.getProperty("papertrell.server");

	private static final int TIMEOUT_MS = 15000;

	/**
	 * One page (1-based) of the titles of a category, a tag (plain or Uri-encoded, "" for all), a search
	 * text and a title type (0 for all); sortOrder 1 sorts by title name, 0 keeps the store's order.
	 */
	public static InputStream getAllTitlesByPagination(String accessToken, String searchText, int sortOrder,
			String categoryId, String tag, int page, int pageSize, int titleType) {
		// The tag is decoded first, so "sci%20fi" and "sci fi" are both sent once encoded, as
		// "sci+fi".
		return get("/titles?token=" + enc(accessToken) + "&search=" + enc(searchText) + "&sort=" + sortOrder
				+ "&category=" + enc(categoryId) + "&tag=" + enc(Uri.decode(tag)) + "&page=" + page
				+ "&pageSize=" + pageSize + "&titleType=" + titleType);
	}

	/** The top categories, counting titles of the type. */
	public static InputStream getAllCategories(String accessToken, int titleType) {
		return get("/categories?token=" + enc(accessToken) + "&titleType=" + titleType);
	}

	public static InputStream getChildCategoriesAPI(String accessToken, String parentId, int titleType) {
		return get("/categories?token=" + enc(accessToken) + "&parent=" + enc(parentId) + "&titleType=" + titleType);
	}

	/** Sends a PurchaseInfo XML; a good answer holds the title's download URL as Value. */
	public static String savePurchaseInfo(String purchaseInfo, String accessToken, boolean isGuest) {
		return post("/purchase?token=" + enc(accessToken) + "&guest=" + isGuest, purchaseInfo);
	}

	public static String saveSubscriptionPurchaseInfo(String subscriptionInfo, String accessToken) {
		return post("/subscription?token=" + enc(accessToken), subscriptionInfo);
	}

	public static String registerPushNotification(String pushToken, String accessToken) {
		// The empty body is still sent as a POST.
		return post("/push?token=" + enc(accessToken) + "&pushToken=" + enc(pushToken) + "&deviceType=Android", "");
	}

	private static InputStream get(String pathAndQuery) {
		try {
			// The caller closes the stream. An HTTP error status also gives null, because
			// getInputStream throws for it.
			return open(pathAndQuery).getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The server's answer, or a failure Response when it cannot be reached. */
	private static String post(String pathAndQuery, String body) {
		try {
			HttpURLConnection con = open(pathAndQuery);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				answer.write(buf, 0, n);
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return answer.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Shaped like a server answer, so callers parse one form.
			return "<Response><StatusCode>1</StatusCode><Status>Failure</Status><Value></Value>"
					+ "<Message>Store server unreachable</Message></Response>";
		}
	}

	private static HttpURLConnection open(String pathAndQuery) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(serverUrl + pathAndQuery).openConnection();
		// 15 s each for connecting and for every read.
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		return con;
	}

	private static String enc(String value) {
		try {
			// null is sent as an empty parameter, not as "null". UTF-8 is always supported, so the
			// exception never occurs.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
