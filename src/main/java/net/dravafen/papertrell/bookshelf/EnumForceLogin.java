package net.dravafen.papertrell.bookshelf;

/**
 * What a login may be forced for: CustomBookShelfUtils.doShowFoceLogin forces it when the type
 * is at or above the shelf's ShowLogin setting.
 */
public enum EnumForceLogin {
	/**
	 * With ShowLogin 1 both are forced; with 2 only purchase.
	 */
	LAUNCH(1), PURCHASE(2);

	private final int loginType;

	EnumForceLogin(int loginType) {
		this.loginType = loginType;
	}

	public int getLoginType() {
		return loginType;
	}
}
