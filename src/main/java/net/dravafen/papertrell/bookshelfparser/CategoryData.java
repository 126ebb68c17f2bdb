package net.dravafen.papertrell.bookshelfparser;

/**
 * One store category as the server lists it; counts stay strings as sent (callers check them).
 */
public class CategoryData {
	private String categoryId;
	private String categoryName;
	/**
	 * Null when the server sent no such element.
	 */
	private String childCount;
	private String totalTitleCount;

	public CategoryData(String categoryId, String categoryName, String childCount, String totalTitleCount) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.childCount = childCount;
		this.totalTitleCount = totalTitleCount;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getChildCount() {
		return childCount;
	}

	public String getTotalTitleCount() {
		return totalTitleCount;
	}
}
