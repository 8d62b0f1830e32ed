/*
 * Builds an in-memory index of settings rows that open screens by walking preference XML files
 * down from the root file, then matches queries against it. The constructor fills the index once
 * through addScreens, which recurses into the files named in SCREEN_PREFERENCES and links each row
 * to the row that led to it. processQuery groups matches under the main-settings row they descend
 * from. startTargetScreen saves the query, then opens the chosen screen, through the locked path
 * when needed.
 */
package com.velrovio.hexa.preference.search_preference;

import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.android_style.QuickSettings;
import com.velrovio.hexa.preference.dark_mode.DisplayMode;
import com.velrovio.hexa.preference.icons.IconLayoutActivity;
import com.velrovio.hexa.preference.icons.IconLayoutActivityExp;
import com.velrovio.hexa.preference.interface_customization.app_drawer.AppDrawer;
import com.velrovio.hexa.preference.interface_customization.homescreen.HomeScreenLayoutActivity;
import com.velrovio.hexa.preference.interface_customization.homescreen.HomeScreenWidgetsAtGlance;
import com.velrovio.hexa.preference.lock_and_hide.LockAndHideScreen;
import com.velrovio.hexa.preference.search_preference.preferences.PreferenceItem;
import com.velrovio.hexa.preference.search_preference.preferences.PreferenceListItem;
import com.velrovio.hexa.preference.search_preference.preferences.TitleItem;
import com.velrovio.hexa.preference.search_preference.suggestions.Suggestion;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the app's own settings screens: the rows of the main settings that open a screen, and
 * the rows of those screens that open further screens, under the titles that the rows show.
 * Screens below Lock & hide open behind its check. The queries of opened results are kept as
 * suggestions.
 */
public class SearchPreferencePresenter implements ISearchPreferenceContract.ISearchPreferencePresenter {

    /**
     * This is the namespace of the android: attributes read from the preference files, title and
     * targetClass.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * This preference key holds the saved queries as one string joined by newline characters.
     */
    private static final String RECENT_SEARCHES = "pref_search_preference_recent";
    /**
     * This is the cap on saved queries, so saving a sixth one pushes out the oldest.
     */
    private static final int MAX_SUGGESTIONS = 5;

    /** The preference files of the screens whose rows open further screens. */
    private static final Map<String, Integer> SCREEN_PREFERENCES = new HashMap<>();

    static {
        SCREEN_PREFERENCES.put(AppDrawer.class.getName(), R.xml.preferences_drawer);
        SCREEN_PREFERENCES.put(DisplayMode.class.getName(), R.xml.preferences_dark_mode);
        SCREEN_PREFERENCES.put(LockAndHideScreen.class.getName(), R.xml.preferences_lock_and_hide_screen);
        SCREEN_PREFERENCES.put(QuickSettings.class.getName(), R.xml.preferences_quick_settings);
        SCREEN_PREFERENCES.put(HomeScreenLayoutActivity.class.getName(), R.xml.preferences_home);
        SCREEN_PREFERENCES.put(HomeScreenWidgetsAtGlance.class.getName(), R.xml.preferences_home_screen_widgets_at_glance);
        // Both icon layout screens map to the same file, so each gets its own copy of the rows
        // below it in the index.
        SCREEN_PREFERENCES.put(IconLayoutActivity.class.getName(), R.xml.preferences_quick_settings_icon);
        SCREEN_PREFERENCES.put(IconLayoutActivityExp.class.getName(), R.xml.preferences_quick_settings_icon);
    }

    private final ISearchPreferenceContract.ISearchPreferenceView view;
    /**
     * The index is filled once in the constructor. A row always comes after the row that leads to
     * it.
     */
    private final List<PreferenceItem> index = new ArrayList<>();

    public SearchPreferencePresenter(ISearchPreferenceContract.ISearchPreferenceView view) {
        this.view = view;
        // The root call passes no parent, so rows of the root file have a null previous and are
        // never locked.
        addScreens(R.xml.preferences_root, null);
    }

    /** Adds each row of a preference file that opens a screen, each followed by that screen's own. */
    private void addScreens(int xmlId, PreferenceItem previous) {
        try (XmlResourceParser parser = view.getContext().getResources().getXml(xmlId)) {
            // This holds the title of the latest non-intent start tag. An intent element takes the
            // title of the tag before it, and an intent that follows a tag without a title is
            // skipped because titleId is then 0.
            int titleId = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!"intent".equals(parser.getName())) {
                    titleId = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                } else if (titleId != 0) {
                    String className = parser.getAttributeValue(ANDROID_NS, "targetClass");
                    // Locking spreads downward. Rows directly under the row that targets
                    // LockAndHideScreen are locked because of that target, and deeper rows inherit
                    // the lock from a locked parent.
                    boolean locked = previous != null && (previous.isLocked()
                            || previous.getTargetClass() == LockAndHideScreen.class);
                    PreferenceItem item = new PreferenceItem(titleId, R.attr.searchPreferenceIcon, previous,
                            Class.forName(className), locked);
                    index.add(item);
                    Integer screenPreferences = SCREEN_PREFERENCES.get(className);
                    if (screenPreferences != null) {
                        // The walk is depth-first, so a child screen's rows directly follow the
                        // row that opens them.
                        addScreens(screenPreferences, item);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the settings screens", e);
        }
    }

    @Override
    public void getSuggestions() {
        List<Suggestion> suggestions = new ArrayList<>();
        for (String query : getRecentSearches()) {
            suggestions.add(new Suggestion(query));
        }
        if (suggestions.isEmpty()) {
            // The title is shown only when at least one saved query exists.
            view.hideTitle();
        } else {
            view.showTitle();
        }
        view.showSuggestions(suggestions);
    }

    @Override
    public void processQuery(String query) {
        // An empty query falls back to the list of saved queries instead of matching everything.
        if (query.isEmpty()) {
            getSuggestions();
            return;
        }
        view.hideTitle();
        // Matching is a case-insensitive substring test on the title the row shows. For example,
        // the query "Dock" becomes "dock" and matches the title "Hide dock".
        String lowerCaseQuery = query.toLowerCase();
        List<PreferenceListItem> results = new ArrayList<>();
        // The index lists each main row before the screens below it, so one pass per section
        // keeps that order.
        for (PreferenceItem section : index) {
            // Only rows that isMainSettings accepts start a section. Each pass then scans the
            // whole index for rows of that section, so the work grows with rows times sections.
            if (!section.isMainSettings()) {
                continue;
            }
            boolean titled = false;
            for (PreferenceItem item : index) {
                if (getSection(item) == section
                        && view.getContext().getString(item.getTitleId()).toLowerCase().contains(lowerCaseQuery)) {
                    // A section's title goes in once, just before its first match, so a section
                    // with no matches adds nothing.
                    if (!titled) {
                        results.add(new TitleItem(section.getTitleId()));
                        titled = true;
                    }
                    results.add(item);
                }
            }
        }
        view.showResults(results);
    }

    private static PreferenceItem getSection(PreferenceItem item) {
        // Climbs the previous links until it reaches a main-settings row; a main row is its own
        // section.
        while (!item.isMainSettings()) {
            item = item.getPreviousPrefItem();
        }
        return item;
    }

    @Override
    public void startTargetScreen(PreferenceItem preferenceItem) {
        // The typed query is what gets saved, not the chosen row's title, and an empty query is
        // not saved.
        addRecentSearch(view.getQuery());
        if (preferenceItem.isLocked()) {
            view.openLockedActivity(preferenceItem.getTargetClass());
        } else {
            view.openActivity(preferenceItem.getTargetClass());
        }
    }

    /** The kept queries, the oldest first. */
    private List<String> getRecentSearches() {
        String stored = Utilities.getPrefs(view.getContext()).getString(RECENT_SEARCHES, "");
        // An empty stored string means no saved queries. Either way a new modifiable list is
        // returned, which addRecentSearch then edits.
        return stored.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(stored.split("\n")));
    }

    private void addRecentSearch(String query) {
        if (query.isEmpty()) {
            return;
        }
        List<String> recentSearches = getRecentSearches();
        // A repeated query moves to the end instead of being kept twice: [a, b, c] plus b gives
        // [a, c, b].
        recentSearches.remove(query);
        recentSearches.add(query);
        if (recentSearches.size() > MAX_SUGGESTIONS) {
            // Drops the oldest query: with five saved, [a, b, c, d, e] plus f gives [b, c, d, e,
            // f].
            recentSearches.remove(0);
        }
        SharedPreferences.Editor editor = Utilities.getPrefs(view.getContext()).edit();
        // apply writes to disk in the background, but the next getRecentSearches already reads the
        // new string from memory.
        editor.putString(RECENT_SEARCHES, TextUtils.join("\n", recentSearches)).apply();
    }
}
