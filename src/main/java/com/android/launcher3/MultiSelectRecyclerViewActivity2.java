/*
 * Lets the user tick apps from the shared app list and keeps the ticked components as a string set
 * in the launcher's preferences. onCreate picks the preference key from the intent, copies the
 * saved set into selected and builds a one-column RecyclerView whose adapter reads
 * AllAppsList.data by position. Each check box change edits selected and writes a copy of the
 * whole set back at once, so the stored set follows each tap.
 */
package com.android.launcher3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the apps with a check box each; the checked apps go to the set whose key the intent's
 * {@link #EXTRA_APP_SET} names: by default the apps that kids mode shows.
 */
public class MultiSelectRecyclerViewActivity2 extends SettingsActivity {

    public static final String EXTRA_APP_SET = "app_set";
    private static final String KIDS_MODE_APP_SET = "pref_kids_mode_app_set";

    /**
     * Flattened component names of the ticked apps, seeded from the preference and written back
     * whole on every change.
     */
    private final Set<String> selected = new HashSet<>();
    /**
     * The preference key, fixed in onCreate before the adapter binds any row.
     */
    private String appSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the settings theme and gets LauncherAppState, whose first creation fills
        // AllAppsList.data, which the adapter reads.
        super.onCreate(savedInstanceState);
        // A preference row's <extra> comes as a CharSequence.
        appSet = getIntent().hasExtra(EXTRA_APP_SET)
                ? getIntent().getCharSequenceExtra(EXTRA_APP_SET).toString() : KIDS_MODE_APP_SET;
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE));
        }
        // An absent key yields an empty set, so nothing starts ticked.
        selected.addAll(Utilities.getPrefs(this).getStringSet(appSet, new HashSet<String>()));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppsAdapter());
        setContentView(list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckBox box = new CheckBox(parent.getContext());
            // 16 dp in pixels: at density 2.0 the padding is 32 px.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            box.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(box) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppInfo app = AllAppsList.data.get(position);
            String component = app.componentName.flattenToString();
            CheckBox box = (CheckBox) holder.itemView;
            // Cleared before setChecked so that rebinding a recycled box does not fire the
            // previous row's listener and toggle that row's component.
            box.setOnCheckedChangeListener(null);
            box.setText(app.title);
            box.setChecked(selected.contains(component));
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked) {
                    selected.add(component);
                } else {
                    selected.remove(component);
                }
                // A fresh copy is stored, so the saved set is never the object edited on later
                // taps.
                Utilities.getPrefs(MultiSelectRecyclerViewActivity2.this).edit()
                        .putStringSet(appSet, new HashSet<>(selected)).apply();
            });
        }

        @Override
        public int getItemCount() {
            // Rows map one to one onto AllAppsList.data, in its title order.
            return AllAppsList.data.size();
        }
    }
}
