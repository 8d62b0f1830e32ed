/*
 * Supplies the two gesture picker pages to a ViewPager, creating each fragment once on first
 * request and keeping it in mPages for the adapter's life. Fragment adds from one update pass are
 * gathered into one transaction and committed in finishUpdate. finishUpdate also reports once,
 * through UpdateCallback, that both pages exist. Callers should hand over the stored value after
 * that report, because setInitialValue reaches only pages that already exist. They read the choice
 * back with getNameAndValueOfCheckedItem.
 */
package com.velrovio.hexa.preference.gestures;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages of the gesture picker, actions and apps, as framework fragments in the dialog's
 * child fragment manager. A check on one page clears the other, so one item is chosen in all.
 */
public class GesturesViewPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final UpdateCallback mUpdateCallback;
    /**
     * Index 0 is the actions page and index 1 the apps page. An entry stays null until the pager
     * asks for that position.
     */
    private final GestureSettableFragment[] mPages = new GestureSettableFragment[2];
    private FragmentTransaction mTransaction;
    private boolean mUpdateReported;

    public GesturesViewPagerAdapter(FragmentManager fm, UpdateCallback cb) {
        mFragmentManager = fm;
        mUpdateCallback = cb;
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mPages[position] == null) {
            final GestureSettableFragment page = position == 0
                    ? GestureActionFragment.newInstance() : GesturesAppFragment.newInstance();
            // With two pages, 1 - position names the other page: 0 gives 1, and 1 gives 0.
            final int other = 1 - position;
            page.attachClickListener(new GestureSettableFragment.ClickListener() {
                @Override
                public void onItemClick() {
                    // If the other page has not been created yet, there is nothing to clear.
                    if (mPages[other] != null) {
                        mPages[other].resetValue();
                    }
                }
            });
            mPages[position] = page;
            if (mTransaction == null) {
                mTransaction = mFragmentManager.beginTransaction();
            }
            // The tags are gestures_page_0 and gestures_page_1, and each page is added to the
            // pager's own container.
            mTransaction.add(container.getId(), page, "gestures_page_" + position);
        }
        return mPages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The two pages stay for the dialog's life.
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((GestureSettableFragment) object).getView() == view;
    }

    /** Once both pages exist, and before they resume, the dialog hands on its key and value. */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (!mUpdateReported && mPages[0] != null && mPages[1] != null) {
            mUpdateReported = true;
            mUpdateCallback.onUpdateFinished();
        }
        if (mTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the host has saved its
            // state. executePendingTransactions then attaches the pages at once, so their views
            // exist when the pager matches views to pages.
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    public void setInitialValue(@Nullable String value) {
        for (GestureSettableFragment page : mPages) {
            if (page != null) {
                page.setInitialValue(value);
            }
        }
    }

    @Nullable
    public Pair<String, String> getNameAndValueOfCheckedItem() {
        for (GestureSettableFragment page : mPages) {
            // The actions page is asked first, so its checked item wins if both pages report one.
            Pair<String, String> nameAndValue = page == null ? null : page.getNameAndValue();
            if (nameAndValue != null) {
                return nameAndValue;
            }
        }
        return null;
    }

    /** Told once both pages exist. */
    public interface UpdateCallback {
        void onUpdateFinished();
    }
}
