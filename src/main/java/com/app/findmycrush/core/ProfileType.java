package com.app.findmycrush.core;

/**
 * One editable profile row: the field key (a {@link ProfileTypes} name), its title and its value.
 */
public class ProfileType {

    /**
     * A plain string. A name that matches no ProfileTypes constant is not rejected here.
     */
    private String type;
    private String title;
    private String value;

    public ProfileType() {}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
