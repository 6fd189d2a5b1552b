/*
 * Shows ranked articles. Each row has a rank badge, title, author, relative date and optional
 * thumbnail. The constructor takes over the ListView's clicks and opens NewsDetailActivity for the
 * tapped article, correcting the position when the list has a header. The badge appears only when
 * the adapter's type is 1. It is colored by position, so the first three ranks stand out. Each row
 * is inflated fresh, with its ad container hidden and its article group shown.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class TopRaidersAdapter extends BaseAdapter {
	private Context context;
	private List<NewsRaiders> list;
	/**
	 * Only type 1 shows the rank badge. Any other value hides it but still lays out the rest of
	 * the row.
	 */
	private int type;

	public TopRaidersAdapter(Activity context, List<NewsRaiders> list, final ListView listView, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Ids of -1 belong to header or footer rows, and those clicks are ignored.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 为了加入HeadView 对位置的干扰 需要判断是否加入了HeadView
				if (id != -1) {
					/*
					 * 保存到 Bundle 中传递到 NewsDetailActivity
					 */
					NewsRaiders newsRaiders = new NewsRaiders();
					if (listView.getHeaderViewsCount() == 0) {
						// A nonzero header count always subtracts one. With one header, tapped
						// position 1 opens the top-ranked item at index 0.
						newsRaiders = TopRaidersAdapter.this.list.get(position);
					} else {
						newsRaiders = TopRaidersAdapter.this.list.get(position - 1);
					}
					Intent intent = new Intent(TopRaidersAdapter.this.context, NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					// Keys and values match those sent by the other article lists, so
					// NewsDetailActivity reads all of them the same way.
					bundle.putString("aid", newsRaiders.getAid());
					bundle.putString("title", newsRaiders.getTitle());
					bundle.putString("litpic", newsRaiders.getLitpic());
					intent.putExtras(bundle);
					TopRaidersAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		NewsRaiders news = list.get(position);

		// A new row per call means the styling below always starts from the layout defaults.
		View rooview = View.inflate(context, R.layout.top_news_list_item, null);

		TextView tvtop = (TextView) ViewHolder.get(rooview, R.id.tv_top);
		TextView tvtitle = (TextView) ViewHolder.get(rooview,R.id.tv_newsraiders_title);
		TextView tvdate = (TextView) ViewHolder.get(rooview,R.id.tv_newsraiders_date);
		TextView tvAuthor = (TextView) ViewHolder.get(rooview,R.id.tv_writer);
		ImageView iv_icon = (ImageView) ViewHolder.get(rooview, R.id.iv_icon);
		FrameLayout container = (FrameLayout) ViewHolder.get(rooview, R.id.express_ad_container);
		View group = ViewHolder.get(rooview, R.id.group1);

		// When type is not 1 the badge is hidden, but its color and text are still set below.
		if (type == 1) {
			tvtop.setVisibility(View.VISIBLE);
		} else {
			tvtop.setVisibility(View.GONE);
		}

		// The colors follow the adapter position: 0 red, 1 orange, 2 yellow, and every later row
		// gray. Header offsets don't affect them.
		if (position == 0) {
			tvtop.setBackgroundResource(R.drawable.famous_top_bg_red);
			// 0xFFFFFFFF is opaque white in ARGB, used on the three colored badges.
			tvtop.setTextColor(0xFFFFFFFF);
		} else if (position == 1) {
			tvtop.setBackgroundResource(R.drawable.famous_top_bg_orange);
			tvtop.setTextColor(0xFFFFFFFF);
		} else if (position == 2) {
			tvtop.setBackgroundResource(R.drawable.famous_top_bg_yellow);
			tvtop.setTextColor(0xFFFFFFFF);
		} else {
			tvtop.setBackgroundResource(R.drawable.famous_top_bg_gray);
			// The gray badge uses opaque dark gray text, 0xFF333333, instead of white.
			tvtop.setTextColor(0xFF333333);
		}
		
		// This layout holds an ad slot alongside the article group. Here the group is always shown
		// and the ad container always hidden.
		group.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);

		tvtitle.setText(news.getTitle());
		// The author text gets a fixed "by：" prefix, so a null writer shows as "by：null".
		tvAuthor.setText("by：" + news.getWriter());
		// Evaluation runs left to right: position + 1 is added as ints first, then turned into
		// text, so position 0 shows "1", not "01".
		tvtop.setText(position + 1 + "");
		tvdate.setText(StringUtils.friendly_time(news.getPubdate()));
						
		if (news.getLitpic() != null) {
			// The image is fetched only when a thumbnail URL exists. Otherwise the fresh row keeps
			// its default icon.
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), iv_icon);
		}
		return rooview;
	}
}
