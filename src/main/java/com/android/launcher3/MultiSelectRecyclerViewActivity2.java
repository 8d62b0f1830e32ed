package com.android.launcher3;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Set;

/** Lists the apps with a check box each; the checked apps are the ones that kids mode shows. */
public class MultiSelectRecyclerViewActivity2 extends SettingsActivity {

    private static final String KIDS_MODE_APP_SET = "pref_kids_mode_app_set";

    private final Set<String> selected = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected.addAll(Utilities.getPrefs(this).getStringSet(KIDS_MODE_APP_SET, new HashSet<String>()));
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
            box.setOnCheckedChangeListener(null);
            box.setText(app.title);
            box.setChecked(selected.contains(component));
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked) {
                    selected.add(component);
                } else {
                    selected.remove(component);
                }
                Utilities.getPrefs(MultiSelectRecyclerViewActivity2.this).edit()
                        .putStringSet(KIDS_MODE_APP_SET, new HashSet<>(selected)).apply();
            });
        }

        @Override
        public int getItemCount() {
            return AllAppsList.data.size();
        }
    }
}
