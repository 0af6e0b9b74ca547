package com.galtetro.lite.model;

/**
 * An entry of the drawer: its label, icon and the Fragment or Activity it opens.
 */
public class MenuOption {

    private final String name;
    private final int iconRes;
    private final Class optionClass;

    public MenuOption(String name, int iconRes, Class optionClass) {
        this.name = name;
        this.iconRes = iconRes;
        this.optionClass = optionClass;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class getOptionClass() {
        return optionClass;
    }
}
