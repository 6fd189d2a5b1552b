/*
 * Category list rows with an icon and a name, where the row at the stored position is highlighted.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.NameData;

import java.util.List;

/**
 * 分类列表：图标和名称，选中的一行高亮
 */
public class NameAdapter extends BaseAdapter {
    private final Context context;
    private final List<NameData> list;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until
     * setPosition is called.
     */
    private int position;

    public NameAdapter(Context context, List<NameData> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged for the list to repaint.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameData data = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.name_list_item, null);
        }
        ImageView icon = ViewHolder.get(convertView, R.id.iv_icon);
        TextView name = ViewHolder.get(convertView, R.id.tv_name);
        icon.setImageResource(data.getDrawable());
        name.setText(data.getName());
        // Colours are set on every row, not only the selected one, so a recycled row drops an
        // earlier highlight; the selected row takes the first colour of each pair.
        boolean selected = position == this.position;
        convertView.setBackgroundColor(selected ? 0xffffffff : 0xfff2f2f2);
        name.setTextColor(selected ? 0xff1e88e5 : 0xff333333);
        return convertView;
    }
}
