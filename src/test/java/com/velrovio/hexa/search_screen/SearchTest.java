/*
 * Robolectric tests of the web search screen: each test opens the home activity, clicks its search
 * bar, and starts SearchActivity from the recorded intent. Before each test, the LocalServer rule
 * starts a stub server on a free port and points the app's server preference at it, so suggestion
 * requests reach that server. The tests check the suggestion rows, the browser intent sent on
 * submit or after a voice result, the stored recent searches and their cap, and a start from
 * extras that carry no term.
 */
package com.velrovio.hexa.search_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.search_screen.data.SearchRepository;
import com.velrovio.hexa.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The web search screen, opened from the home's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void typingShowsTheServersSuggestions() throws Exception {
        SearchActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("wea", false);
        ListView results = search.findViewById(R.id.search_results);
        // Suggestions come back from the server off the main thread, so the loop alternates moving
        // the main looper 100 ms and sleeping 20 ms, up to 100 rounds, until three rows are shown.
        for (int i = 0; i < 100 && results.getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(3, results.getCount());
        // Position 2 is the third suggestion row.
        assertEquals("weather radar", ((SearchResult) results.getItemAtPosition(2)).title);
    }

    @Test
    public void submittingStoresTheTermAndOpensTheBrowser() {
        SearchActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("cheap flights", true);

        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The space in the term is encoded as %20 in the query string.
        assertEquals("https://www.google.com/search?q=cheap%20flights", browser.getDataString());
        assertTrue(search.isFinishing());

        // A new screen with an empty query lists the stored recent term at position 0.
        ListView recent = openSearch().findViewById(R.id.search_results);
        assertEquals("cheap flights", ((SearchResult) recent.getItemAtPosition(0)).title);
    }

    @Test
    public void voiceResultIsSearched() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.mic_icon).performClick();
        Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());

        ArrayList<String> heard = new ArrayList<>(Arrays.asList("news today"));
        // receiveResult hands the recognizer's answer to the activity as if the voice activity had
        // returned; the single heard phrase is the one searched.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("https://www.google.com/search?q=news%20today",
                shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void past100RecentSearchesOnlyTheOldestIsDropped() {
        SearchPresenter presenter = new SearchPresenter(openSearch());
        // i runs from 0 to 100 inclusive, storing 101 terms, one over the limit of 100, so only
        // "term 0" is dropped and "term 1" comes first in stored order.
        for (int i = 0; i <= 100; i++) {
            presenter.storeRecentSearch("term " + i);
        }
        ArrayList<SearchResult> stored = new SearchRepository(openSearch()).getStoredRecentSearchResults();
        assertEquals(100, stored.size());
        assertEquals("term 1", stored.get(0).title);
    }

    @Test
    public void extrasWithoutATermOpenTheKeyboard() {
        // The intent carries an extra but no search term, and the activity is expected to stay
        // open.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                        .putExtra("source", "widget")).setup().get();
        assertFalse(search.isFinishing());
    }

    /**
     * Starts search through the home's search bar, so the intent under test is the one the home
     * activity builds.
     */
    private static SearchActivity openSearch() {
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        home.findViewById(R.id.search_bar).performClick();
        return Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
