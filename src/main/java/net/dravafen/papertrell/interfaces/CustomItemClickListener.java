package net.dravafen.papertrell.interfaces;

/**
 * Tells the screen which item (a tag or category name) was picked in a list.
 */
public interface CustomItemClickListener {
    void onClick(String str);
}
