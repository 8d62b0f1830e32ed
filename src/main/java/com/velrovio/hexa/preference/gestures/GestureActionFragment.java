/*
 * Shows a list of actions built from three parallel resource arrays (names, numeric codes and
 * display positions) and keeps at most one of them checked. onCreateView builds the items and then
 * the adapter. A value passed to setInitialValue is held until onResume and then matched against
 * the item codes. Tapping a row checks it, clears any other row and notifies the attached
 * ClickListener. getNameAndValue reports the checked item's name and code as text, or null when
 * nothing is checked.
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

import com.velrovio.hexa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GestureActionFragment extends GestureSettableFragment {

  private static final String TAG = GestureActionFragment.class.getSimpleName();

  private GestureSettableFragment.ClickListener clickListener;
  private RecyclerView mRecycleView;
  private ArrayList<String> mData;
  private ArrayList<Integer> mDataPositions;
  private ArrayList<Integer> mDataCodes;
  private ArrayList<ActionItem> mActionItems;

  private MyAdapter myAdapter;
  private String initialValue = null;

  public static GestureActionFragment newInstance() {
    return new GestureActionFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRecycleView = new RecyclerView(getActivity());
    // initData must run before initView, because initView hands mActionItems to the adapter.
    initData();
    initView();
    return mRecycleView;
  }

  private void initView() {
    myAdapter = new MyAdapter(getActivity(), mActionItems);
    mRecycleView.setClickable(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    mRecycleView.setLayoutManager(linearLayoutManager);
    mRecycleView.setAdapter(myAdapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The value is applied here rather than in setInitialValue because the adapter only exists
    // after onCreateView. Clearing it afterwards stops each later resume from re-applying it over
    // whatever the user has picked since.
    if (initialValue != null) {
      setAction(initialValue);
      initialValue = null;
    }
  }

  private void initData() {
    mData = new ArrayList<>();
    String[] tempData = getActivity().getResources().getStringArray(R.array.action_names);
    for (int i = 0; i < tempData.length; i++) {
      mData.add(tempData[i]);
    }
    mDataCodes = new ArrayList<>();
    int[] tempDataCodes = getActivity().getResources().getIntArray(R.array.action_values_code);
    for (int i = 0; i < tempDataCodes.length; i++) {
      mDataCodes.add(tempDataCodes[i]);
    }
    mDataPositions = new ArrayList<>();
    int[] tempDataPositions = getActivity().getResources().getIntArray(R.array.action_values_position);
    for (int i = 0; i < tempDataPositions.length; i++) {
      mDataPositions.add(tempDataPositions[i]);
    }
    // The arrays are paired by index and cut to the shortest one. With 10 names, 10 codes and 9
    // positions, only the first 9 entries become items and the tenth name and code are dropped.
    int minSize = Math.min(mData.size(), mDataCodes.size());
    minSize = Math.min(minSize, mDataPositions.size());
    mActionItems = new ArrayList<>();
    for (int i = 0; i < minSize; i++)
      mActionItems.add(new ActionItem(mData.get(i), mDataCodes.get(i), mDataPositions.get(i)));
    // Position sets only the on-screen order. Lookups go by code, so this reordering does not
    // affect them.
    Collections.sort(mActionItems, new Comparator<ActionItem>() {
      @Override
      public int compare(ActionItem lhs, ActionItem rhs) {
        return lhs.position - rhs.position;
      }
    });
  }

  @Override
  void setInitialValue(@Nullable String initialValue) {
    this.initialValue = initialValue;
  }

  @Override
  void resetValue() {
    // A null code leaves setAction with -1, so unless some item's code is -1, every row is
    // unchecked and the click listener is not called.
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

  private void setAction(@Nullable String actionCode) {
    // -1 is the result whenever the text is null, empty, longer than two characters or not a
    // number. For example, "7" and "12" parse, while "123" and "ab" both end as -1.
    int code = -1;
    if(actionCode != null && !actionCode.isEmpty() && actionCode.length() <= 2) {
      // A NumberFormatException here only leaves code at -1; it never reaches the caller.
      try {
        code = Integer.parseInt(actionCode);
      } catch (Exception e) {}
    }
    if (myAdapter != null)
      myAdapter.setCheckedItemByCode(code);
  }

  /**
   * Holds one row: display name, the numeric code reported as the value, sort position, and
   * whether it is the selected row. Only checked changes after construction.
   */
  static class ActionItem {
    String name;
    int position;
    Integer code;
    boolean checked;
    ActionItem(String name, Integer code, int position) {
      this.name = name;
      this.code = code;
      this.position = position;
    }

    @Override
    public String toString() {
      return "ActionItem{" +
        "name='" + name + '\'' +
        ", code=" + code +
            ", position=" + position +
        ", checked=" + checked +
        '}';
    }
  }

  static class MyViewHolder extends RecyclerView.ViewHolder {
    CheckedTextView tv;

    public MyViewHolder(View view) {
      super(view);
      tv = view.findViewById(R.id.item_title);
    }
  }

  /**
   * An inner class, so clicks can reach the fragment's clickListener. items is the same list
   * object as mActionItems, so the check state lives in the ActionItem objects and survives view
   * recycling.
   */
  class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private Context mContext;
    private List<ActionItem> items;
    private LayoutInflater inflater;

    public MyAdapter(Context mContext, List<ActionItem> items) {
      this.mContext = mContext;
      this.items = items;
      inflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      final View view = inflater.inflate(R.layout.list_item_gesture_action, parent, false);
      final MyViewHolder viewHolder = new MyViewHolder(view);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position is read at click time because the holder may have been rebound since
          // creation. If the holder has no adapter position, RecyclerView reports -1, which
          // unchecks every row.
          int position = viewHolder.getAdapterPosition();
          setChecked(position, true);
        }
      });
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
      ActionItem current = items.get(position);
      holder.tv.setText(current.name);
      holder.tv.setChecked(current.checked);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    /**
     * Keeps a single selection in one pass: the target row is checked, every other checked row is
     * cleared, and only rows whose state actually changed are rebound. Any position outside the
     * list, such as -1, clears all rows.
     */
    private void setChecked(int position, boolean performClickListener) {
      for (int i = 0; i < items.size(); i++) {
        if (i == position) {
          if(!items.get(i).checked) {
            items.get(i).checked = true;
            notifyItemChanged(i);
          }
        } else if (items.get(i).checked) {
          items.get(i).checked = false;
          notifyItemChanged(i);
        }
      }
      if(performClickListener && clickListener != null)
        clickListener.onItemClick();
    }

    private int findPositionByCode(int code) {
      for(int i = 0; i < items.size(); i++) {
        // The Integer code is unboxed for the comparison. With duplicate codes, the first row in
        // sorted order wins.
        if(items.get(i).code == code)
          return i;
      }
      return -1;
    }

    void setCheckedItemByCode(int code) {
      int pos = findPositionByCode(code);
      setChecked(pos, false);
    }

    private int findCheckedItemPosition() {
      for(int i = 0; i < items.size(); i++) {
        if(items.get(i).checked)
          return i;
      }
      return -1;
    }

    Pair<String, String> getCheckedItemNameAndValue() {
      int pos = findCheckedItemPosition();
      // The value is the code as decimal text, so code 5 yields (name, "5"), which is the same
      // form setAction parses back.
      if(pos != -1)
        return new Pair<>(items.get(pos).name, items.get(pos).code.toString());
      return null;
    }
  }
}
