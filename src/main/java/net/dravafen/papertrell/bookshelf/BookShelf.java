package net.dravafen.papertrell.bookshelf;

/**
 * A screen showing the store's shelf; ProductPriceHandler keeps the one whose prices it fetches
 * (BookStoreActivity).
 */
public interface BookShelf {
}
