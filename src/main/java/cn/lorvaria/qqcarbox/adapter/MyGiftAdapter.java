/*
 * Shows the user's gifts, one row per GiftData with its title and card number, using ArrayAdapter
 * for storage and a holder stored in each row's tag so recycled rows skip the view lookups.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.GiftData;

import java.util.List;

public class MyGiftAdapter extends ArrayAdapter<GiftData>{

	private Activity act;
	
	public MyGiftAdapter(Activity activity,List<GiftData> AppGiftNoDataList,ListView listView) {
		// The layout resource id is 0 because getView inflates my_gift_item itself and never uses
		// ArrayAdapter's default row.
		super(activity, 0, AppGiftNoDataList);
		act=activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiftData giftData=getItem(position);
	
		ViewHolder holder;
		final Activity activity = (Activity) getContext(); 
		// Views are looked up only when a row is first created. A recycled row brings its holder
		// back through getTag, and only the texts are reset.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.my_gift_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.my_gift_item_name_tv);
			holder.cardNoView = (TextView)convertView.findViewById(R.id.my_gift_item_validity_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(giftData.getTitle());
		holder.cardNoView.setText(giftData.getCardNo());
		return convertView;
	}

	/**
	 * Holds one row's two TextViews. It is attached as the row's tag so they are found once per
	 * row rather than once per bind.
	 */
	private class ViewHolder {

		private TextView titleView;

		private TextView cardNoView;

	}
}
