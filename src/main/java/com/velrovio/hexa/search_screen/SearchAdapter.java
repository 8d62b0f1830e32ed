/*
 * Renders each SearchResult in the activity's list as a row with icon, title and an up arrow, and
 * forwards row interactions back to the view interface. A row tap runs a full search with the
 * row's title. The arrow only copies the title into the query field. Data changes come from the
 * activity mutating the shared list and calling notifyDataSetChanged.
 */
package com.velrovio.hexa.search_screen;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

import java.util.ArrayList;

/**
 * Adapter for displaying results of searching.
 */

public class SearchAdapter extends ArrayAdapter<SearchResult> {
    private ArrayList<SearchResult> searchList;
    private ISearchContract.ISearchView iSearchView;

    public SearchAdapter(Context context, ArrayList<SearchResult> searchList, ISearchContract.ISearchView activity) {
        // The resource id 0 is never used for inflation because getView inflates its own row
        // layout. The list passed in is the same instance the activity mutates.
        super(context, 0, searchList);
        this.searchList = searchList;
        this.iSearchView = activity;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        SearchResult result = getItem(pos);

        // Recycled rows are reused, so every field and listener below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_suggestion_row_layout, parent, false);
        }

        final TextView title = convertView.findViewById(R.id.title);
        title.setText(result.title);

        // The text colour is changed only in dark mode; otherwise the colour from the inflated
        // layout stays.
        if (Utilities.isDarkModeOn(getContext())) {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_dark));

        }

        ImageView icon = convertView.findViewById(R.id.icon);
        // An icon value of 0 means no icon was given, and the generic search drawable is shown
        // instead.
        if (result.icon != 0) {
            icon.setImageDrawable(convertView.getContext().getDrawable(result.icon));
        } else {
            icon.setImageDrawable(convertView.getContext().getDrawable(R.drawable.ic_allapps_search));
        }

        ImageView pushBack = convertView.findViewById(R.id.up);
        // Listeners read the title view's current text at click time, so a recycled row acts on
        // the title it is showing now.
        pushBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iSearchView.setQueryFromToSearchView(title.getText().toString());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iSearchView.doSearch(title.getText().toString());
            }
        });
        // Returning false leaves long presses unconsumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        return convertView;
    }
}
