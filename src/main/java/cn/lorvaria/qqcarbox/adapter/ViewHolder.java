/*
 * Caches child views per row in a SparseArray kept as the row's tag, so that tag must not hold
 * anything else. An id that is not found caches nothing and is looked up again on each call.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 行内子 View 的缓存，保存在行 View 的 tag 中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
