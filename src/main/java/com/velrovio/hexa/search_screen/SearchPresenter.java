/*
 * Decides what the search screen lists: stored recent searches filtered by prefix, followed by
 * debounced web suggestions when online. It keeps initialResults as the in-memory copy of the
 * repository's recent searches, ordered oldest first, and writes the whole list back after each
 * change. The view must be able to take addInitialResults during construction. updateResults
 * clears the view and refills it, and storeRecentSearch and removeRecentSearch keep memory and
 * storage in step.
 */
package com.velrovio.hexa.search_screen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.velrovio.hexa.R;
import com.velrovio.hexa.search_screen.data.SearchRepository;
import com.velrovio.hexa.search_screen.network.IGetSuggestionListener;
import com.velrovio.hexa.search_screen.network.SuggestionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Implements the presenter interface {@link ISearchContract.ISearchPresenter}.
 * Handles the logic and interaction with the view and the model (database, network).
 */
public class SearchPresenter implements ISearchContract.ISearchPresenter {
    /**
     * Debounce delay in milliseconds before web suggestions are requested for the latest query.
     */
    private static final long UPDATE_WEB_SUGGESTION_THRESHOLD_TIME = 300;
    private final int MAX_SEARCH_RESULT_COUNT_IN_STORAGE = 100;
    private ISearchContract.ISearchView iSearchView;
    private SuggestionService suggestionService;
    private SearchRepository searchRepository;
    /**
     * Ordered oldest to newest, because new searches are appended at the end and trimming removes
     * from the front.
     */
    private ArrayList<SearchResult> initialResults;
    private Handler suggestionsHandler;
    private Context context;
    private static final String TAG = SearchPresenter.class.getSimpleName();

    /**
     * Constructing the presenter immediately reads the stored searches and pushes them into the
     * view.
     */
    public SearchPresenter(ISearchContract.ISearchView iSearchView) {
        context = iSearchView.getContext();
        this.iSearchView = iSearchView;
        suggestionService = new SuggestionService();
        suggestionsHandler = new Handler();
        initLists();
    }

    private void initLists() {
        searchRepository = new SearchRepository(context);
        initialResults = new ArrayList<>();
        //Populate data from store;
        initialResults.addAll(searchRepository.getStoredRecentSearchResults());
        iSearchView.addInitialResults(initialResults);
    }

    @Override
    public void updateResults(String s) {
        iSearchView.clearResults();
        //Add recent searches first, at most five matching ones while filtering.
        ListIterator<SearchResult> li = initialResults.listIterator(initialResults.size());

        // Iterate in reverse.
        int rows = 0;
        // Walking backwards shows the newest searches first. With an empty query every entry is
        // offered, and addResult keeps only the first five.
        while (li.hasPrevious()) {
            SearchResult tmp = li.previous();
            if (!s.isEmpty()) {
                if (onFilter(tmp, s)) {
                    if (rows < 5) {
                        iSearchView.addResult(tmp);
                        rows++;
                    }
                }
            } else {
                iSearchView.addResult(tmp);
                rows++;
            }
        }
        //Get suggestions
        if (s != null && s.length() > 1) {
            // Each qualifying call cancels any pending request and reschedules. Typing "ab" then
            // "abc" within 300 ms fetches suggestions only for "abc".
            suggestionsHandler.removeCallbacksAndMessages(null);
            suggestionsHandler.postDelayed(() -> getAndUpdateWebSuggestions(s), UPDATE_WEB_SUGGESTION_THRESHOLD_TIME);
        }
    }

    private void getAndUpdateWebSuggestions(String s) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Suggestions are requested only with a connected active network; each result delivered is
        // added separately, subject to the view's ten-row cap.
        if (networkInfo != null && networkInfo.isConnected()) {
            suggestionService.getSuggestion(s, new IGetSuggestionListener() {
                @Override
                public void onGet(SearchResult result) {
                    iSearchView.addSuggestionResult(result);
                }

                @Override
                public void onError(String error) {
                    Log.d(TAG, "getSuggestion(), error: " + error);
                }
            });
        } else {
            Log.d(TAG, "No Internet");
        }
    }

    private boolean onFilter(SearchResult tmp, String s) {
        // Case-insensitive prefix match: "we" matches "Weather" but "ath" does not.
        return tmp.title.toLowerCase().startsWith(s.toLowerCase());
    }

    @Override
    public void storeRecentSearch(String s) {
        // Any earlier copies are removed before appending, so [a, b, c] followed by a search for
        // "a" becomes [b, c, a]. With 101 entries the trim below removes only the oldest.
        removeQueryFromResults(s);
        //Add for initial list.
        initialResults.add(new SearchResult(s, R.drawable.ic_access_time));
        // Trims only past 100 entries: the oldest are dropped, leaving the newest 100.
        if (initialResults.size() > MAX_SEARCH_RESULT_COUNT_IN_STORAGE) {
            //Drop the oldest entries
            initialResults.subList(0, initialResults.size() - MAX_SEARCH_RESULT_COUNT_IN_STORAGE).clear();
        }
        //Store to shared preferences.
        searchRepository.storeRecentSearchResults(context, initialResults);
    }

    @Override
    public void removeRecentSearch(String text) {
        // Removes every entry with that exact title, then persists the shortened list.
        removeQueryFromResults(text);
        searchRepository.storeRecentSearchResults(context, initialResults);
    }

    /**
     * Uses the iterator's remove so entries can be deleted while looping; the match is
     * case-sensitive equality on the title.
     */
    private void removeQueryFromResults(String text) {
        Iterator<SearchResult> iSearchResultIterator = initialResults.iterator();

        while(iSearchResultIterator.hasNext()) {
            SearchResult tmp = iSearchResultIterator.next();
            if (text.equals(tmp.title)) {
                iSearchResultIterator.remove();
            }
        }
    }
}
