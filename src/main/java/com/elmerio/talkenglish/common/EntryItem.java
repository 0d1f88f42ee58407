/*
 * Holds one menu entry's title, which cannot change after construction.
 */
package com.elmerio.talkenglish.common;

/**
 * One entry of a menu list, such as Config.mores.
 */
public class EntryItem {

    private final String title;

    public EntryItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
