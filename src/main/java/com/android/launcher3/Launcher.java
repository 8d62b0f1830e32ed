package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.onboarding.OnboardingActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.reporter.ReporterModule;
import com.velrovio.hexa.search_screen.SearchActivity;

/** The home screen: a grid of the launchable apps and a way into the settings. */
public class Launcher extends Activity {

    private ArrayAdapter<AppInfo> mAppsAdapter;

    /** The Launcher that the context belongs to. */
    public static Launcher getLauncher(Context context) {
        while (!(context instanceof Launcher)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Launcher) context;
    }

    private static ReporterModule sReporterModule;

    /** The event reporter's module, made when the launcher starts; null before it. */
    public static ReporterModule getReporterModule() {
        return sReporterModule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        sReporterModule = new ReporterModule(this);

        mAppsAdapter = new ArrayAdapter<AppInfo>(this, R.layout.app_icon, AllAppsList.data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.app_icon, parent, false));
                AppInfo app = getItem(position);
                view.setText(app.title);
                view.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(getResources(), app.iconBitmap), null, null);
                return view;
            }
        };
        GridView appsGrid = (GridView) findViewById(R.id.apps_grid);
        appsGrid.setAdapter(mAppsAdapter);
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = mAppsAdapter.getItem(position);
                startActivitySafely(view, app.getIntent(), app);
            }
        });
        findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, SearchActivity.class));
            }
        });
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Launcher.this, SettingsActivity.class));
            }
        });

        if (!Utilities.getPrefs(this).getBoolean(OnboardingActivity.PREF_ONBOARDING_DONE, false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }

        LauncherModel model = LauncherAppState.getInstance(this).getModel();
        model.initialize(this);
        model.forceReload();
    }

    /** Called by the model once the apps are loaded. */
    void bindAllApplications() {
        mAppsAdapter.notifyDataSetChanged();
    }

    /** Starts the item's activity; says so when it can't be started. */
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        try {
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
