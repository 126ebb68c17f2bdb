package net.dravafen.papertrell.interfaces;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Asks the screen to fetch the children of the picked category.
 */
public interface FetchNextCategory {
    void onCategorySelected(String id, String name, PapyrusConst.FetchType type);
}
