package com.velrovio.hexa.preference.gestures;

import android.app.Fragment;
import android.support.annotation.Nullable;
import android.util.Pair;

/**
 * A page of the gesture picker. It checks one item at most; its value is what the gesture stores
 * and its name is what the gesture row shows.
 */
public abstract class GestureSettableFragment extends Fragment {

    /** Checks the item of this value, when the value is one of this page's. */
    abstract void setInitialValue(@Nullable String value);

    /** Unchecks every item. */
    abstract void resetValue();

    /** The name and value of the checked item, null when none is checked. */
    @Nullable
    abstract Pair<String, String> getNameAndValue();

    abstract void attachClickListener(ClickListener clickListener);

    abstract void detachClickListener();

    /** Told when the user checks an item. */
    public interface ClickListener {
        void onItemClick();
    }
}
