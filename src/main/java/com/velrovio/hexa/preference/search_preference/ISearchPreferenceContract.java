/*
 * Splits the settings search between a view and a presenter. The view renders results and supplies
 * the query and a context; the presenter builds the results and chooses how each screen is opened.
 */
package com.velrovio.hexa.preference.search_preference;

import android.content.ContentResolver;
import android.content.Context;

import com.velrovio.hexa.preference.search_preference.preferences.PreferenceItem;
import com.velrovio.hexa.preference.search_preference.preferences.PreferenceListItem;
import com.velrovio.hexa.preference.search_preference.suggestions.Suggestion;

import java.util.List;

/** The settings search: the screen that shows suggestions and results, and what finds them. */
public interface ISearchPreferenceContract {

    interface ISearchPreferenceView {

        void showSuggestions(List<Suggestion> suggestions);

        void showResults(List<PreferenceListItem> preferenceListItems);

        void showTitle();

        void hideTitle();

        void openActivity(Class c);

        /**
         * The presenter uses this instead of openActivity for results it marks as locked.
         */
        void openLockedActivity(Class c);

        /**
         * When a result is opened, the presenter saves this text as a recent search.
         */
        String getQuery();

        ContentResolver getContentResolver();

        Context getContext();
    }

    interface ISearchPreferencePresenter {

        void getSuggestions();

        void processQuery(String query);

        void startTargetScreen(PreferenceItem preferenceItem);
    }
}
