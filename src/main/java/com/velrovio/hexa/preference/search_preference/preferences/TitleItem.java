package com.velrovio.hexa.preference.search_preference.preferences;

/** The title of a section of the search results. */
public class TitleItem implements PreferenceListItem {

    private final int titleId;

    public TitleItem(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    public int getType() {
        return 0;
    }
}
