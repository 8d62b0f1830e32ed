package com.velrovio.hexa.preference.search_preference.preferences;

/** A row of the search results: 0 for a section title, 1 for a settings screen. */
public interface PreferenceListItem {

    int getType();
}
