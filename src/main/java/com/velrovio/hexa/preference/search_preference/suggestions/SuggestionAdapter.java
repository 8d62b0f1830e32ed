/*
 * Shows query suggestions as single-text rows in the reverse of the order received, and passes the
 * tapped row's title to the listener set with setOnItemClickListener.
 */
package com.velrovio.hexa.preference.search_preference.suggestions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovio.hexa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {
    private List<Suggestion> suggestions;
    private Context context;
    private OnItemClickListener listener;

    public SuggestionAdapter(Context context, List<Suggestion> suggestions) {

        if (suggestions != null) {
            this.suggestions = suggestions;
            // The caller's list is reversed in place, not copied, so the caller sees [a, b, c]
            // become [c, b, a] too. A null list becomes an empty one.
            Collections.reverse(this.suggestions);
        } else this.suggestions = new ArrayList<>();

        this.context = context;
    }

    @NonNull
    @Override
    public SuggestionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.list_item_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionAdapter.ViewHolder holder, int position) {
        Suggestion suggestion = this.suggestions.get(position);
        holder.titleTextView.setText(suggestion.getTitle());
        // The listener must be set before the first click; it receives the title string, which the
        // activity puts into the search field.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(suggestion.getTitle()));
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.suggestion);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String query);
    }
}
