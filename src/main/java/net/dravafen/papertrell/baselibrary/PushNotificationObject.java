package net.dravafen.papertrell.baselibrary;

/**
 * A push message to show: title, body, the deep link it opens, its sound and badge count.
 */
public class PushNotificationObject {

	/**
	 * Every field is fixed once the object is built; any string may be null, and badge is kept as
	 * given.
	 */
	private final String title;
	private final String body;
	private final String deepLink;
	private final String sound;
	private final int badge;

	public PushNotificationObject(String title, String body, String deepLink, String sound, int badge) {
		this.title = title;
		this.body = body;
		this.deepLink = deepLink;
		this.sound = sound;
		this.badge = badge;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getDeepLink() {
		return deepLink;
	}

	public String getSound() {
		return sound;
	}

	public int getBadge() {
		return badge;
	}
}
