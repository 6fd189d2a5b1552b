/*
 * Lists the saved favourites from CollectDao, or shows an empty-state view when there are none.
 */
package cn.lorvaria.qqcarbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.qqcarbox.adapter.CollectAdapter;
import cn.lorvaria.qqcarbox.dao.CollectDao;
import cn.lorvaria.qqcarbox.data.CollectData;

import java.util.List;

/**
 * 我的收藏
 */
public class CollectListPage extends BaseActivity {

    private ListView listView;
    private View empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        initTitleBar("我的收藏");
        listView = (ListView) findViewById(R.id.list);
        empty = findViewById(R.id.tv_search_none_result);
    }

    /**
     * The list is rebuilt here rather than in onCreate so favourites added or removed on a detail
     * page show up on return; the views used were found in onCreate, which always runs first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<CollectData> list = CollectDao.getInstance(this).getCollectList();
        listView.setAdapter(new CollectAdapter(this, list, listView, 0));
        // Exactly one of the two views is visible: an empty list shows the no-result view and
        // hides the ListView.
        empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
