/*
 * Hosts the launcher's search screen as the view half of a view/presenter pair: it owns the
 * SearchView, the results ListView and the list backing the adapter, while SearchPresenter decides
 * which recent searches and web suggestions to add. Typing calls the presenter's updateResults,
 * which clears the list and pushes rows back through addResult and addSuggestionResult.
 * Submitting, tapping a row or a voice result ends in doSearch. doSearch stores the query, sends
 * analytics and reporting events, opens the provider's search intent and closes the screen.
 */
package com.velrovio.hexa.search_screen;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.velrovio.hexa.R;
import com.velrovio.hexa.reporter.EventBuilder;
import com.velrovio.hexa.reporter.Reporter;
import com.velrovio.hexa.reporter.ReporterModule;
import com.velrovio.hexa.reporter.util.IpTask;
import com.velrovio.hexa.reporter.util.SystemInfoProvider;
import com.velrovio.hexa.util.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Search screen activity.
 * Implements the view interface {@link ISearchContract.ISearchView}.
 */
public class SearchActivity extends AppCompatActivity implements ISearchContract.ISearchView {

    /**
     * Intent extra key; a non-empty value under it is submitted at once in onCreate instead of
     * opening the keyboard.
     */
    public static final String SEARCH_TERM_EXTRA = "searchTermExtra";
    private SearchPresenter searchPresenter;
    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final String googleSearchUrl = "https://www.google.com/search?q=";
    private ListView results;
    private SearchView searchView;
    private ArrayList<SearchResult> resultList;
    private SearchAdapter searchAdapter;
    /**
     * Matched in onActivityResult so that only the speech-recognizer result is handled.
     */
    private static final int VOICE_SEARCH_REQUEST_CODE = 687;

    private int CLEAN_HANDLER_MESSAGE = 666;
    /**
     * Built with the no-argument constructor while the activity is created, so messages run on the
     * main thread. It re-checks that the query is still empty when the delayed message arrives, so
     * text typed within the delay is not overwritten by the unfiltered list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CLEAN_HANDLER_MESSAGE) {
                if (searchView.getQuery().length() == 0) {
                    Log.d(TAG, "Additional update for results list");
                    searchPresenter.updateResults("");
                }
            }
        }
    };

    @Override
    ///////////////////////////////LAUNCH////////////////////////////////////////
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        // The stored preference must be a decimal string; only "3" selects the dark search theme,
        // and every other value, including the default "1", uses the normal one.
        int theme = Integer.valueOf(Utilities.getPrefs(this).getString("pref_theme", "1"));
        if (theme == 3) {
            this.setTheme(R.style.SearchScreenThemeDark);
        } else {
            this.setTheme(R.style.SearchScreenTheme);
        }
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Order matters: initAdapter needs the ListView found by initViews. The presenter
        // constructor calls addInitialResults, which needs resultList and searchAdapter to exist
        // already.
        initViews();
        initAdapter();
        searchPresenter = new SearchPresenter(this);

        // Without extras or with a missing key, searchTerm stays empty and the keyboard path is
        // taken.
        Bundle b = getIntent().getExtras();
        String searchTerm = "";
        if (b != null) {
            searchTerm = b.getString(SEARCH_TERM_EXTRA, "");
        }

        if (!searchTerm.isEmpty()) {
            //Submit the query
            doSearch(searchTerm);
        } else {
            //Open keyboard
            openSearch(true);
        }

        // Both callbacks return false, so SearchView still runs its own default handling after
        // them.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                doSearch(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query defers the refresh by 200 ms through the handler. Any other text
                // refreshes at once, which also lets the presenter schedule web suggestions for
                // queries longer than one character.
                if (s.isEmpty()) {
                    //Looks like in some cases we have no change with empty input. It leave extra autocomplition record in results without that.
                    handler.sendEmptyMessageDelayed(CLEAN_HANDLER_MESSAGE, 200);
                } else {
                    searchPresenter.updateResults(s);
                }
                return false;
            }
        });
        // Fires on any focus change, gained or lost, so losing focus hides the keyboard and closes
        // the screen.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
            }
        });
        findViewById(R.id.mic_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVoiceSearch();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first recognizer match is set with submit true, which triggers onQueryTextSubmit and
        // therefore doSearch.
        if (requestCode == VOICE_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                searchView.setQuery(results.get(0), true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    ////////////////UI inits/////////////////////////////
    private void initViews() {
        searchView = findViewById(R.id.search_view);
        // In dark mode only the inner text field's colour is changed; the null check covers a
        // layout where that child id is not found.
        if (Utilities.isDarkModeOn(this)){
            EditText et = searchView.findViewById(R.id.search_src_text);
            if (et != null) {
                et.setTextColor(ContextCompat.getColor(this, R.color.primary_text_dark));
            }
        }
        results = findViewById(R.id.search_results);
        searchView.setQueryHint(getString(R.string.abandoned_search) + "...");
        // Query refinement lets suggestion rows offer to copy their text into the query field.
        searchView.setQueryRefinementEnabled(true);
    }

    private void initAdapter() {
        resultList = new ArrayList<>();
        // The adapter is given this same resultList instance, so every add, remove or clear here
        // followed by notifyDataSetChanged is what the ListView shows.
        searchAdapter = new SearchAdapter(getApplicationContext(), resultList, this);
        results.setAdapter(searchAdapter);
    }

    ///////////////Search feature///////////////////////
    private void openSearch(Boolean showKeyboard) {
        // Shows the recent-search list unfiltered, up to five rows because addResult caps it,
        // before the keyboard appears.
        searchView.requestFocus();
        searchPresenter.updateResults("");
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(searchView.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * If no app handles speech recognition the exception is swallowed and the mic tap has no
     * effect.
     */
    private void openVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            startActivityForResult(intent, VOICE_SEARCH_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
        }
    }

    /////////////ISearch view implementation////////////////
    @Override
    public void doSearch(String s) {
        // Analytics are sent first and the query is stored as a recent search before the search
        // intent is built. Storing moves a repeated query to the newest position.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_success", true);
        AppsFlyerLib.getInstance().trackEvent(this, "af_search", eventValues);

        searchPresenter.storeRecentSearch(s);

        String provider = SearchUtils.Companion.getMainSearchProvider();

        final Intent searchIntent = SearchUtils.Companion.getSearchQueryIntent(provider, s);

        // Resolves which app would handle the search intent only to report its label and version.
        // With no match the package name is empty.
        ResolveInfo info = this.getPackageManager().resolveActivity(
                searchIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String browserPackageName = info != null ? info.activityInfo.packageName : "";
        String resolvedBrowserName = "";
        String resolvedBrowserVersion = "";
        // If the package lookup fails, browser name and version stay empty strings and the report
        // is still sent.
        try {
            PackageInfo packageInfo = this.getApplicationContext().getPackageManager().getPackageInfo(browserPackageName, PackageManager.GET_META_DATA);
            resolvedBrowserName = packageInfo.applicationInfo.loadLabel(this.getPackageManager()).toString();
            resolvedBrowserVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Report without browser details
        }

        // Copied into final locals so the anonymous IP callback below can capture them.
        final String browserName = resolvedBrowserName;
        final String browserVersion = resolvedBrowserVersion;

        // The report is built in the public-IP callback, so it may run after startActivity and
        // finish below. A non-empty IP is saved as the last known one.
        SystemInfoProvider.getPublicIP(this, new IpTask.GetPublicIPInterface() {
            @Override
            public void onPublicIP(String ip) {
                if (!ip.isEmpty()) {
                    SystemInfoProvider.saveLastIP(getApplicationContext(), ip);
                }

                String cid = SystemInfoProvider.getCampaignId(getApplicationContext());
                String idt = SystemInfoProvider.getInstallDate(getApplicationContext());
                // Called before getReporter and its return value is discarded; a null reporter
                // means no event is sent.
                Launcher.getReporterModule();
                Reporter reporter = ReporterModule.getReporter();
                if (reporter != null) {
                    EventBuilder eventBuilder = reporter.newEvent("Search via widget");
                    eventBuilder.put("key", "YOUR_REPORTER_KEY");
                    eventBuilder.put("team", "ExampleTeam");
                    eventBuilder.put("system", "Client");
                    eventBuilder.put("partner_click_id", SystemInfoProvider.getPartnerClickId(getApplicationContext()));
                    eventBuilder.put("geo", SystemInfoProvider.getCountryCode(getApplicationContext()));
                    eventBuilder.put("android_os", SystemInfoProvider.getCurrentAndroidVersion());
                    // An empty public IP falls back to getMyIpAddress.
                    eventBuilder.put("ip", ip.isEmpty() ? SystemInfoProvider.getMyIpAddress(getApplicationContext()) : ip);
                    eventBuilder.put("browser", browserName);
                    eventBuilder.put("browser_version", browserVersion);
                    eventBuilder.put("keyword", s);
                    // Empty values are reported as the literal string "null". For example, an
                    // empty campaign id gives campaign_id "null".
                    eventBuilder.put("campaign_id", cid.isEmpty() ? "null" : cid);
                    eventBuilder.put("install_date", idt.isEmpty()? "null" : idt);
                    // Depends only on the install date being non-empty: cid "c1" and idt "d1" give
                    // "c1_d1", while an empty cid with idt "d1" gives "_d1".
                    eventBuilder.put("bucket_id", idt.isEmpty() ? "null" : cid + "_" + idt);
                    eventBuilder.put("shortcuts_copied", Utilities.isHomeScreenImported(getApplicationContext()) ? "yes" : "no");
                    eventBuilder.put("device_manufacturer", Build.MANUFACTURER.toLowerCase());
                    eventBuilder.put("device_modela_name", Build.MODEL.toLowerCase());
                    eventBuilder.put("launcher_name", SystemInfoProvider.getFormattedLauncherName(getApplicationContext()));
                    // Reports "yes" only when the stored flag is true; a missing preference counts
                    // as false.
                    eventBuilder.put("set_as_default_success", !Utilities.getPrefs(getApplicationContext()).getBoolean("is_the_app_default_launcher", false) ? "no" : "yes");
                    eventBuilder.submit();
                }
            }
        });

        // Any failure to launch is only logged, and the screen closes either way.
        try {
            startActivity(searchIntent);
        } catch (Exception e) {
            Log.e(TAG, "Problems with open URL");
        }
        finish();
    }

    @Override
    public void addResult(SearchResult searchResult) {
        // Recent-search rows are added only while the list has fewer than five entries and the row
        // is not already present by contains. Passing eight stored searches therefore keeps the
        // first five offered.
        if (resultList != null && !resultList.contains(searchResult) && resultList.size() < 5) {
            resultList.add(searchResult);
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addSuggestionResult(SearchResult searchResult) {
        // Web suggestions may fill the list up to ten entries in total, counting the recent rows
        // already shown, and duplicates are skipped.
        if (resultList != null && !resultList.contains(searchResult) && resultList.size() < 10) {
            resultList.add(searchResult);
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addInitialResults(ArrayList<SearchResult> stored) {
        // Adds every stored search without the five-row cap; a later updateResults call clears and
        // re-caps the list.
        resultList.addAll(stored);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeResult(int i) {
        // The index refers to the visible list; the presenter deletes every stored entry with that
        // title before the row itself is removed.
        searchPresenter.removeRecentSearch(resultList.get(i).title);
        resultList.remove(i);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearResults() {
        // Does nothing if resultList was never created.
        if (resultList != null) {
            resultList.clear();
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getNumberOfResults() {
        if (resultList != null) {
            return resultList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void setQueryFromToSearchView(String s) {
        searchView.setQuery(s, false);
    }

    @Override
    public Context getContext() {
        // The presenter uses this as its Context for the repository and system services.
        return this;
    }
}
