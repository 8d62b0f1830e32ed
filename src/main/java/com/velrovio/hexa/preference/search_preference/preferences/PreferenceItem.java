package com.velrovio.hexa.preference.search_preference.preferences;

/**
 * A settings screen that the search finds: its title, the screen that leads to it (none for a
 * row of the main settings) and the activity that shows it.
 */
public class PreferenceItem implements PreferenceListItem {

    private final int titleId;
    private final int iconId;
    private final PreferenceItem previousPrefItem;
    private final Class targetClass;
    private final boolean locked;

    public PreferenceItem(int titleId, int iconId, PreferenceItem previousPrefItem, Class targetClass, boolean locked) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.previousPrefItem = previousPrefItem;
        this.targetClass = targetClass;
        this.locked = locked;
    }

    public int getTitleId() {
        return titleId;
    }

    /** A theme attribute that gives the icon of a main settings row. */
    public int getIconId() {
        return iconId;
    }

    public PreferenceItem getPreviousPrefItem() {
        return previousPrefItem;
    }

    public boolean isMainSettings() {
        return previousPrefItem == null;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    /** True when the screen opens behind the Lock & hide check. */
    public boolean isLocked() {
        return locked;
    }

    @Override
    public int getType() {
        return 1;
    }
}
