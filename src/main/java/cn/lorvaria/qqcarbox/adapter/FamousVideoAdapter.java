/*
 * Reuses collectionAdapter unchanged, including its news_list_item row layout, to list NewsRaiders
 * items.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.content.Context;

import cn.lorvaria.qqcarbox.data.NewsRaiders;

import java.util.List;

/**
 * 解说、视频列表，行与 collectionAdapter 相同
 */
public class FamousVideoAdapter extends collectionAdapter {

    public FamousVideoAdapter(Context context, List<NewsRaiders> list) {
        super(context, list);
    }
}
