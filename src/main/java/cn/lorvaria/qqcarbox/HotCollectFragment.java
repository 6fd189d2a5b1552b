/*
 * Shows a paged list of articles for a single type id, fetched as JSON through the shared Volley
 * queue. onCreateView finds the views, attaches listeners, then requests page 1; setAdapter builds
 * the adapter around tongyongList and reveals the list. Scrolling to the last row requests the
 * next page and appends it to that same list. The fields pageNo, isStatus and next are shared
 * between the scroll listener and both response handlers, and together they decide whether another
 * page may be requested. Tapping a row opens NewsDetailActivity for that article.
 */
package cn.lorvaria.qqcarbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.qqcarbox.adapter.collectionAdapter;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotCollectFragment extends Fragment {
    private ImageView back;
    private collectionAdapter tongyongAdapter;
    private ListView listView;
    private ProgressBar bar;
    private List<NewsRaiders> tongyongList;
    private View view;
    private ListView list;
    private RequestQueue mQueue;
    /**
     * Number of the last page requested. It starts at 1 because intdata always loads page 1
     * itself, so the first scroll asks for page 2.
     */
    private int pageNo = 1;
    /**
     * True while no scroll-triggered page request is in flight. It is cleared when a request is
     * queued and set again in both the success and the error handler.
     */
    private boolean isStatus = true;
    /**
     * Mirrors the server's "next" flag from the latest parsed response. If that key is missing or
     * not a boolean, the previous value is kept, which starts as true.
     */
    private boolean next = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means any layout params on the layout's root element are
        // not applied.
        view = inflater.inflate(R.layout.hotcollection, null);
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        // The order matters: the listeners need listView from intview, and the data load comes
        // last so that its callback finds the views ready.
        intview();
        intlisten();
        intdata();
        return view;
    }

    private void intview() {
        back = (ImageView) view.findViewById(R.id.btn_back);
        listView = (ListView) view.findViewById(R.id.list);
        bar = (ProgressBar) view.findViewById(R.id.loading_tishi);
    }

    private void intlisten() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item comes from the adapter, so it is the NewsRaiders at that position in
                // tongyongList. Its title, picture and aid go to the detail screen as extras.
                NewsRaiders data = (NewsRaiders) listView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(),
                        NewsDetailActivity.class);

                intent.putExtra("title", data.getTitle());
                intent.putExtra("litpic", data.getLitpic());
                intent.putExtra("aid", data.getAid());
                startActivity(intent);

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This runs only on a scroll state change while the last row is on screen, and
                // isStatus keeps it from queuing another page while one is on its way.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (isStatus && next) {
                        // It is cleared before queuing so that further state changes while the
                        // request is pending fall through the check above.
                        isStatus = false;
                        // It is incremented before the URL is built. For example, after page 1 the
                        // first bottom scroll sets pageNo to 2 and asks for page=2, and a failure
                        // drops it back to 1.
                        pageNo++;
                        String url = "http://api.carbox.example/index.php?m=Article&a=lists&typeid=30361&page=" + pageNo;
                        JsonObjectRequest jor = new JsonObjectRequest(url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            next = response.getBoolean("next");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The parsed items are appended to the list the adapter
                                        // already wraps, so notifyDataSetChanged is enough to show
                                        // them below the existing rows.
                                        tongyongList.addAll(NetAddress.getTujianData(response));
                                        if (!next) {
                                        }
                                        tongyongAdapter.notifyDataSetChanged();
                                        isStatus = true;

                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The page did not arrive, so the next scroll asks for it again.
                                pageNo--;
                                isStatus = true;
                                ToastUtils.show(getActivity(), "获取数据失败");
                            }
                        }) {
                            @Override
                            public RetryPolicy getRetryPolicy() {
                                // The request allows a 5-second timeout with one retry and a
                                // backoff multiplier of 1.0, so it is given up after two attempts.
                                return new DefaultRetryPolicy(5 * 1000, 1, 1.0F);
                            }
                        };
                        //设置是否缓存
                        jor.setShouldCache(true);
                        // Volley delivers both listeners on the main thread, which lets them touch
                        // the views and the shared fields directly.
                        mQueue.add(jor);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void intdata() {
        // The first page number is fixed at 1 here, matching the initial value of pageNo.
        String url = "http://api.carbox.example/index.php?m=Article&a=lists&page=1&typeid=30361";

        JsonObjectRequest jor = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        setAdapter(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here only hides the spinner. The list stays hidden and nothing
                // requests page 1 again.
                bar.setVisibility(View.GONE);
                ToastUtils.show(getActivity(), "获取数据失败");

            }
        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                return new DefaultRetryPolicy(5 * 1000, 1, 1.0F);
            }
        };
        //设置是否缓存
        jor.setShouldCache(true);
        mQueue.add(jor);
    }

    private void setAdapter(JSONObject response) {
        try {
            next = response.getBoolean("next");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tongyongList.addAll(NetAddress.getTujianData(response));
        // The adapter wraps tongyongList itself, not a copy made here, which is what lets the
        // scroll handler's addAll show up after notifyDataSetChanged.
        tongyongAdapter = new collectionAdapter(getActivity(), tongyongList);
        if (next) {
        }
        // With an empty first page, the list stays hidden; the progress bar is hidden either way.
        if (!tongyongAdapter.isEmpty()) {
            listView.setAdapter(tongyongAdapter);
            listView.setVisibility(View.VISIBLE);
        }
        bar.setVisibility(View.GONE);

    }
}
