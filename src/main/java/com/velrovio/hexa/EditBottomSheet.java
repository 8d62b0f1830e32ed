/*
 * Shows a bottom sheet for editing one launcher item's label and icon, and for choosing whether it
 * is hidden. populateAndShow stores the item and resolves its launcher activity. It then wires a
 * listener on each control, and those listeners write to the label, icon and hidden-app
 * preferences and to the icon cache. They also raise the updatemodel flag. handleClose reads the
 * flags afterwards: save pushes the item to IconsHandler, updatemodel schedules a model reload,
 * and needrestart schedules a launcher restart, the last two after 500 ms. The calendar helpers at
 * the end rely on mIconsHandler and mPackage, which populateAndShow sets.
 */
package com.velrovio.hexa;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.IconsHandler;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.widget.WidgetsBottomSheet;
import com.google.android.apps.nexuslauncher.clock.DynamicClock;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class EditBottomSheet extends WidgetsBottomSheet {

    /**
     * The item being edited, set first in populateAndShow; the label watcher rewrites its title
     * and handleClose passes it to IconsHandler.
     */
    ItemInfo mItemInfo;
    /**
     * Package of the item's target component, taken from getTargetComponent rather than from the
     * AppInfo/ShortcutInfo component; isCalendar compares against it.
     */
    String mPackage;
    Runnable runnable;
    Drawable drawabletosave;
    /**
     * Flags read only by handleClose; every control listener sets updatemodel, so any edit
     * triggers a model reload when the sheet closes.
     */
    boolean save = false;
    boolean updatemodel = false;
    boolean needrestart = false;
    boolean hascustomicon = false;
    boolean hascustomlabel = false;

    Drawable customicon;
    /**
     * First argument to addCustomInfoToDataBase: the icon reset writes 3, icon generation writes
     * 1, and the label watcher passes 2 directly.
     */
    Integer customiconstate = 3;
    PackageManager mPackageManager;
    private Launcher mLauncher;
    private IconsHandler mIconsHandler;

    public EditBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The launcher is looked up from the constructor's context, so the sheet must be inflated
        // with a Launcher context.
        mLauncher = Launcher.getLauncher(context);
    }

    /**
     * Empty on purpose in effect: this sheet binds no widgets, only the edit controls set up in
     * populateAndShow.
     */
    @Override
    protected void onWidgetsBound() {
    }

    public static final String GOOGLE_CALENDAR = "com.google.android.calendar";
    public static final String GOOGLE_CLOCK = "com.google.android.deskclock";

    @Override
    protected void handleClose(boolean animate) {
    super.handleClose(animate);

    if (save) {
        IconsHandler.updatePackage(getContext(), mItemInfo);

    }

    if (updatemodel) {
        // new Handler() binds to the calling thread's looper; the 500 ms delay lets the close run
        // before the model reload starts.
        new Handler().postDelayed(new Runnable() {
            @Override
                public void run() {
                    LauncherAppState app = LauncherAppState.getInstanceNoCreate();
                    // For anything other than an AppInfo, the workspace's needRestCurrentPage is
                    // cleared before the reload.
                    if (!(mItemInfo instanceof AppInfo)) mLauncher.getWorkspace().needRestCurrentPage = false;
                    // getInstanceNoCreate can return null when the app state was never created;
                    // the reload is then skipped.
                    if (app != null)
                        app.getModel().forceReload();
                }

        }, 500);
    }

    if (needrestart) {
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utilities.restartLauncher(getContext());
                }

        }, 500);
    }

    // Runs whatever the flags are, so the icons popup is always hidden on close.
    Launcher.hideIconsPopup();
    }

    @Override
    public void populateAndShow(final ItemInfo item) {
        // Stored before the superclass call so that mItemInfo is set for every listener below and
        // for handleClose.
        mItemInfo = item;
        super.populateAndShow(item);
        String title = getContext().getString(R.string.edit_app);
        ((TextView) findViewById(R.id.title)).setText(title);

        final Context context = getContext();
        Typeface googleSans = Typeface.createFromAsset(getContext().getAssets(), "fonts/GoogleSans-Regular.ttf");

        mPackageManager = context.getPackageManager();
        // Only AppInfo and ShortcutInfo yield a component; any other item type leaves it null.
        final ComponentName component;
        if (item instanceof AppInfo) {
            component = ((AppInfo) item).componentName;
        } else if (item instanceof ShortcutInfo) {
            component = ((ShortcutInfo) item).intent.getComponent();
        } else {
            component = null;
        }
        mPackage = mItemInfo.getTargetComponent().getPackageName();

        // The result is discarded; only the call itself is made here.
        DynamicClock.isComponentClock(component, false);

        final LauncherActivityInfo info = LauncherAppsCompat.getInstance(context)
            .resolveActivity(item.getIntent(), item.user);

        final IconCache iconCache = LauncherAppState.getInstance(getContext())
            .getIconCache();
        mIconsHandler = IconCache.getIconsHandler(context);

        // When the intent resolves to no activity, setup stops here: no listeners are attached,
        // the flags stay false, and closing only hides the popup.
        if (info == null) {
            return;
        }

        // The icon as IconsHandler currently applies it, which may be a custom icon rather than
        // the app's own.
        Bitmap icon = mIconsHandler.getAppliedIconBitmap(context, iconCache, info, item);

        final ImageView image = findViewById(R.id.package_icon);
        image.setImageBitmap(icon);
        final TextView packageText = findViewById(R.id.packageNameText);
        packageText.setText(mPackage);
        packageText.setTypeface(googleSans);
        // Tapping the icon opens the launcher's icon editor for this item; updatemodel ensures the
        // change is reloaded on close.
        image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View image) {
                    ComponentName componentName = null;
                    if (item instanceof AppInfo) {
                        componentName = ((AppInfo) item).componentName;
                    } else if (item instanceof ShortcutInfo) {
                        componentName = ((ShortcutInfo) item).intent.getComponent();
                    }
                    if (componentName != null) {
                        mLauncher.startEdit((ImageView) image, item, componentName);
                        updatemodel = true;
                    }
                }

        });

        final EditText editText = findViewById(R.id.editText);
        // Label precedence: a user-saved label, else the icon cache title, else the activity
        // label.
        final SharedPreferences prefslabels = Utilities.getUserLablesPrefs(mLauncher);
        final String userlabelkey = item.getTargetComponent().flattenToString();
        if (prefslabels.contains(userlabelkey)) {
            String prefslabel = prefslabels.getString(userlabelkey, "label");
            // "label" is also the getString default, so a stored value equal to it leaves the
            // field at its layout text.
            if (!prefslabel.equals("label")) {
                editText.setText(prefslabel);
            }
        } else {
            if (iconCache.getCacheEntry(info) != null) {
                editText.setText(iconCache.getCacheEntry(info).title);
            } else {
                CharSequence label = info.getLabel();
                editText.setText(label);
            }

        }

        editText.setTypeface(googleSans);
        // The watcher is added after the initial setText, so filling the field does not count as
        // an edit; every later change, including the reset button's setText, does.
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The item title is trimmed but the preference keeps the raw text: typing " Mail "
                // sets title "Mail" and stores " Mail ".
                mItemInfo.title = editText.getText().toString().trim();
                // State 2 records a custom label, with no drawable and the current text.
                iconCache.addCustomInfoToDataBase(2, null, item, editText.getText());
                SharedPreferences.Editor editor = Utilities.getUserLablesPrefs(context).edit();
                editor.putString(userlabelkey, editText.getText().toString());
                editor.apply();
                updatemodel = true;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.icon_creation);
        anim.setRepeatCount(0);
        final Button resetname = findViewById(R.id.reset_name_button);
        resetname.setTypeface(googleSans);
        resetname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    try {
                        String label;
                        // Prefers the activity label; otherwise it asks the package manager for
                        // the application label. Any exception there, such as a missing package,
                        // is printed and the field is left unchanged.
                        if (info.getLabel() != null) {
                            label = info.getLabel().toString();
                        } else {
                            label = mPackageManager.getApplicationLabel(mPackageManager
                                    .getApplicationInfo(component.getPackageName(), PackageManager.GET_META_DATA)).toString();
                        }
                        editText.setText(label);
                        editText.startAnimation(anim);
                         
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // This removal must follow setText, because setText fired afterTextChanged,
                    // which just re-saved the label under userlabelkey; the synchronous commit
                    // leaves no custom label behind.
                    SharedPreferences prefslabels = Utilities.getUserLablesPrefs(mLauncher);
                    if (prefslabels.contains(userlabelkey)) {
                        SharedPreferences.Editor editor = prefslabels.edit();
                        editor.remove(userlabelkey);
                        editor.commit();
                    }
                }

        });

        final Button resetic = findViewById(R.id.reset_icon_button);
        resetic.setTypeface(googleSans);
        final Button newic = findViewById(R.id.generate_new_icon_button);
        newic.setTypeface(googleSans);
        resetic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // Reset writes state 3, the same value customiconstate starts with: the cache
                    // drops the custom entry, and the sheet shows the reset drawable.
                    customiconstate = 3;
                    // The reset drawable goes both to the cache (state 3) and to the preview, so
                    // the sheet shows what was stored.
                    drawabletosave = mIconsHandler.getResetIconDrawable(context, iconCache, info, item);
                    iconCache.addCustomInfoToDataBase(customiconstate, drawabletosave, mItemInfo, null);
                    image.setImageDrawable(drawabletosave);
                    updatemodel = true;
                }

        });

        final Switch hidden = findViewById(R.id.hidden);
        final SharedPreferences prefs = Utilities.getPrefs(context);
        Set<String> hiddenApps = prefs.getStringSet("hidden-app-set", new HashSet<String>());
        // A separate copy is edited, because the set returned by getStringSet must not be changed
        // in place.
        final Set<String> selections = new HashSet<>();
        if (hiddenApps != null && !hiddenApps.isEmpty()) {
            selections.addAll(hiddenApps);
        }
        // Hidden apps are keyed by the flattened component name, the same string the switch
        // listener adds or removes.
        if (hiddenApps.contains(component.flattenToString())) {
            hidden.setChecked(true);
        }
        
        hidden.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View button) {
                    // isChecked already reflects the toggle by the time the click fires; the whole
                    // selection set is then written back.
                    if (hidden.isChecked()) {
                        selections.add(component.flattenToString());
                    } else {
                        selections.remove(component.flattenToString());
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("hidden-app-set", selections);
                    editor.apply();
                    updatemodel = true;
                }

        });

        // The surrounding row forwards clicks to the switch, so tapping anywhere on it toggles
        // hiding and runs the listener above.
        findViewById(R.id.hidden_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidden.performClick();
                }

        });

        findViewById(R.id.moreicons_view).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View button) {
                    mLauncher.onClickMoreIconsButton(button);
                    // The sheet closes as soon as the more-icons screen is requested.
                    close(true);
                }

        });

        final SharedPreferences prefsicon = Utilities.getUserIconPrefs(context);
        if (prefsicon.contains(mPackage)) {
            prefsicon.getString(mPackage, "icon").equals("icon");
        }

        final View colorBox = findViewById(R.id.color_box);
        // mutate() gives this view its own drawable state, so tinting it does not recolor other
        // users of the same background resource.
        Drawable background = colorBox.getBackground().mutate();
        int color = Utilities.getPrefs(context).getInt("pref_icon_background_color", Color.WHITE);
        background.setTint(color);
        colorBox.setBackground(background);

        final SeekBar colorSeekBar = findViewById(R.id.brightness_seekbar);
        final TextView colorSeekBarText = findViewById(R.id.brightness_seekbar_text);
        // Progress 0..180 maps to brightness 70..250 by adding 70; the stored default 200 becomes
        // progress 130 and is shown as "200".
        colorSeekBar.setMax(180);
        int brightness = Utilities.getPrefs(context).getInt("pref_random_color_brightness", 200) - 70;
        colorSeekBar.setProgress(brightness);
        int progress = colorSeekBar.getProgress() + 70;
        colorSeekBarText.setText(String.valueOf(progress));
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    colorSeekBarText.setText(String.valueOf(progress + 70));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

        });

        final Switch useiconpack = findViewById(R.id.iconpack_icons);
        useiconpack.setChecked(true);

        final Switch adaptive = findViewById(R.id.adaptive);
        adaptive.setChecked(false);

        final Switch extractColor = findViewById(R.id.extract_icon_color);
        // The color switches start off and disabled; only the adaptive switch enables them.
        extractColor.setChecked(false);
        extractColor.setEnabled(false);

        final Switch randomColor = findViewById(R.id.random_color);
        randomColor.setChecked(false);
        randomColor.setEnabled(false);

        // The seekbar follows the random-color switch's enabled state, so it starts disabled.
        colorSeekBar.setEnabled(randomColor.isEnabled());

        // Before Oreo the adaptive and color rows are hidden; adaptive stays unchecked, so
        // generated icons are never adaptive there.
        if (!Utilities.ATLEAST_OREO) {
        findViewById(R.id.adaptive_view).setVisibility(View.GONE);
        findViewById(R.id.color_view).setVisibility(View.GONE);
        findViewById(R.id.random_view).setVisibility(View.GONE);
        findViewById(R.id.random_view_seekbar).setVisibility(View.GONE);
        findViewById(R.id.seekbar_divider).setVisibility(View.GONE);

        } 

        adaptive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {

                    // Enabling toggles availability only and never unchecks: a switch checked
                    // earlier keeps its state while disabled and is still read by the generate
                    // button.
                    if (adaptive.isChecked()) {
                        extractColor.setEnabled(true);
                        randomColor.setEnabled(true);
                        colorSeekBar.setEnabled(true);
                    } else {
                        extractColor.setEnabled(false);
                        randomColor.setEnabled(false);
                        colorSeekBar.setEnabled(false);
                    }
                }

        });

        newic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    customiconstate = 1;

                    // Each option is read at click time, so the current switch states decide the
                    // result; the brightness is progress plus 70, for example 130 → 200.
                    boolean mIconpack = useiconpack.isChecked();
                    boolean mAdaptive = adaptive.isChecked();
                    boolean mExtractColor = extractColor.isChecked();
                    boolean mRandomColor = randomColor.isChecked();
                    int mBrightness = colorSeekBar.getProgress() + 70;
                    drawabletosave = mIconsHandler.getNewIconDrawable(context, info, item, mIconpack, mAdaptive, mExtractColor, mRandomColor, mBrightness);

                    iconCache.addCustomInfoToDataBase(customiconstate, drawabletosave, mItemInfo, null);

                    // The generated icon is also kept as a Base64 PNG under the flattened target
                    // component.
                    Bitmap iconBitmap = LauncherIcons.DrawableToBitmap(drawabletosave);
                    SharedPreferences prefs = Utilities.getUserIconPrefs(button.getContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(mItemInfo.getTargetComponent().flattenToString(), encodeTobase64(iconBitmap));
                    editor.apply();

                    image.setImageDrawable(drawabletosave);
                    updatemodel = true;
                }

        });

    }

    /**
     * Encodes a bitmap as Base64 PNG text. PNG is lossless, so the quality value 100 has no
     * effect, and Base64.DEFAULT inserts line breaks into the output.
     */
    public String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private int getDayOfMonth() {
        // Converted to a 0-based array index: on the 15th this returns 14.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1; // Calendar.DAY_OF_MONTH is 1 based
    }

    /**
     * Get the corresponding resource ID for the day of the month.
     */
    private int getDayResId(final Bundle metadata, final Resources resources) {
        // Returns -1 when there is no metadata or no array id, 0 when the array is missing or has
        // no entry for today, and otherwise the day's drawable id.
        if (metadata != null) {
            int arrayId = metadata.getInt("com.google.android.calendar.dynamic_icons_nexus_round", 0);
            if (arrayId != 0) {
                try {
                    final TypedArray typedArray = resources.obtainTypedArray(arrayId);
                    int resId = typedArray.getResourceId(getDayOfMonth(), 0);
                    // The TypedArray is recycled after the single lookup, because it must be
                    // returned before the id is used.
                    typedArray.recycle();
                    return resId;
                } catch (Resources.NotFoundException e) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private boolean isGoogleCalendar(String packageName) {
        return GOOGLE_CALENDAR.equals(packageName);
    }

    /**
     * True for the Google Calendar package; otherwise, when a non-default icon pack is active, its
     * calendar keys are scanned.
     */
    private boolean isCalendar(String packageName) {
        if (isGoogleCalendar(packageName)) return true;

        if (!mIconsHandler.isDefaultIconPack()) {
            for (String key : mIconsHandler.packCalendars.keySet()) {
                // Keys of the form "ComponentInfo{...}"
                if (key.startsWith("ComponentInfo")) {
                   if (key.length()>=15) {
                       // "ComponentInfo{" is 14 characters, so substring(14, length - 1) strips it
                       // and the closing brace: "ComponentInfo{a/b}" gives "a/b".
                       if (ComponentName.unflattenFromString(key.substring(14, key.length() - 1)) != null) {
                           // Only a key that parses as a component gets here, and the result then
                           // depends on packageName equalling mPackage.
                           if (mPackage.equals(packageName)) {
                                  return true;
                           }
                       }
                   }
                }
            }
        }

        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
