/*
 * Reads and writes the recent searches as one pref string holding a JSON array of titles. Reading
 * gives every title the clock icon; writing keeps only the titles, so icons are never stored.
 */
package com.velrovio.hexa.search_screen.data;

import android.content.Context;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.search_screen.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The recent searches, oldest first, kept in the prefs as a JSON array of their titles.
 */
public class SearchRepository {

    private static final String PREF_RECENT_SEARCHES = "recent_searches";

    private final Context mContext;

    public SearchRepository(Context context) {
        mContext = context;
    }

    public ArrayList<SearchResult> getStoredRecentSearchResults() {
        ArrayList<SearchResult> results = new ArrayList<>();
        try {
            // A missing pref reads as "[]", an empty list; text that is not a JSON array ends in
            // the catch below and yields no rows.
            JSONArray titles = new JSONArray(
                    Utilities.getPrefs(mContext).getString(PREF_RECENT_SEARCHES, "[]"));
            for (int i = 0; i < titles.length(); i++) {
                results.add(new SearchResult(titles.getString(i), R.drawable.ic_access_time));
            }
        } catch (JSONException e) {
            // An unreadable list counts as no recent searches.
        }
        return results;
    }

    /**
     * Writes through the context passed in, not the one held, and keeps the list's order as given,
     * so the caller decides which entry is oldest.
     */
    public void storeRecentSearchResults(Context context, ArrayList<SearchResult> results) {
        JSONArray titles = new JSONArray();
        for (SearchResult result : results) {
            titles.put(result.title);
        }
        // apply() writes to disk in the background, but a read straight after already sees the new
        // string.
        Utilities.getPrefs(context).edit().putString(PREF_RECENT_SEARCHES, titles.toString()).apply();
    }
}
