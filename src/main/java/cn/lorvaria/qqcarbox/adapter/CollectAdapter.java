/*
 * Shows the collected articles as rows with a title, a relative publish time and an optional
 * thumbnail. The constructor also takes over the ListView's item clicks. A click finds the tapped
 * CollectData in the same list the adapter displays and opens NewsDetailActivity with its aid,
 * title and thumbnail URL as string extras.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.NewsDetailActivity;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.CollectData;
import cn.lorvaria.qqcarbox.util.StringUtils;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	private Context context;
	private List<CollectData> list;
	private int type;

	public CollectAdapter(Activity context, List<CollectData> list,
			final ListView listView, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		// The listener is installed on the ListView passed in, so the adapter must be built with
		// the ListView it will serve. Any listener set on that view earlier is replaced.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 为了加入HeadView 对位置的干扰 需要判断是否加入了HeadView
				if (id != -1) {
					/*
					 * 保存到 Bundle 中传递到 NewsDetailActivity
					 */
					CollectData newsRaiders = new CollectData();
					// Any nonzero header count subtracts exactly one. With one header, tapping
					// position 3 opens list index 2.
					if (listView.getHeaderViewsCount() == 0) {
						newsRaiders = CollectAdapter.this.list
								.get(position);
					} else {
						newsRaiders = CollectAdapter.this.list
								.get(position - 1);
					}
					Intent intent = new Intent(CollectAdapter.this.context,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives every value as a String extra, so the aid is
					// converted with String.valueOf first.
					bundle.putString("aid", String.valueOf(newsRaiders.getAid()));
					bundle.putString("title", newsRaiders.getTitle());
					bundle.putString("litpic", newsRaiders.getLitpic());
					intent.putExtras(bundle);
					// The start uses the Activity passed to the constructor, so no new-task flag
					// is needed.
					CollectAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	@Override
	public int getCount() {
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
		CollectData news = list.get(position);
		// Every row is inflated fresh, so a row without a thumbnail URL shows the layout's default
		// image instead of one left from another article.
		View rooview = View.inflate(context, R.layout.news_list_item, null);
		TextView tvtitle = (TextView) ViewHolder.get(rooview,
				R.id.tv_newsraiders_title);
		TextView tvdate = (TextView) ViewHolder.get(rooview,
				R.id.tv_newsraiders_date);
		ImageView iv_icon = (ImageView) ViewHolder
				.get(rooview, R.id.iv_icon);
		tvtitle.setText(news.getTitle());
		tvdate.setText(StringUtils.friendly_time(news.getPubdate()));
		if (news.getLitpic() != null) {
			// Loading goes through the shared application image cache, which is given the target
			// ImageView to fill.
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), iv_icon);
		}
		return rooview;
	}
}
