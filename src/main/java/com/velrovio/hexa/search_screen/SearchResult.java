package com.velrovio.hexa.search_screen;

/**
 * One row of the search screen: a recent search or a web suggestion. Two results with the same
 * title are equal.
 */
public class SearchResult {

    public final String title;
    /** A drawable resource id, 0 for none. */
    public final int icon;

    public SearchResult(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchResult && title.equals(((SearchResult) o).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
