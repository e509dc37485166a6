package com.app.findmycrush.core;

/**
 * One drawer menu row: its label, the menu it stands for and the count shown in its badge.
 */
public class MenuDetail {

    private String name;
    /**
     * Holds a Menu value, not an int.
     */
    private Menu menuOrdinal;
    /**
     * The badge count; 0 until set.
     */
    private long count;

    public MenuDetail() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Menu getMenuOrdinal() {
        return menuOrdinal;
    }

    public void setMenuOrdinal(Menu menuOrdinal) {
        this.menuOrdinal = menuOrdinal;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
