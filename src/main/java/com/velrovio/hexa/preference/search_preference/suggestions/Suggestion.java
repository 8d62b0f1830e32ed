package com.velrovio.hexa.preference.search_preference.suggestions;

/** A recent search, offered again while the query is empty. */
public class Suggestion {

    private final String title;

    public Suggestion(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
