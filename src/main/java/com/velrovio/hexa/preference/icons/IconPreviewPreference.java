/*
 * Preference that draws a mock screen of app icons over the current wallpaper inside a preference
 * list. onCreateView inflates the preview layout and keeps its icon row and background image. Each
 * onBindView fills the row's BubbleTextViewForPreview children with the first apps in
 * AllAppsList.data and remembers them. resetPreview, called by the settings fragment after
 * apply(), makes each remembered icon drop its settings and rebind its app.
 */
package com.velrovio.hexa.preference.icons;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextViewForPreview;
import com.velrovio.hexa.R;

import java.util.ArrayList;

public class IconPreviewPreference extends Preference {

    private boolean haveChangedSettings = false;
    private ImageView previewContainer;
    private Context mContext;
    private LinearLayout previewIconslayout;
    /**
     * The icons of this preference's last bind; resetPreview walks them.
     */
    private ArrayList<BubbleTextViewForPreview> previewBubbleTextList = new ArrayList<>();

    /**
     * mContext is kept for the inflater and WallpaperManager lookups.
     */
    public IconPreviewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public IconPreviewPreference(Context context) {
        this(context, null);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // The view is built here and bound in onBindView, so previewIconslayout and
        // previewContainer are set only after this runs.
        view = li.inflate(R.layout.activity_icon_layout_preview, null);

        previewIconslayout = view.findViewById(R.id.preview_icons);
        previewContainer = view.findViewById(R.id.preview_backgroud);
        return view;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        initViews();
    }

    private void initViews() {
        // Cleared first because onBindView can run many times, and without this the same icon
        // would be reset more than once.
        previewBubbleTextList.clear();
        for (int i = 0; i < previewIconslayout.getChildCount(); i++) {
            // Every child of preview_icons must be a BubbleTextViewForPreview, or this cast fails.
            BubbleTextViewForPreview btv = (BubbleTextViewForPreview) previewIconslayout
                    .getChildAt(i);
            // Slots past the last app stay empty.
            if (AllAppsList.data.size() <= i) {
                // With six slots and four apps, i reaches 4 here, so slots 0 to 3 are filled.
                break;
            }
            btv.applyFromApplicationInfo(AllAppsList.data.get(i));
            previewBubbleTextList.add(btv);
        }
        setCurrentWallpaper();
    }

    private void setCurrentWallpaper() {
        try {
            WallpaperManager wpmgr = WallpaperManager.getInstance(mContext);
            Drawable bg = wpmgr.getDrawable();
            previewContainer.setImageDrawable(bg);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
            e.printStackTrace();
        }
    }

    public void resetPreview() {
        for (BubbleTextViewForPreview btv : previewBubbleTextList) {
            // Only views whose tag is an AppInfo are rebound, and the tag supplies the app to
            // apply again after resetSettings.
            if (btv.getTag() instanceof AppInfo) {
                btv.resetSettings();
                btv.applyFromApplicationInfo((AppInfo) btv.getTag());
            }
        }
        // Records that the preview has been refreshed at least once.
        haveChangedSettings = true;
    }

}
