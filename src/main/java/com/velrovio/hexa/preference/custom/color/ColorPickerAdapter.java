/*
 * A RecyclerView adapter showing a fixed number of color swatches, with the newest at position 0.
 * The constructor fills every slot with null. addColor drops the last slot and inserts at the
 * front, so the item count never changes. putColors feeds a list in reverse so that its first
 * element ends up first. Each holder paints a rounded rectangle in its color, or in a theme color
 * for an empty slot. A click travels from the holder's HolderClickListener to the adapter's
 * ColorClickListener with the slot's color, and clicks on empty slots are dropped.
 */
package com.velrovio.hexa.preference.custom.color;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    private LayoutInflater inflater;
    private List<Integer> items;
    private ColorClickListener colorClickListener;
    /**
     * Overwritten by the constructor's count; it caps how many colors putColors takes.
     */
    private int itemsCount = 6;

    public ColorPickerAdapter(Context context, int count, ColorClickListener listener) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        itemsCount = count;
        // Null placeholders make the size equal count from the start. addColor removes the last
        // entry, so the list must hold at least one.
        for(int i = 0; i < count; i++) items.add(null);
        colorClickListener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_color_picker, parent, false);

        return new ColorViewHolder(itemView, new HolderClickListener() {
            @Override
            public void onClick(int position) {
                Integer color = items.get(position);
                // Empty slots and a missing outer listener both end the click here.
                if (color != null && colorClickListener != null) {
                    colorClickListener.onColorClicked(color);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private float getRadiusForDp(float dp) {
        return convertDpToPixel(dp, inflater.getContext());
    }

    private int getRadiusForDpInt(float dp) {
        return Math.round(convertDpToPixel(dp, inflater.getContext()));
    }

    private int getBackgroundForNullColor() {
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = inflater.getContext().getTheme();
            // Resolves the theme attribute with references followed and reads its data as a color
            // int. Any exception gives 0, which is fully transparent.
            theme.resolveAttribute(R.attr.settingsColorPickerSavedColorsItemBackgroundColor, typedValue, true);
            return typedValue.data;
        } catch (Exception e) {
            return 0;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160. At 480 dpi the factor is 3, so the 4dp corner radius used
        // in bind becomes 12px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }


    // drops the oldest entry and puts the new color first, keeping the list size fixed
    public void addColor(Integer color){
        // Trimming the tail before inserting keeps the size fixed: [A, B, C] plus D becomes [D, A,
        // B].
        items.remove(items.size()-1);

        items.add(0, color);
        // Every position shifts by one, so all items are rebound rather than a single one.
        notifyDataSetChanged();
    }

    public void putColors(List<Integer> colors){
        // Walking backwards adds colors.get(0) last so it lands first. With 3 slots and [R, G, B,
        // Y], it adds B, G, R, giving [R, G, B]; Y is ignored.
        for(int i = Math.min(colors.size(),itemsCount)-1; i>=0; i--)
            addColor(colors.get(i));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View viewBottom;

        HolderClickListener holderClickListener;


        public ColorViewHolder(View itemView, HolderClickListener listener) {
            super(itemView);
            holderClickListener = listener;
            itemView.setOnClickListener(this);
            viewBottom = itemView.findViewById(R.id.viewBottom);
        }

        /**
         * Both branches draw the same shape, with 4dp corners and a 1dp transparent stroke; only
         * the fill differs for an empty slot.
         */
        public void bind(Integer item) {
            if (item != null) {
                Drawable drawable = generateDrawable(
                        item,
                        getRadiusForDp(4),
                        getRadiusForDpInt(1),
                        Color.TRANSPARENT);
                viewBottom.setBackground(drawable);
            } else {
                int defaultColor = getBackgroundForNullColor();
                Drawable drawable = generateDrawable(
                        defaultColor,
                        getRadiusForDp(4),
                        getRadiusForDpInt(1),
                        Color.TRANSPARENT);
                viewBottom.setBackground(drawable);
            }
        }

        private Drawable generateDrawable(int color, float cornerRadius, int strokeWidth, int strokeColor) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable takes an x and a y radius for each of the four corners, hence eight
            // equal values.
            gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            gradientDrawable.setColor(color);
            return gradientDrawable;
        }

        @Override
        public void onClick(View v) {
            if (holderClickListener != null) {
                // getAdapterPosition gives the holder's current position after addColor has
                // shifted items, so the lookup matches what is on screen.
                holderClickListener.onClick(getAdapterPosition());
            }
        }
    }

    /**
     * Internal link from a holder's click to the adapter, carrying only the position.
     */
    interface HolderClickListener {
        void onClick(int position);
    }

    /**
     * Callback the adapter's owner implements to receive the clicked color; it is never called for
     * an empty slot.
     */
    public interface ColorClickListener {
        public void onColorClicked(Integer color);
    }
}
