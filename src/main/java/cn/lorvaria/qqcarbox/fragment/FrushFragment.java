/*
 * Shows a grid of articles for one category id, loaded 20 at a time from a JSON API through the
 * shared Volley queue. The id comes from the fragment arguments. initData fetches page 1 and
 * builds the adapter, and scrolling to the last cell fetches the following pages into the same
 * list. Reply handlers do not change views themselves: they wrap the work in a
 * MessageHandler.HandlerMission and send it to a handler built on the main looper. isStatus, next
 * and pageNo gate the paging, and the page is reported to analytics while resumed.
 */
package cn.lorvaria.qqcarbox.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.NewsDetailActivity;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.adapter.TongYongListAdapter;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用版界面
 */
@SuppressLint("ValidFragment")
public class FrushFragment extends Fragment {

    /**
     * Loading indicator, hidden once page 1 answers or fails.
     */
    private View loadingTishi;
    /**
     * True while no page request is pending. It is reset inside the posted mission, so it stays
     * false until the new items are in the list.
     */
    private boolean isStatus = true;
    /**
     * Load-more footer, shown after page 1 when the server reports more pages and hidden once it
     * reports none.
     */
    private RelativeLayout loadMoreView;
    private boolean next = true;
    private View view;
    private RequestQueue mQueue;
    private GridView gridView;
    private TongYongListAdapter tongyongAdapter;
    private List<NewsRaiders> tongyongList;
    /**
     * Shown instead of the grid when page 1 is empty or fails.
     */
    private RelativeLayout noResult;
    /**
     * Last page asked for; the first scroll asks for page 2.
     */
    private int pageNo = 1;
    /**
     * 线程的Handler
     */
    private Handler messageHandler;
    private int typeid;

    /**
     * The system re-creates this fragment through this constructor; typeid then comes back from
     * the arguments.
     */
    public FrushFragment() {
    }

    /**
     * typeid is passed by constructor, which is why ValidFragment lint is suppressed; it is kept in
     * the arguments too, so that a system re-creation of this fragment carries it.
     */
    public FrushFragment(int typesid){
        super();
        this.typeid=typesid;
        Bundle args = new Bundle();
        args.putInt("typeid", typesid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.shiyong_list, container, false);
        // Requires arguments holding "typeid", which the one-argument constructor stores; the
        // value read here replaces the field that constructor set.
        typeid = getArguments().getInt("typeid");

        // Handler on the main looper that receives each UI update built in the reply listeners.
        messageHandler = new MessageHandler(Looper.getMainLooper());
         mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();

        // initView must come first, since initClick, the scroll listener and the reply missions
        // use the views it finds.
        initView();
        initData();
        initClick();


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on a scroll state change when the last cell is visible, nothing is pending
                // and more pages exist.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && isStatus && next) {
                    isStatus = false;
                    pageNo = pageNo + 1;

                    // Later pages filter by arcenumid with the current pageNo, so the first scroll
                    // asks for page 2.
                    String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&arcenumid=" + typeid + "&page=" + pageNo;
                    JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // A missing or non-boolean "next" is printed and leaves next
                                // unchanged.
                                next = response.getBoolean("next");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    // getTujianData returns the items directly; they are appended
                                    // after those already shown.
                                    tongyongList.addAll(NetAddress.getTujianData(response));
                                    if (!next) {
                                        // No more pages, so the footer goes away; the check on
                                        // next in the listener also stops further requests.
                                        loadMoreView.setVisibility(View.GONE);
                                    }
                                    tongyongAdapter.notifyDataSetChanged();
                                    isStatus = true;
                                }
                            };
                            messageHandler.sendMessage(message);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The pages on screen stay; the failed page is asked for again on the
                            // next scroll.
                            pageNo = pageNo - 1;
                            isStatus = true;
                            ToastUtils.show(getActivity(), "获取数据失败");
                        }

                    }) {
                        @Override
                        public RetryPolicy getRetryPolicy() {
                            // 5000 ms timeout and one retry, whose timeout grows to 10000 ms with
                            // multiplier 1.0.
                            return new DefaultRetryPolicy(5000, 1, 1.0f);
                        }
                    };
                    // The busy flag is reset when the request completes, so it holds across the
                    // network round trip.
                    jor.setShouldCache(true);
                    mQueue.add(jor);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return view;
    }

    private void initView() {
        //加载更多
        loadMoreView=(RelativeLayout) view.findViewById(R.id.layout_loading);
        gridView = (GridView) view.findViewById(R.id.grid_tongyong);
         noResult = (RelativeLayout) view.findViewById(R.id.tongyong_none_result_layout);
        loadingTishi = view.findViewById(R.id.loading_tishi);
    }

    private void initClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the clicked article's title, picture and id to the detail screen.
                NewsRaiders data = (NewsRaiders) gridView.getItemAtPosition(position);
                Intent intent=new Intent(getActivity(),NewsDetailActivity.class);
                intent.putExtra("title",data.getTitle());
                intent.putExtra("litpic",data.getLitpic());
                intent.putExtra("aid",data.getAid());
                startActivity(intent);
            }
        });
    }

    /**
     * 下载数据
     */
    public void initData() {
        // Page 1, 20 items, for this category.
        String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=1&arcenumid="+typeid;
         JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                try {
                    next = response.getBoolean("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = Message.obtain();
                message.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        // The adapter is created only here, so later pages, which call
                        // tongyongAdapter.notifyDataSetChanged, depend on this having run.
                        tongyongList.addAll(NetAddress.getTujianData(response));
                        tongyongAdapter = new TongYongListAdapter(getActivity(), tongyongList);

                        // The footer is shown only when more pages exist; it is not hidden in this
                        // branch.
                        if (next) {
                            loadMoreView.setVisibility(View.VISIBLE);
                        }
                        // An empty first page shows the no-result layout instead of attaching the
                        // grid.
                        if (!tongyongAdapter.isEmpty()) {
                            gridView.setAdapter(tongyongAdapter);
                            gridView.setVisibility(View.VISIBLE);
                            loadingTishi.setVisibility(View.GONE);
                            noResult.setVisibility(View.GONE);
                        } else {
                            noResult.setVisibility(View.VISIBLE);
                            loadingTishi.setVisibility(View.GONE);
                        }

                    }
                };
                messageHandler.sendMessage(message);


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                 // Reached after Volley's single retry has also failed; the loading indicator is
                 // swapped for the no-result layout.
                 errorLogView();
            }

        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                return new DefaultRetryPolicy(5000, 1, 1.0f);
            }
        };
        jor.setShouldCache(true);
        mQueue.add(jor);
    }
    public void errorLogView() {
        // Message.obtain takes a message from the pool; only obj is set, carrying the mission.
        Message message = Message.obtain();
        message.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                loadingTishi.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
            }
        };
        messageHandler.sendMessage(message);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name, so the two calls stay
        // paired.
        MobclickAgent.onPageEnd("KZFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KZFragment");
    }
}
