/*
 * Renders search results as one flat list that mixes section titles and preference rows, choosing
 * the row kind from each item's getType(): 0 for a TitleItem and 1 for a PreferenceItem.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the item at the
 * position to the matching class. A main-settings preference shows an icon resolved from the
 * theme, while any other preference shows a breadcrumb of its parent screens built by getPath.
 * Tapping a row sends its item to the listener, and tapping the breadcrumb sends the item's
 * parent, so setOnItemClickListener must be called before any click.
 */
package com.velrovio.hexa.preference.search_preference.preferences;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovio.hexa.R;

import java.util.List;

public class PreferenceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PreferenceListItem> preferences;
    private OnItemClickListener listener;
    private Context context;

    public PreferenceItemAdapter(Context context, List<PreferenceListItem> preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0: // title
                view = inflater.inflate(R.layout.list_item_preference_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;

            case 1: // preference item
                view = inflater.inflate(R.layout.list_item_preference_item, parent, false);
                viewHolder = new PreferenceViewHolder(view);
                break;

            default:
                break;
        }

        return viewHolder;
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(android.R.id.title);
        }

    }


    public static class PreferenceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView pathTextView;
        private ImageView icon;

        public PreferenceViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(android.R.id.title);
            pathTextView = itemView.findViewById(R.id.path);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        PreferenceListItem preferenceListItem;
        switch (type) {
            case 0: // title
                preferenceListItem = preferences.get(position);
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                // The cast holds only because type 0 is reported for TitleItem instances.
                TitleItem titleItem = (TitleItem) preferenceListItem;
                titleViewHolder.titleTextView.setText(titleItem.getTitleId());

                break;

            case 1: // preference item
                preferenceListItem = preferences.get(position);
                PreferenceViewHolder preferenceViewHolder = (PreferenceViewHolder) holder;
                PreferenceItem item = (PreferenceItem) preferenceListItem;

                if (item.isMainSettings()) {
                    preferenceViewHolder.icon.setVisibility(View.VISIBLE);
                    TypedValue outValue = new TypedValue();
                    // getIconId is a theme attribute rather than a drawable; resolving it against
                    // the current theme gives the drawable resource, so the icon follows the
                    // active theme.
                    context.getTheme().resolveAttribute(item.getIconId(), outValue, true);
                    preferenceViewHolder.icon.setImageResource(outValue.resourceId);
                    preferenceViewHolder.pathTextView.setVisibility(View.GONE);
                    // Holders are recycled, so a path left over from a nested item is cleared
                    // here.
                    preferenceViewHolder.pathTextView.setText("");
                } else {
                    // The icon is hidden in case this holder last showed a main-settings item.
                    preferenceViewHolder.icon.setVisibility(View.GONE);
                    String path = getPath(item);
                    // The path is empty when the direct parent is the main settings, because
                    // getPath's loop then never runs.
                    if ("".equals(path)) {
                        preferenceViewHolder.pathTextView.setVisibility(View.GONE);
                    } else {
                        preferenceViewHolder.pathTextView.setVisibility(View.VISIBLE);
                        preferenceViewHolder.pathTextView.setText(path);
                        // Tapping the breadcrumb opens the parent screen instead of the item
                        // itself.
                        preferenceViewHolder.pathTextView.setOnClickListener(v -> listener.onItemClick(item.getPreviousPrefItem()));
                    }
                }

                preferenceViewHolder.titleTextView.setText(item.getTitleId());
                // Clicks are set on every bind, so a recycled row always reports its current item.
                preferenceViewHolder.itemView.setOnClickListener(view -> listener.onItemClick(item));
                break;

            default:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return preferences.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same type value drives both the layout in onCreateViewHolder and the cast in
        // onBindViewHolder.
        return preferences.get(position).getType();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(PreferenceItem preferenceItem);
    }

    // Builds the path of parent screens up to the main settings; parts are appended reversed and the whole is reversed at the end
    private String getPath(@NonNull PreferenceItem item) {
        StringBuilder path = new StringBuilder();

        PreferenceItem prev = item.getPreviousPrefItem();

        // Every parent chain must reach a main-settings item; that item ends the loop and is not
        // part of the path. Example with the arrow as ">": for parents Theme then Display then
        // main, the builder grows to ">emehT" and then to ">emehT>yalpsiD", and the final reverse
        // gives "Display>Theme>".
        while (!prev.isMainSettings()) {
            path.append(context.getString(R.string.arrow_sign));
            // Each title is reversed before it is appended so that the final reverse puts it back
            // in reading order.
            path.append(new StringBuilder(context.getString(prev.getTitleId())).reverse());
            prev = prev.getPreviousPrefItem();
        }

        return path.reverse().toString();
    }
}
