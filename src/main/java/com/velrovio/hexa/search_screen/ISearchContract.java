/*
 * Declares the two sides of the web search screen. The view holds and shows the result rows and
 * supplies a context. The presenter refreshes the rows for a query and adds or removes recent
 * searches.
 */
package com.velrovio.hexa.search_screen;

import android.content.Context;

import java.util.ArrayList;

/**
 * The web search screen's view and presenter.
 */
public interface ISearchContract {

    interface ISearchView {
        void doSearch(String s);

        void addResult(SearchResult searchResult);

        void addSuggestionResult(SearchResult searchResult);

        void addInitialResults(ArrayList<SearchResult> stored);

        void removeResult(int i);

        void clearResults();

        int getNumberOfResults();

        void setQueryFromToSearchView(String s);

        Context getContext();
    }

    interface ISearchPresenter {
        void updateResults(String s);

        void storeRecentSearch(String s);

        void removeRecentSearch(String text);
    }
}
