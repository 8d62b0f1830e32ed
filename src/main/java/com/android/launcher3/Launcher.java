/*
 * Runs the home activity. A grid lists the apps in AllAppsList.data that pass kids mode or the
 * hide filter; a tap starts an app or opens the finger sheet, and a long press opens the edit
 * sheet. onCreate wires the grid, search and settings buttons, opens onboarding until its flag is
 * stored, and asks the model to reload. bindAllApplications, which also runs on every resume,
 * refills the grid's list. While kids mode is on, Settings first asks for its password, and
 * startEdit with onActivityResult turns a picked picture into an item's own icon.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.onboarding.OnboardingActivity;
import com.android.launcher3.widget.WidgetsBottomSheet;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.reporter.ReporterModule;
import com.velrovio.hexa.search_screen.SearchActivity;
import com.velrovio.hexa.util.LockUtils;

import in.arjsna.passcodeview.PassCodeView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The home screen: a grid of the launchable apps and a way into the settings. */
public class Launcher extends Activity {

    /**
     * Request code that ties onActivityResult to the picture picker started in startEdit.
     */
    private static final int REQUEST_PICK_ICON = 1;

    /**
     * Preference key read and cleared here; while it is true, the grid lists only the kids-mode
     * app set and Settings asks for a password first.
     */
    private static final String KIDS_MODE = "pref_kids_mode_entering";

    /**
     * Static so that getReporterModule can answer without a Launcher; each onCreate replaces it.
     */
    private static ReporterModule sReporterModule;

    private final Workspace mWorkspace = new Workspace();
    /**
     * Backing list of the adapter; bindAllApplications clears and refills it, then notifies the
     * adapter.
     */
    private final List<AppInfo> mApps = new ArrayList<>();
    private ArrayAdapter<AppInfo> mAppsAdapter;
    /**
     * Set by startEdit and read by onActivityResult, which relies on startEdit having run first.
     */
    private ItemInfo mEditItem;
    private ImageView mEditIcon;

    /** The Launcher that the context belongs to. */
    public static Launcher getLauncher(Context context) {
        // Unwraps ContextWrapper layers until it reaches the Launcher; a context in the chain that
        // is neither throws ClassCastException.
        while (!(context instanceof Launcher)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Launcher) context;
    }

    /** The event reporter's module, made when the launcher starts; null before it. */
    public static ReporterModule getReporterModule() {
        return sReporterModule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        sReporterModule = new ReporterModule(this);

        // Reuses convertView when given one, and builds the top icon from iconBitmap at the
        // bitmap's own size on each bind.
        mAppsAdapter = new ArrayAdapter<AppInfo>(this, R.layout.app_icon, mApps) {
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
        GridView appsGrid = findViewById(R.id.apps_grid);
        appsGrid.setAdapter(mAppsAdapter);
        appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = mAppsAdapter.getItem(position);
                // A hidden app opens only with a finger when Lock & hide asks for one.
                if (!new StringSetAppFilter().shouldShowApp(app.componentName, Launcher.this)
                        && LockUtils.Companion.isFingerprintTouchIdForAccessEnable(Launcher.this)) {
                    showSheet(R.layout.fingerprint_bottom_sheet, app);
                } else {
                    // startActivitySafely starts a copy of this intent, so the app's stored intent
                    // keeps its own flags.
                    startActivitySafely(view, app.getIntent(), app);
                }
            }
        });
        appsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click follows it.
                showSheet(R.layout.edit_bottom_sheet, mAppsAdapter.getItem(position));
                return true;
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
                // The flag is read on every tap, so kids mode turned on elsewhere applies without
                // a restart.
                if (Utilities.getPrefs(Launcher.this).getBoolean(KIDS_MODE, false)) {
                    askKidsPassword();
                } else {
                    startActivity(new Intent(Launcher.this, SettingsActivity.class));
                }
            }
        });

        // Onboarding opens on top of the home at each launch until its flag is stored.
        if (!Utilities.getPrefs(this).getBoolean(OnboardingActivity.PREF_ONBOARDING_DONE, false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }

        LauncherModel model = LauncherAppState.getInstance(this).getModel();
        model.initialize(this);
        // This is the same reload that IconsHandler asks for after clearing the icon cache.
        model.forceReload();
    }

    /** Kids mode ends with its password (at once when none is set); Settings opens after it. */
    private void askKidsPassword() {
        // A null value means no password was ever set, so kids mode ends without a prompt.
        final String password = Utilities.getPrefs(this).getString("pref_kids_mode_set_password", null);
        if (password == null) {
            leaveKidsMode();
            return;
        }
        final InputPasswordDialog dialog = InputPasswordDialog.newInstance(R.string.kids_mode_leave_password);
        dialog.setTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // The listener hears every change of the digits; nothing is checked before all
                // four are in, so an entry of "123" just returns.
                if (text.length() < 4) {
                    return;
                }
                // A plain string comparison with the stored value; on a mismatch a toast shows and
                // reset clears the digits under the same prompt, so the user can try again.
                if (text.equals(password)) {
                    dialog.dismiss();
                    leaveKidsMode();
                } else {
                    Toast.makeText(Launcher.this, R.string.kids_mode_wrong_password, Toast.LENGTH_SHORT).show();
                    dialog.reset();
                }
            }
        });
        dialog.show(getFragmentManager(), "kids_mode_password");
    }

    private void leaveKidsMode() {
        // The flag is cleared before binding, so bindAllApplications goes back to the hide filter
        // instead of the kids set.
        Utilities.getPrefs(this).edit().putBoolean(KIDS_MODE, false).apply();
        bindAllApplications();
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here picks up filter and kids-mode changes made while the launcher was in the
        // background.
        bindAllApplications();
    }

    /**
     * attachToRoot is false, so the content view only supplies layout params here and attaching is
     * left to populateAndShow.
     */
    private void showSheet(int layout, ItemInfo item) {
        ((WidgetsBottomSheet) getLayoutInflater().inflate(layout,
                findViewById(android.R.id.content), false)).populateAndShow(item);
    }

    /** Back closes an open sheet. */
    @Override
    public void onBackPressed() {
        ViewGroup content = findViewById(android.R.id.content);
        // Only the topmost child is checked; with no children, getChildAt(-1) returns null and
        // back goes to the activity.
        View top = content.getChildAt(content.getChildCount() - 1);
        if (top instanceof WidgetsBottomSheet) {
            ((WidgetsBottomSheet) top).close(true);
        } else {
            super.onBackPressed();
        }
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    /** The home opens the edit sheet straight from a long press, with no popup of the icon to hide. */
    public static void hideIconsPopup() {
    }

    /** Lets the user pick a picture as the item's icon; the view shows it once picked. */
    public void startEdit(ImageView icon, ItemInfo item, ComponentName component) {
        // Both are kept because the picked picture arrives later, in onActivityResult.
        mEditIcon = icon;
        mEditItem = item;
        // Any image type the picker offers is accepted; the result is read as a stream, so it need
        // not be a file.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                REQUEST_PICK_ICON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request leaves the item's icon as it was.
        if (requestCode != REQUEST_PICK_ICON || resultCode != RESULT_OK || data == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            BitmapDrawable icon = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
            // decodeStream answers null for data that is not an image; the throw sends that case
            // to the same toast as a failed read.
            if (icon.getBitmap() == null) {
                throw new IOException("not a picture: " + data.getData());
            }
            // State 1 marks a new icon. The null title keeps any custom title already stored, and
            // the cache entry is dropped, so the next load reads the stored PNG.
            LauncherAppState.getInstance(this).getIconCache()
                    .addCustomInfoToDataBase(1, icon, mEditItem, null);
            mEditIcon.setImageDrawable(icon);
        } catch (IOException e) {
            Toast.makeText(this, R.string.edit_icon_not_read, Toast.LENGTH_SHORT).show();
        }
    }

    /** More icons: icon packs in the store. */
    public void onClickMoreIconsButton(View v) {
        // A market: link needs a store app; with none installed, startActivitySafely shows a toast
        // instead.
        startActivitySafely(v, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=icon%20pack&c=apps")), null);
    }

    /**
     * Called by the model once the apps are loaded. Kids mode lists only its chosen apps; otherwise
     * hidden apps are left out, unless Lock & hide opens them by finger.
     */
    void bindAllApplications() {
        SharedPreferences prefs = Utilities.getPrefs(this);
        boolean kidsMode = prefs.getBoolean(KIDS_MODE, false);
        // Holds components in flattenToString form, matched below against each app's component.
        Set<String> kidsApps = prefs.getStringSet("pref_kids_mode_app_set", Collections.<String>emptySet());
        // With finger access on, every app is listed, because hidden ones open through the finger
        // sheet; otherwise StringSetAppFilter decides.
        AppFilter filter = LockUtils.Companion.isFingerprintTouchIdForAccessEnable(this)
                ? new AppFilter() : new StringSetAppFilter();
        mApps.clear();
        // The copy runs under the list's lock, so a writer that locks it too can't change it
        // mid-loop.
        synchronized (AllAppsList.data) {
            for (AppInfo app : AllAppsList.data) {
                // Kids mode ignores the filter: with the set holding only "pkg/pkg.Main", just
                // that activity is shown, even if it is hidden.
                if (kidsMode ? kidsApps.contains(app.componentName.flattenToString())
                        : filter.shouldShowApp(app.componentName, this)) {
                    mApps.add(app);
                }
            }
        }
        // Notified only after the refill, so the grid redraws from the complete new list.
        mAppsAdapter.notifyDataSetChanged();
    }

    /** Starts the item's activity; says so when it can't be started. */
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        try {
            // Starts a copy with NEW_TASK added, which leaves the caller's intent unchanged; the
            // view and item are not used.
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
