/*
 * Shows the apps in AllAppsList.data, sorted by title, and keeps at most one of them checked. Each
 * app is keyed by its component name flattened to short form. That key is both the value
 * getNameAndValue reports and what an initial value is matched against when onResume applies it.
 * Tapping a row checks it, clears the others and notifies the attached ClickListener. Icons are
 * taken from the launcher's icon cache each time a row is bound.
 */
package com.velrovio.hexa.preference.gestures;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherAppState;
import com.velrovio.hexa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GesturesAppFragment extends GestureSettableFragment {

    private static final String TAG = GesturesAppFragment.class.getSimpleName();
    private GestureSettableFragment.ClickListener clickListener;

    private RecyclerView mRecycleView;
    private List<AppInfoCheckable> mData;
    private MyAdapter myAdapter;
    private String initialValue = null;

    public static GesturesAppFragment newInstance() {
        return new GesturesAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecycleView = new RecyclerView(getActivity());
        // initData must fill mData before initView passes it to the adapter.
        initData();
        initView();
        return mRecycleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The value is deferred to onResume because the adapter is only created in onCreateView.
        // It is cleared after one use so later resumes don't overwrite the user's choice.
        if(initialValue != null) {
            setAction(initialValue);
            initialValue = null;
        }
    }

    private void initView() {
        myAdapter = new MyAdapter(getActivity(), mData);
        mRecycleView.setAdapter(myAdapter);
        mRecycleView.setClickable(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(linearLayoutManager);
    }

    private void initData() {
        mData = new ArrayList<>();
        // The apps are copied into a new list when the view is created, so later changes to
        // AllAppsList.data do not show until the view is rebuilt.
        for (AppInfo ai : AllAppsList.data)
            mData.add(new AppInfoCheckable(ai, ai.componentName.flattenToShortString()));
        Collections.sort(mData, new Comparator<AppInfoCheckable>() {
            @Override
            public int compare(AppInfoCheckable lhs, AppInfoCheckable rhs) {
                // String.compareTo orders by char value and is case-sensitive, so "Zoo" sorts
                // before "alarm".
                return ((String) lhs.appinfo.title).compareTo((String) rhs.appinfo.title);
            }
        });
    }

    @Override
    void setInitialValue(@Nullable String initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    void resetValue() {
        setAction(null);
    }

    @Nullable
    @Override
    Pair<String, String> getNameAndValue() {
        if(myAdapter != null)
            return myAdapter.getCheckedItemNameAndValue();
        return null;
    }

    @Override
    void attachClickListener(GestureSettableFragment.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    void detachClickListener() {
        this.clickListener = null;
    }

    /**
     * A null or empty value matches no row, so every check is cleared without calling the
     * listener.
     */
    private void setAction(@Nullable String shortInfo) {
        if (myAdapter != null)
            myAdapter.setCheckedItemByShortInfo(shortInfo);
    }

    class AppInfoCheckable {
        AppInfo appinfo;
        boolean checked;
        /**
         * Computed once per app in initData; it is both the lookup key and the reported value.
         */
        String shortInfo;

        public AppInfoCheckable(AppInfo appinfo, String shortInfo) {
            this.appinfo = appinfo;
            this.shortInfo = shortInfo;
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        ImageView imageView;
        CheckedTextView tvCheck;

        public MyViewHolder(View view) {
            super(view);
            tv = view.findViewById(R.id.item_title);
            imageView = view.findViewById(R.id.item_icon);
            tvCheck = view.findViewById(R.id.item_check);
        }
    }

    /**
     * mDatas is the same list object as the fragment's mData, so the lookups below that read mData
     * and the binding that reads mDatas see the same items and check flags.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private Context mContext;
        private List<AppInfoCheckable> mDatas;
        private LayoutInflater inflater;

        public MyAdapter(Context mContext, List<AppInfoCheckable> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_gesture_apps, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the holder has no adapter position, RecyclerView returns -1, which clears
                    // every row and still notifies the listener.
                    int position = viewHolder.getAdapterPosition();
                    setChecked(position, true);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            AppInfoCheckable current = mDatas.get(position);
            holder.tv.setText(current.appinfo.title);
            holder.tvCheck.setChecked(current.checked);
            // getTitleAndIcon is called on the item before its iconBitmap is read. When
            // LauncherAppState is null, the ImageView is left untouched.
            LauncherAppState app = LauncherAppState.getInstance(getActivity());
            if (app != null) {
                app.getIconCache().getTitleAndIcon(current.appinfo, false);
                holder.imageView.setImageBitmap(current.appinfo.iconBitmap);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Single selection in one pass: check the target row, clear any other checked row, and
         * rebind only rows that changed. The listener fires only for taps, not when a value is set
         * from code.
         */
        private void setChecked(int position, boolean performClickListener) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (i == position) {
                    if(!mDatas.get(i).checked) {
                        mDatas.get(i).checked = true;
                        notifyItemChanged(i);
                    }
                } else if (mDatas.get(i).checked) {
                    mDatas.get(i).checked = false;
                    notifyItemChanged(i);
                }
            }
            if(performClickListener && clickListener != null)
                clickListener.onItemClick();
        }

        private int findPositionByShortInfo(String shortInfo) {
            if(shortInfo == null || shortInfo.isEmpty())
                return -1;
            for(int i = 0; i < mData.size(); i++) {
                // An exact, case-sensitive match on the flattened component name; the first match
                // in title order wins.
                if(mData.get(i).shortInfo.equals(shortInfo))
                    return i;
            }
            return -1;
        }

        void setCheckedItemByShortInfo(String shortInfo) {
            int pos = findPositionByShortInfo(shortInfo);
            setChecked(pos, false);
        }

        private int findCheckedItemPosition() {
            for(int i = 0; i < mData.size(); i++) {
                if(mData.get(i).checked)
                   return i;
            }
            return -1;
        }

        Pair<String, String> getCheckedItemNameAndValue() {
            int pos = findCheckedItemPosition();
            if(pos != -1)
                return new Pair<>(mData.get(pos).appinfo.title.toString(), mData.get(pos).shortInfo);
            return null;
        }
    }
}
