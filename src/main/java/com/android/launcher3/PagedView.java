package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Pages side by side, one page wide each, of which one is shown. */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    protected final Rect mInsets = new Rect();
    protected int mCurrentPage;
    /** The page that a snap goes to, -1 when none is under way. */
    protected int mNextPage = -1;
    protected boolean mFirstLayout = true;
    protected View mPageIndicator;
    protected View.OnLongClickListener mLongClickListener;
    protected float mMinScale = 1f;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Finds the page indicator among the parent's views. */
    public void initParentViews(View parent) {
        mPageIndicator = parent.findViewById(R.id.page_indicator);
    }

    protected abstract String getPageIndicatorDescription();

    protected abstract String getCurrentPageDescription();

    protected boolean isPagedViewCircledScroll() {
        return false;
    }

    /** Lets the pages in getFreeScrollPageRange be scrolled to; the current page moves into it. */
    public boolean enableFreeScroll() {
        int[] range = new int[2];
        getFreeScrollPageRange(range);
        setCurrentPage(Math.max(range[0], Math.min(mCurrentPage, range[1])));
        return true;
    }

    protected void getFreeScrollPageRange(int[] range) {
        range[0] = 0;
        range[1] = Math.max(0, getChildCount() - 1);
    }

    /** A tap that no page took. */
    protected void onUnhandledTap(MotionEvent ev) {
    }

    public void onStartReordering() {
    }

    public void onEndReordering() {
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
        super.setOnLongClickListener(listener);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getNextPage() {
        return mNextPage != -1 ? mNextPage : mCurrentPage;
    }

    /** The pages fill the view, so the viewport starts at its left edge. */
    public int getViewportOffsetX() {
        return 0;
    }

    public void setCurrentPage(int currentPage) {
        int count = getChildCount();
        if (isPagedViewCircledScroll() && count > 0) {
            currentPage = (currentPage + count) % count;
        }
        mCurrentPage = Math.max(0, Math.min(currentPage, count - 1));
        mNextPage = -1;
        scrollTo(mCurrentPage * getMeasuredWidth(), 0);
        setContentDescription(getCurrentPageDescription());
        if (mPageIndicator != null) {
            mPageIndicator.setContentDescription(getPageIndicatorDescription());
        }
    }

    /** Moves to the page; the move is made at once, whatever the duration, and ends there. */
    protected void snapToPage(int whichPage, int duration) {
        mNextPage = whichPage;
        setCurrentPage(whichPage);
        onPageEndMoving();
    }

    /** Called when a move to a page has ended. */
    protected void onPageEndMoving() {
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        requestLayout();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        mFirstLayout = false;
        scrollTo(mCurrentPage * width, 0);
    }
}
