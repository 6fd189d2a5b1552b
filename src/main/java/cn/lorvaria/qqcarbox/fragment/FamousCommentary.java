/*
 * Shows a list of seven leagues beside a list of articles for the chosen league, loaded page by
 * page from a JSON API through the shared Volley queue. onCreateView finds the views, builds the
 * league list and then fetches page 1, so typeid is already set from positionformove when intdata
 * puts it in the URL. A league click clears tongyongList, cancels requests tagged with this
 * fragment and fetches page 1 again. Scrolling to the bottom of the article list fetches the next
 * page into the same list. isStatus, next and pageNo are shared by these callbacks and gate the
 * paging.
 */
package cn.lorvaria.qqcarbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.NewsDetailActivity;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.adapter.FamousVideoAdapter;
import cn.lorvaria.qqcarbox.adapter.NameAdapter;
import cn.lorvaria.qqcarbox.data.NameData;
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

public class FamousCommentary extends Fragment {
    /**
     * list holds the leagues; datalist holds the articles of the current league.
     */
    private ListView list, datalist;
    private List<NameData> namelist = new ArrayList<NameData>();
    private NameAdapter adapter;
    /**
     * Index of the selected league. It is a field of the fragment rather than of its view, so it
     * is kept when the view is rebuilt and restores the selection in intlisten.
     */
    private int positionformove = 0;
    private ImageView back;
    private FamousVideoAdapter tongyongAdapter;
    private List<NewsRaiders> tongyongList;
    private RequestQueue mQueue;
    private ProgressBar bar;
    /**
     * True while no page request is in flight; the scroll listener only asks for a page when it is
     * set.
     */
    private boolean isStatus = true;
    private int typeid;
    private View view;
    /**
     * Taken from the "next" flag of the last reply; while false, scrolling requests no further
     * pages.
     */
    private boolean next = true;

    /**
     * Last page number asked for; page 1 comes from intdata, so the first scroll asks for page 2.
     */
    private int  pageNo = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not applied against a
        // container.
        view = inflater.inflate(R.layout.famouscommentary, null);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        // The queue belongs to the application; requests added here are tagged with this fragment
        // so that a league click can cancel them.
        mQueue = MainApplication.queue;
        tongyongList = new ArrayList<NewsRaiders>();
        intView();
        intlisten();
        // Must run after intlisten, which sets the typeid that intdata puts in its URL.
        intdata();
        return view;
    }

    private void intView() {
        list = (ListView) view.findViewById(R.id.list);
        back = (ImageView) view.findViewById(R.id.btn_back);
        datalist = (ListView) view.findViewById(R.id.data_list);
        bar = (ProgressBar) view.findViewById(R.id.loading_tishi);
    }

    private void intlisten() {
        // The fragment outlives its view, so a rebuilt view starts the leagues afresh.
        namelist.clear();
        // Each entry pairs a display name with the type id sent to the API and an icon.
        namelist.add(new NameData("LPL联赛", 34608, R.drawable.fenyu));
        namelist.add(new NameData("LCK联赛", 34612, R.drawable.zimin));
        namelist.add(new NameData("LSPL联赛", 34614, R.drawable.chengzi));
        namelist.add(new NameData("季中邀请赛", 40554, R.drawable.wuzg));
        namelist.add(new NameData("全球总决赛", 40556, R.drawable.zimo));
        namelist.add(new NameData("德玛西亚杯", 34616, R.drawable.wuzg));
        namelist.add(new NameData("储备联赛", 34618, R.drawable.zimo));
        adapter = new NameAdapter(getActivity(), namelist);

        list.setAdapter(adapter);

        // Maps the saved index to the type id of the entry at the same position in namelist; for
        // example, positionformove 3 gives 40554, the id of the fourth league. An index outside 0
        // to 6 leaves typeid unchanged.
        switch (positionformove) {
            case 0:
                typeid = 34608;
                break;
            case 1:
                typeid = 34612;
                break;

            case 2:
                typeid = 34614;
                break;
            case 3:
                typeid = 40554;
                break;

            case 4:
                typeid = 40556;
                break;
            case 5:
                typeid = 34616;
                break;
            case 6:
                typeid = 34618;
                break;


        }
        // Scrolls to and highlights the saved league so the list matches the articles being
        // loaded.
        list.setSelection(positionformove);
        adapter.setPosition(positionformove);
        adapter.notifyDataSetChanged();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list.setSelection(position);
                adapter.setPosition(position);
                adapter.notifyDataSetChanged();
                // Saved so that a rebuilt view reselects this league.
                positionformove = position;

                NameData data = (NameData) list.getItemAtPosition(position);
                typeid = data.getType();
                // Clearing before the reload keeps items of the old league from mixing with the
                // new ones, since setAdapter appends to the same list; the old league's pending
                // requests are cancelled so that their replies are not appended either.
                mQueue.cancelAll(FamousCommentary.this);
                isStatus = true;
                tongyongList.clear();
                if (tongyongAdapter != null) {
                    tongyongAdapter.notifyDataSetChanged();
                }
                intdata();
                // intdata always asks for page 1 in its URL, so resetting pageNo after calling it
                // still makes the next scroll ask for page 2. next is not reset here; it keeps its
                // old value until the new first page answers.
                pageNo=1;

            }

        });

        datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsRaiders data = (NewsRaiders) datalist.getItemAtPosition(position);
                // Opens the article detail screen with the clicked item's title, picture and id.
                Intent intent=new Intent(getActivity(),NewsDetailActivity.class);
                intent.putExtra("title",data.getTitle());
                intent.putExtra("litpic",data.getLitpic());
                intent.putExtra("aid",data.getAid());
                startActivity(intent);
            }
        });

        datalist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Runs on a scroll state change when the last row is visible, no request is
                // pending and the server reported more pages.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && isStatus && next) {
                    isStatus = false;
                    // Incremented before the request is built; with pageNo 1 this asks for page 2.
                    pageNo = pageNo + 1;

                    String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&typeid=" + typeid + "&page=" + pageNo;
                    JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If the reply has no boolean "next", the exception is printed and
                                // next keeps its earlier value.
                                next = response.getBoolean("next");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Object[] obj = NetAddress.getFamousData(response);

                            // Appends to the list the current adapter shows; tongyongAdapter was
                            // created by setAdapter when page 1 arrived.
                            tongyongList.addAll((List<NewsRaiders>) obj[0]);
                            if (!next) {
                            }

                            tongyongAdapter.notifyDataSetChanged();
                            isStatus = true;

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The page did not arrive, so the next scroll asks for it again.
                            pageNo = pageNo - 1;
                            isStatus = true;
                        }

                    }) {
                        @Override
                        public RetryPolicy getRetryPolicy() {
                            // 5000 ms timeout and one retry; with multiplier 1.0 the retry's
                            // timeout grows to 10000 ms (5000 plus 5000 times 1.0).
                            return new DefaultRetryPolicy(5000, 1, 1.0f);
                        }
                    };
                    // The flag is set back when the request completes, so no other page is queued
                    // while this one is on its way.
                    jor.setTag(FamousCommentary.this);
                    jor.setShouldCache(true);
                    mQueue.add(jor);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 下载集锦数据
     */
    private void intdata() {
        // The bar stays visible until setAdapter or the error handler hides it.
        bar.setVisibility(View.VISIBLE);
        // Always asks for page 1, 20 items, for the current typeid.
        String url = "http://api.example/index.php?m=Article&a=lists&page=1&pageSize=20&typeid=" + typeid + "&fv";
        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                setAdapter(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                bar.setVisibility(View.GONE);
                // The article list is left as it was; picking a league again repeats the request.
                ToastUtils.show(getActivity(), "获取数据失败");
            }

        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                return new DefaultRetryPolicy(5000, 1, 1.0f);
            }
        };
        // Uses the same tag as the paging requests, so cancelAll on a league click drops this one
        // too.
        jor.setTag(this);
        jor.setShouldCache(true);
        mQueue.add(jor);
    }

    /**
     * Appends the first page to tongyongList and builds a new adapter over it; the list is
     * attached only when the result is not empty, and the loading bar is hidden either way.
     */
    private void setAdapter(JSONObject response) {

        try {
            // Handled as for later pages: a missing flag leaves next unchanged.
            next = response.getBoolean("next");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Object[] obj = NetAddress.getFamousData(response);
        tongyongList.addAll((List<NewsRaiders>) obj[0]);
        // A new adapter is built over the same list on each first-page load; later pages notify
        // this one.
        tongyongAdapter = new FamousVideoAdapter(getActivity(), tongyongList);

        if (next) {
        }
        // With an empty first page, datalist keeps its previous adapter and visibility.
        if (!tongyongAdapter.isEmpty()) {
            datalist.setAdapter(tongyongAdapter);
            datalist.setVisibility(View.VISIBLE);
        }
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
