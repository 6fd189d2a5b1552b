/*
 * Shows one category of articles as a list that loads ten at a time from a remote JSON endpoint,
 * filtered by the "typeid" and "order" arguments. onCreateView reads those arguments, binds the
 * list, hooks pull-down refresh and starts the first load, and reloadTopData does the same for a
 * new sort order. Each load is a GetDataTask whose Volley callbacks post a mission to a
 * main-looper handler, and that mission either replaces the list (refresh) or appends to it
 * (footer tap). pageNo, next and newsList are shared by every load, so one page's outcome decides
 * what the next request asks for.
 */
package cn.lorvaria.qqcarbox.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.adapter.TopRaidersAdapter;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.ToastUtils;
import cn.lorvaria.qqcarbox.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Declares no constructor, so getArguments() must already hold "typeid" and "order" when
 * onCreateView runs, or reading them fails on a null Bundle.
 */
@SuppressLint("ValidFragment")
public class RaiderTopFragment extends Fragment {

    private DropDownListView listView;
    /**
     * Backing list of the adapter: a refresh replaces it with the new page, and later pages are
     * added to it in place.
     */
    private List<NewsRaiders> newsList;
    private Handler messageHandler;
    private TopRaidersAdapter newsRaidersAdapter;
    private RequestQueue mQueue;
    /**
     * Next page to request, starting at 1. It grows by one each time a non-empty page is applied
     * and goes back to 1 on refresh or reload.
     */
    private int pageNo = 1;
    private int typeid;
    private String order;
    private View view;
    /**
     * Last "more pages" flag parsed from a response. Missions read the field when they run, not
     * the value from their own response.
     */
    private boolean next = false;
    private ProgressBar proLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.raiderdata_list, null);
        // Missions posted from the network callbacks run on the main looper, so every change to
        // the views happens on the main thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        newsList = new ArrayList<NewsRaiders>();
        typeid = getArguments().getInt("typeid");
        order = getArguments().getString("order");
        intView();
        intData();
        // The first load counts as a refresh, so it installs the adapter and the footer listener.
        new GetDataTask(true).execute();
        return view;
    }

    private void intView() {
        listView = (DropDownListView) view.findViewById(R.id.listview);
        proLoading = (ProgressBar) view.findViewById(R.id.progress_list);
    }

    private void intData() {
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // Resetting to page 1 before starting the task makes the refresh ask for page 1
                // and take the replace branch.
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });
    }

    /**
     * The parameter typeid is used, while pageNo and order are read from fields, so the URL
     * reflects their values when the task runs. pageSize is fixed at 10.
     */
    private String getUrl(int typeid) {
        return "http://api.gamebox.example/index.php?m=Article&a=lists&pageSize=10&page=" + pageNo + "&typeid=" + typeid + "&order=" + order + "&fd";
    }

    /**
     * Call only after onCreateView, since the task needs the queue and views set up there.
     * Example: with pageNo at 4 and a new order, page 1 is requested with that order and its
     * result replaces the list.
     */
    public void reloadTopData(String order) {
        this.order = order;
        pageNo = 1;
        new GetDataTask(true).execute();
    }

    /**
     * The background step only builds and queues a Volley request, and pages arrive through its
     * callbacks. isDropDown chooses between replacing and appending, and which list completion to
     * call.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @Override
        protected List<NewsRaiders> doInBackground(Void... params) {
            String raidersURL = getUrl(typeid);
            // method 0 is a GET request
            JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, raidersURL, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // As used here, object[0] is the more flag and object[1] is the page's
                            // list, which can be null or empty.
                            final Object object[] = NetAddress.getNewsRaidersData(response);
                            next = (boolean) object[0];
                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    // A page is applied as below when the server says more exist,
                                    // or when it is the first page. The last page is appended and
                                    // paging stops without a toast.
                                    if (next || pageNo == 1) {
                                        if (object[1] != null && ((List<NewsRaiders>) object[1]).size() > 0) {
                                            proLoading.setVisibility(View.GONE);
                                            // pageNo moves only on a non-empty page, so an empty
                                            // or failed load asks for the same page again.
                                            // Example: a first page of 10 items moves pageNo from
                                            // 1 to 2, so the next footer tap requests page 2.
                                            pageNo++;
                                            if (isDropDown) {
                                                listView.setDropDownStyle(true);
                                                listView.setOnBottomStyle(true);
                                                // Set again on every refresh. Each tap starts an
                                                // append load for the current pageNo.
                                                listView.setOnBottomListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new GetDataTask(false).execute();
                                                    }
                                                });
                                                newsList = (List<NewsRaiders>) object[1];
                                                newsRaidersAdapter = new TopRaidersAdapter(getActivity(), newsList, listView, 1);
                                                listView.setAdapter(newsRaidersAdapter);
                                                // The header shows the refresh time as month-day and
                                                // hours:minutes:seconds after the prefix.
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                                listView.onDropDownComplete("更新于" + dateFormat.format(new java.util.Date()));
                                            } else {
                                                newsList.addAll((List<NewsRaiders>) object[1]);
                                                newsRaidersAdapter.notifyDataSetChanged();
                                                listView.onBottomComplete();
                                            }
                                        } else {
                                            // Either the header or the footer may have started
                                            // this load, so both are told to finish, and paging is
                                            // switched off.
                                            listView.setHasMore(false);
                                            listView.onBottomComplete();
                                            listView.onDropDownComplete();
                                            ToastUtils.show(getActivity(), "没有数据");
                                        }
                                    } else {
                                        // Reached when the server reports no further pages beyond
                                        // page 1. Example: pageNo 3 with next false appends the
                                        // page, leaves pageNo at 3 and stops the footer from
                                        // offering more.
                                        newsList.addAll((List<NewsRaiders>) object[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();
                                        listView.setHasMore(false);
                                        listView.onBottomComplete();
                                    }
                                }
                            };
                            messageHandler.sendMessage(message);


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors leave pageNo unchanged, so the next attempt asks for the same
                            // page.
                            Message message = Message.obtain();
                            message.obj = new MessageHandler.HandlerMission() {
                                @Override
                                public void exec() {
                                    ToastUtils.show(getActivity(), "没有数据");
                                    proLoading.setVisibility(View.GONE);
                                    // The header or footer that started this load is ready again.
                                    if (isDropDown) {
                                        listView.onDropDownComplete();
                                    } else {
                                        listView.onBottomComplete();
                                    }
                                }
                            };
                            messageHandler.sendMessage(message);
                        }
                    }
            ) {
                @Override
                public RetryPolicy getRetryPolicy() {
                    // Volley waits 5 s, then retries once. Multiplier 1.0 grows the retry's
                    // timeout to 10 s.
                    return new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
                }
            };
            // Lets Volley answer from its disk cache when the response's cache headers allow it.
            jrequest.setShouldCache(true);
            mQueue.add(jrequest);
            // The request has only been queued at this point, so this returns the list as it
            // stands, before the new page arrives.
            return newsList;

        }

    }

    @Override
    public void onResume() {

        // Only defers to the base lifecycle. Loads start from onCreateView and the list gestures,
        // not here.
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

}
