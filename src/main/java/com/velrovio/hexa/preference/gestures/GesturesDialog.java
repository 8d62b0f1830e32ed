/*
 * Shows a dialog with two ViewPager pages, actions at page 0 and apps at page 1, whose Done button
 * reports the checked item to a DataListener. The fragment tag carries the preference key and the
 * current value joined by buildTagData. When the pager adapter reports an update, the tag is
 * split: the key is kept for the callback and the value is passed on as the initial selection.
 * onCreateDialog places and sizes the window with fixed pixel margins, and onCreateView wires the
 * buttons and resolves the tab colors. onViewCreated then builds the pager and the header, which
 * needs those colors. The listener is cleared after its first callback, so Done and Cancel reach
 * it at most once.
 */
package com.velrovio.hexa.preference.gestures;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrovio.hexa.R;

public class GesturesDialog extends DialogFragment {

  /**
   * Every item is followed by the separator, including the last one, so ("k", "v") becomes "k",
   * separator, "v", separator. A null item is appended as the text "null", and a null array gives
   * "".
   */
  public static String buildTagData(String... items) {
    StringBuilder sb = new StringBuilder();
    if (items != null) {
      for (String item : items) {
        sb.append(item);
        sb.append(DATA_SEPARATOR);
      }
    }
    return sb.toString();
  }

  /**
   * split treats the separator as a regular expression and drops trailing empty strings, so
   * buildTagData("k", "v") comes back as {"k", "v"}. Both null and "" give a single empty element.
   */
  public static String[] parseTagData(String input) {
    if (input == null)
      input = "";
    return input.split(DATA_SEPARATOR);
  }

  private static final String DATA_SEPARATOR = "SEP@RAT0R";

  private ViewPager mVpContent;
  private GesturesViewPagerAdapter gesturesViewPagerAdapter;

  private TextView mTvActions, mTvApps, mTvCancel, mTvDone;
  private View mTvActionsTab, mTvAppsTab;

  private Typeface typeFaceBold;
  private Typeface typeFaceRegular;
  private String key;
  private DataListener dataListener;

  int colorTabUnselected;
  int colorTabSelected;

  int colorCaptionUnselected;
  int colorCaptionSelected;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimBottomPushWindow;
    View v = inflater.inflate(R.layout.gestures_fragment_main, container);
    mVpContent = v.findViewById(R.id.vp_content);
    mTvActions = v.findViewById(R.id.tvActions);
    mTvApps = v.findViewById(R.id.tvApps);
    mTvActionsTab = v.findViewById(R.id.tvActionsTab);
    mTvAppsTab = v.findViewById(R.id.tvAppsTab);
    mTvCancel = v.findViewById(R.id.tvCancel);
    mTvDone = v.findViewById(R.id.tvDone);

    mTvActions.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mVpContent != null)
          mVpContent.setCurrentItem(0);
      }
    });

    mTvApps.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(mVpContent != null)
          mVpContent.setCurrentItem(1);
      }
    });

    mTvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelClicked();
      }
    });

    mTvDone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(gesturesViewPagerAdapter != null)
          doneClicked(gesturesViewPagerAdapter.getNameAndValueOfCheckedItem());
        else
          cancelClicked();
      }
    });
    initColors();
    return v;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // margins in pixels
    int left = 51;
    int top = 120;
    int right = 51;
    int bottom = 213;
    setMargins(dialog, left, top, right, bottom + getNavigationBarHeight(getActivity()));
    return dialog;
  }

  private void setMargins(Dialog dialog, int left, int top, int right, int bottom) {
    Window window = dialog.getWindow();
    if (window == null) {
      return;
    }

    Context context = dialog.getContext();

    RelativeLayout relativeLayout = new RelativeLayout(context);
    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // The feature must be requested before setContentView, because Android throws if
    // requestFeature is called after content has been added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(relativeLayout);
    // With TOP|LEFT gravity, x and y act as offsets from the top-left corner, so the left and top
    // margins become the window's position.
    window.setGravity(Gravity.TOP | Gravity.LEFT);

    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.x = left;
    layoutParams.y = top;
    window.setAttributes(layoutParams);

    Point dimensions = getDisplayDimensions(context);
    // Example: with a width of 1080, a computed height of 1971 and a 126-pixel navigation bar, the
    // window is 1080-51-51 = 978 wide and 1971-120-(213+126) = 1512 tall.
    window.setLayout(dimensions.x - left - right, dimensions.y - top - bottom);
  }

  /**
   * getMetrics gives the usable area and getRealMetrics the full screen. If they differ by 0 or by
   * exactly the navigation bar height, the status bar height is subtracted; any other difference
   * keeps the usable height as it is. Example: real 2160, usable 2034 and a 126-pixel bar give a
   * difference of 126, so with a 63-pixel status bar the height is 2034-63 = 1971.
   */
  private Point getDisplayDimensions(Context context) {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    display.getMetrics(dm);
    Point size = new Point();
    int w = dm.widthPixels;
    int h = dm.heightPixels;
    DisplayMetrics realMetrics = new DisplayMetrics();
    display.getRealMetrics(realMetrics);
    int realHeight = realMetrics.heightPixels;
    int heightDiff = realHeight - h;
    int statusBarH = getStatusBarHeight(context);
    int navigationBarH = getNavigationBarHeight(context);
    if (heightDiff == 0 || heightDiff == navigationBarH) {
      size.y = h - statusBarH;
    } else {
      size.y = h;
    }
    size.x = w;
    return size;
  }

  public int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    int statusBarHeight = 0;
    // getIdentifier returns 0 when the platform has no such dimen, so the height falls back to 0.
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = resources.getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  private int getNavigationBarHeight(Context context) {
    Resources resources = context.getResources();
    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      return resources.getDimensionPixelSize(resourceId);
    }
    return 0;
  }

  private void cancelClicked() {
    // The listener is dropped after notifying it so it hears at most one outcome. The dialog is
    // dismissed even when no listener is set.
    if(dataListener != null) {
      dataListener.onDataSetCancelled();
      dataListener = null;
    }
    dismiss();
  }

  private void doneClicked(@Nullable Pair<String, String> nameAndValue) {
    // A null pair means nothing is checked, which is treated as a cancel rather than reporting an
    // empty value.
    if(nameAndValue != null) {
      if(dataListener != null) {
        dataListener.onDataSetClicked(key, nameAndValue.first, nameAndValue.second);
        dataListener = null;
      }
      dismiss();
    }
    else {
      cancelClicked();
    }
  }

  private void initColors() {
    typeFaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins-" + "Medium" + ".ttf");
    typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poppins-" + "Light" + ".ttf");
    // One TypedValue is reused; each result is copied into its field before the next
    // resolveAttribute overwrites it.
    TypedValue colorFilter = new TypedValue();
    Resources.Theme theme = getActivity().getTheme();

    theme.resolveAttribute(R.attr.settingsGesturesTabLineUnselected, colorFilter, true);
    colorTabUnselected = colorFilter.data;
    theme.resolveAttribute(R.attr.settingsGesturesTabLineSelected, colorFilter, true);
    colorTabSelected = colorFilter.data;
    theme.resolveAttribute(R.attr.settingsGesturesTabCaptionUnselected, colorFilter, true);
    colorCaptionUnselected = colorFilter.data;
    theme.resolveAttribute(R.attr.settingsGesturesTabCaptionSelected, colorFilter, true);
    colorCaptionSelected = colorFilter.data;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This runs after onCreateView, so mVpContent and the colors from initColors already exist
    // when setHeader(0) styles the tabs.
    initListener();
    getDialog().setCanceledOnTouchOutside(true);
  }

  private void initListener() {

    gesturesViewPagerAdapter = new GesturesViewPagerAdapter(getChildFragmentManager(), new GesturesViewPagerAdapter.UpdateCallback() {
      @Override
      public void onUpdateFinished() {
        // The first tag element becomes the key and the second, if present, the initial value. A
        // tag holding only a key leaves the current selection alone, and a null or empty tag makes
        // the key "".
        String[] tagDataParts = parseTagData(getTag());
        if(tagDataParts.length > 0) {
          key = tagDataParts[0];
          if (tagDataParts.length > 1)
            setValue(tagDataParts[1]);
        }
      }
    });

    mVpContent.setAdapter(gesturesViewPagerAdapter);

    mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        setHeader(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    // The pager starts on page 0, so the header is styled for the actions tab here. Later changes
    // come only from onPageSelected.
    setHeader(0);
  }

  private void setHeader(int position) {
    // Any position other than 0 styles the apps tab as selected.
    if (position == 0) {
      mTvActions.setTextColor(colorCaptionSelected);
      mTvActions.setTypeface(typeFaceBold);
      mTvActionsTab.setBackgroundColor(colorTabSelected);
      mTvApps.setTextColor(colorCaptionUnselected);
      mTvApps.setTypeface(typeFaceRegular);
      mTvAppsTab.setBackgroundColor(colorTabUnselected);
    } else {
      mTvActions.setTextColor(colorCaptionUnselected);
      mTvActions.setTypeface(typeFaceRegular);
      mTvActionsTab.setBackgroundColor(colorTabUnselected);
      mTvApps.setTextColor(colorCaptionSelected);
      mTvApps.setTypeface(typeFaceBold);
      mTvAppsTab.setBackgroundColor(colorTabSelected);
    }
  }

  @Override
  public void onDestroyView() {
    if (getActivity() != null) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    // The listener is dropped so no callback reaches it once the view is gone.
    dataListener = null;
    super.onDestroyView();
  }

  public interface DataListener {
    void onDataSetCancelled();
    void onDataSetClicked(@Nullable String key, String friendlyName, String value);
  }

  public void setValue(@Nullable String code) {
    // Before initListener creates the pager adapter, this call does nothing. The tag path calls it
    // from the adapter's own callback, when the adapter exists.
    if(gesturesViewPagerAdapter != null) {
      gesturesViewPagerAdapter.setInitialValue(code);
    }
  }

  public void setDataListener(DataListener dataListener) {
    this.dataListener = dataListener;
  }
}
