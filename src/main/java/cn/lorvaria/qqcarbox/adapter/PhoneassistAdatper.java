/*
 * Lists downloadable apps with an icon, a name and a download button. The button opens a URL built
 * from the app's id and token through an ACTION_VIEW intent, so the system picks the app that
 * handles it.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.AppListItemData;

import java.util.List;

public class PhoneassistAdatper extends BaseAdapter{

	private List<AppListItemData> list;
	private Context context;
	
	public PhoneassistAdatper(Context context, List<AppListItemData> list)
	{
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		return list != null? list.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null? list.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppListItemData data=list.get( position);
		// Recycled rows are reused, so everything row-specific is set again below, including the
		// click listener.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.app_list_item_view, null);
		}
		ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.app_list_item_ico_img);
		TextView txtAppNAme = (TextView) ViewHolder.get(convertView, R.id.app_list_item_name_text1);
		txtAppNAme.setText(data.getName());
		
		Button xiazai = (Button) ViewHolder.get(convertView, R.id.download_btn_xiazai);
		if(data.getImageUrl() != null) 
		{
			MainApplication.IMAGE_CACHE.get(data.getImageUrl(), icon);
		}
		// The listener is replaced on every bind, so a recycled button always downloads the app
		// now shown rather than the one it was first built for.
		xiazai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL is built at click time from the final data captured for this row.
				Uri uri = Uri.parse(getDowmloadUrl(data.getId(), data.getToken()));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Static, so it can be called without an adapter instance. The values are appended as given:
	 * id 15 with token "abc" ends the query with aid=15&token=abc.
	 */
	public static String getDowmloadUrl(int id,String token)
	{
		return "http://marketapi.lorvaria.cn/index.php?m=android&a=download&aid="+id+"&token="+token;
	}
}
