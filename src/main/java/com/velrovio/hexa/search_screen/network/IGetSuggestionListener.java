package com.velrovio.hexa.search_screen.network;

import com.velrovio.hexa.search_screen.SearchResult;

/** Gets the web suggestions for a query, one at a time, on the main thread. */
public interface IGetSuggestionListener {
    void onGet(SearchResult result);

    void onError(String error);
}
