/*
 * Article list adapter that binds title, friendly time and picture for each NewsRaiders item;
 * subclasses change only the row layout through getLayout.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.StringUtils;

import java.util.List;

/**
 * 文章列表行：标题、友好时间和配图
 */
public class collectionAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<NewsRaiders> list;

    public collectionAdapter(Context context, List<NewsRaiders> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row of it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Subclasses override this to pick the row layout; the row must contain tv_newsraiders_title,
     * and iv_icon is needed when items have a picture.
     */
    protected int getLayout() {
        return R.layout.news_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsRaiders news = list.get(position);
        if (convertView == null) {
            // Rows are inflated only when no recycled view is given; ViewHolder then caches the
            // lookups in the row's tag.
            convertView = View.inflate(context, getLayout(), null);
        }
        TextView title = ViewHolder.get(convertView, R.id.tv_newsraiders_title);
        TextView date = ViewHolder.get(convertView, R.id.tv_newsraiders_date);
        ImageView icon = ViewHolder.get(convertView, R.id.iv_icon);
        title.setText(news.getTitle());
        // Layouts without a date view get null here and skip the time.
        if (date != null) {
            date.setText(StringUtils.friendly_time(news.getPubdate()));
        }
        // Items without a picture skip the image cache call.
        if (news.getLitpic() != null) {
            MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
        }
        return convertView;
    }
}
