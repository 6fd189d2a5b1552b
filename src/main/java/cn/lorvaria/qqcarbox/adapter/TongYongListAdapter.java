/*
 * Grid cells with a picture and title: the same binding as collectionAdapter but inflating
 * grid_item, where the date is set only if that layout has the date view.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.content.Context;

import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.NewsRaiders;

import java.util.List;

/**
 * 网格单元：配图和标题
 */
public class TongYongListAdapter extends collectionAdapter {

    public TongYongListAdapter(Context context, List<NewsRaiders> list) {
        super(context, list);
    }

    @Override
    protected int getLayout() {
        return R.layout.grid_item;
    }
}
