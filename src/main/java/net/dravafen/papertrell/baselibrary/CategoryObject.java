package net.dravafen.papertrell.baselibrary;

/**
 * One row of the tag list: a header (type 0) or a tag (type 1) with its caption.
 */
public class CategoryObject {

	/**
	 * 0 marks a header row and 1 a tag row; nothing here rejects other values.
	 */
	private final int type;
	private final String value;

	public CategoryObject(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
