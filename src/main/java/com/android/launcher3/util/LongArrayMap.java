package com.android.launcher3.util;

import android.util.LongSparseArray;

/** A map from long keys to values. */
public class LongArrayMap<E> extends LongSparseArray<E> {

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }
}
