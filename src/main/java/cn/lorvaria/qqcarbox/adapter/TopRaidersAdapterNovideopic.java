/*
 * Shows a list of NewsRaiders rows as a ranked list and opens the detail screen when a row is
 * tapped. The constructor stores the list and the display type, and it also installs a click
 * listener on the given ListView. That listener maps the tapped position back to a list item and
 * sends its aid, title and litpic to NewsDetailActivity. getView builds each row from the list
 * entry at the same position. It numbers rows from 1 and colours the first three ranks differently
 * from the rest.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.NewsDetailActivity;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.StringUtils;

import java.util.List;

public class TopRaidersAdapterNovideopic extends BaseAdapter {
    private Context context;
    private List<NewsRaiders> list;
    /**
     * Only the value 1 makes the rank badge visible; any other value hides it, though getView
     * still styles and fills the badge.
     */
    private int type;// type=1 时显示排名

    public TopRaidersAdapterNovideopic(Activity context, List<NewsRaiders> list, final ListView listView,
                                       final int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        // The listener is set on the ListView passed in, so creating this adapter replaces
        // whatever click listener that ListView had before.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemId returns the position, so rows from this adapter never report -1; the
                // check filters out views that the ListView reports with id -1, such as header
                // views.
                if (id != -1) {
                    NewsRaiders newsRaiders = new NewsRaiders();
                    // Whenever any header is present, exactly one is subtracted. For example,
                    // tapping position 3 with a header above reads list index 2.
                    if (listView.getHeaderViewsCount() == 0) {
                        newsRaiders = list.get(position);
                    } else {
                        newsRaiders = list.get(position - 1);
                    }
                    Intent intent = new Intent(TopRaidersAdapterNovideopic.this.context, NewsDetailActivity.class);
                    Bundle budle = new Bundle();
                    budle.putString("aid", newsRaiders.getAid());
                    budle.putString("title", newsRaiders.getTitle());
                    budle.putString("litpic", newsRaiders.getLitpic());
                    intent.putExtras(budle);
                    TopRaidersAdapterNovideopic.this.context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a row.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsRaiders news = list.get(position);
        // A new row view is inflated on every call and convertView is not used, so each
        // ViewHolder.get lookup runs against a fresh view.
        View rooview = View.inflate(context, R.layout.top_news_list_item, null);
        TextView tvtop = ViewHolder.get(rooview, R.id.tv_top); //  排名
        TextView tvtitle = ViewHolder.get(rooview, R.id.tv_newsraiders_title); // 标题
        TextView tvdate = ViewHolder.get(rooview, R.id.tv_newsraiders_date); //时间
        TextView  tvAuthor = ViewHolder.get(rooview,R.id.tv_writer);// 作者.
        ImageView iv_icon = ViewHolder.get(rooview, R.id.iv_icon); //  小配图
        ImageView video_pic = ViewHolder.get(rooview, R.id.iv_newsraiders_video_pic); //  视频小图标
        // In every row the video icon and the ad container are hidden and group1 is shown.
        video_pic.setVisibility(View.GONE);
        FrameLayout frameLayout = ViewHolder.get(rooview, R.id.express_ad_container);
        View group = ViewHolder.get(rooview, R.id.group1);
        if(type ==1){
            tvtop.setVisibility(View.VISIBLE);
        }else{
            tvtop.setVisibility(View.GONE);
        }
        // Badge colour follows the position: 0 is red, 1 is orange, 2 is yellow, all with white
        // text. Position 3 and beyond get a gray background with dark text.
        if (position == 0) {
            tvtop.setBackgroundResource(R.drawable.famous_top_bg_red);
            tvtop.setTextColor(Color.WHITE);
        }else if(position ==1) {
            tvtop.setBackgroundResource(R.drawable.famous_top_bg_orange);
            tvtop.setTextColor(Color.WHITE);
        }else if(position ==2){
            tvtop.setBackgroundResource(R.drawable.famous_top_bg_yellow);
            tvtop.setTextColor(Color.WHITE);
        } else {
            tvtop.setBackgroundResource(R.drawable.famous_top_bg_gray);
            tvtop.setTextColor(0xff333333);
        }
        group.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        tvtitle.setText(news.getTitle());
        tvAuthor.setText("by："+news.getWriter());
        // Integer addition happens before string concatenation, so position 0 shows "1", not "01".
        tvtop.setText(position+1+"");
        tvdate.setText(StringUtils.friendly_time(news.getPubdate()));
        // With a null litpic no load is requested, and the icon keeps whatever image the inflated
        // layout gives it.
        if (news.getLitpic() != null) {
            MainApplication.IMAGE_CACHE.get(news.getLitpic(), iv_icon);
        }
        return rooview;
    }
}
