/*
 * Caches the child views of a list row in a SparseArray kept as the row's tag, so repeated lookups
 * by id skip findViewById.
 */
package com.talterel.android.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项 ViewHolder：子控件缓存在 convertView 的 tag 中
 */
public class AdapterUtils {

    @SuppressWarnings("unchecked")
    public static View getHolerItem(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        // The row's tag must be unused or already this cache, because any other tag fails the
        // cast.
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        // A missing id caches null and is searched for again next time.
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }
}
