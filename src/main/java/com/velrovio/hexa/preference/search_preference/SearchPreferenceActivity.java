/*
 * Runs the settings search screen, where one RecyclerView shows either query suggestions or
 * matching preferences by swapping its adapter. onCreate builds the views, then creates a
 * SearchPreferencePresenter and asks it for suggestions at once. Each change to the action-bar
 * SearchView text is trimmed and passed to presenter.processQuery. The presenter calls back
 * through the view methods here: showSuggestions, showResults, showTitle and hideTitle update the
 * list and title, and openActivity and openLockedActivity open a chosen screen. searchView is
 * assigned only in onPrepareOptionsMenu, so getQuery and the suggestion click handler need the
 * menu to have been prepared first.
 */
package com.velrovio.hexa.preference.search_preference;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.search_preference.preferences.PreferenceItemAdapter;
import com.velrovio.hexa.preference.search_preference.preferences.PreferenceListItem;
import com.velrovio.hexa.preference.search_preference.suggestions.Suggestion;
import com.velrovio.hexa.preference.search_preference.suggestions.SuggestionAdapter;
import com.velrovio.hexa.util.LockUtils;
import com.velrovio.hexa.util.ThemeUtils;

import java.util.List;

public class SearchPreferenceActivity extends Activity implements ISearchPreferenceContract.ISearchPreferenceView {
    private RecyclerView recyclerView;
    private SuggestionAdapter suggestionAdapter;
    private PreferenceItemAdapter preferenceItemAdapter;
    private TextView titleTextView;
    private SearchView searchView;
    private ISearchPreferenceContract.ISearchPreferencePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the window and inflated layout use
        // the settings theme.
        ThemeUtils.Companion.setSettingsTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_preference);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // The presenter is created after initView because getSuggestions may call back into
        // showSuggestions, which needs recyclerView already set up.
        this.presenter = new SearchPreferencePresenter(this);
        presenter.getSuggestions();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so searchView is looked up again and its
        // listener reinstalled on every call.
        super.onPrepareOptionsMenu(menu);
        // Get the SearchView from the menu
        searchView = (SearchView) menu.findItem(R.id.search_view).getActionView();
        //show Search view
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getString(R.string.search));

        // to fill all the screen
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // The platform SearchView does not expose its inner text field, so it is found by its
        // framework id name to set the font on it.
        int subInputId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = searchView.findViewById(subInputId);
        searchTextView.setTypeface(ResourcesCompat.getFont(this, R.font.family_poppins_medium));
        searchView.setBackgroundResource(android.R.color.transparent);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps the default submit handling; queries are already processed
                // as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Trimming means "  wifi " and "wifi" reach the presenter as the same query.
                if (newText != null) presenter.processQuery(newText.trim());
                return false;
            }

        });
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view is inflated in the action bar's themed context, so that its text and
        // icons take the bar's colours rather than the page's.
        new MenuInflater(getActionBar().getThemedContext()).inflate(R.menu.menu_preference_search_view, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate, and it acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initView() {
        titleTextView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.result_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void showSuggestions(List<Suggestion> suggestions) {
        // A new adapter replaces whatever the list was showing, including earlier results.
        suggestionAdapter = new SuggestionAdapter(this, suggestions);
        recyclerView.setAdapter(suggestionAdapter);
        // Setting the query text fires onQueryTextChange, so a tapped suggestion is sent to the
        // presenter like typed text.
        suggestionAdapter.setOnItemClickListener((suggestion -> searchView.setQuery(suggestion, true)));
    }

    @Override
    public void showResults(List<PreferenceListItem> preferenceListItems) {
        // A new adapter replaces the suggestions or any earlier results.
        preferenceItemAdapter = new PreferenceItemAdapter(this, preferenceListItems);
        recyclerView.setAdapter(preferenceItemAdapter);
        preferenceItemAdapter.setOnItemClickListener(preferenceItem -> {
            // The presenter decides which screen to open and whether it goes through openActivity
            // or openLockedActivity.
            presenter.startTargetScreen(preferenceItem);
        });
    }

    @Override
    public void showTitle() {
        titleTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitle() {
        titleTextView.setVisibility(View.GONE);
    }

    @Override
    public void openActivity(Class c) {
        Intent targetIntent = new Intent(this, c);
        startActivity(targetIntent);
    }

    @Override
    public void openLockedActivity(Class c) {
        // The intent is handed to LockUtils rather than started directly, unlike openActivity.
        Intent targetIntent = new Intent(this, c);
        LockUtils.Companion.openLockedIntent(this, targetIntent);
    }

    @Override
    public String getQuery() {
        // This is trimmed the same way as the text sent to processQuery, so both see the same
        // query.
        return searchView.getQuery().toString().trim();
    }

    @Override
    public ContentResolver getContentResolver() {
        return super.getContentResolver();
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context the presenter works with.
        return this;
    }

}
