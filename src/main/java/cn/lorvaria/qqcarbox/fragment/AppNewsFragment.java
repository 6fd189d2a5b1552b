/*
 * Shows a paged news list under an auto-scrolling banner header, filling both from JSON requests
 * placed on the application-wide Volley queue. onCreateView builds the views once and starts two
 * requests, one for banner items and one for the first list page. Their responses are parsed by
 * NetAddress into callbacks that post UI work as MessageHandler.HandlerMission objects to a
 * main-looper handler. Scrolling to the last row requests the next page and appends it to the list
 * the adapter already holds, with pageNumber, isHaveNext and isStatus as the shared paging state.
 * A failed first load swaps in a broken-network view whose refresh image reruns the first-page
 * request.
 */
package cn.lorvaria.qqcarbox.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.adapter.ImagePagerAdapter;
import cn.lorvaria.qqcarbox.adapter.TopRaidersAdapterNovideopic;
import cn.lorvaria.qqcarbox.data.BannerData;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.AnimationUtil;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.ToastUtils;
import cn.lorvaria.qqcarbox.view.AutoScrollViewPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.lorvaria.qqcarbox.webinterface.GetDataBackcall;
import cn.trinea.android.common.util.ListUtils;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//得到应用新闻列表
public class AppNewsFragment extends Fragment {
    private Context context;
    private ListView lvSearchResult;
    private RequestQueue queue;
    private Handler messageHandler;
    private TopRaidersAdapterNovideopic appNewsListAdapter;
    private List<NewsRaiders> appNewsList;
    private TextView tv_noResult;
    private ProgressBar pbLoading;
    /**
     * Taken from element 1 of each parsed result array; it decides whether the load-more footer is
     * shown and whether scrolling may request another page.
     */
    private boolean isHaveNext;
    private String channel;
    private RelativeLayout rootView;
    private View loadMoreView;  //加载更多
    private AutoScrollViewPager pager;
    private RadioGroup mGroup;
    private List<BannerData> bannerList = new ArrayList<BannerData>();
    private View listView_head;
    /**
     * Page index put into the list URL; starts at 1, is raised before each scroll request and
     * lowered again when that request fails.
     */
    private int pageNumber = 1;
    // False while a scroll page is on its way, so that no other page is requested meanwhile.
    private boolean isStatus = true;
    //断网提醒界面
    private  ImageView brokeView;  //视图中的图像
    private  View brokenNetView;
    private boolean isAddBrokenNetView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root and its child views are built and the data requested only on the first call;
        // later calls reuse the same views, so the list is not fetched again.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_search_result_strategy, null);
            listView_head = inflater.inflate(R.layout.listview_head_banner, null);
            loadMoreView = inflater.inflate(R.layout.load_more, null);
            messageHandler = new MessageHandler(Looper.getMainLooper());
            // The queue must be assigned before initAllItems and initData, since both add requests
            // to it.
            queue = MainApplication.queue;
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            initView(rootView);
            initAllItems();
            initData();
        }
        // A reused root may still be attached to the previous container, and a ViewGroup refuses
        // to add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        pager = (AutoScrollViewPager) listView_head.findViewById(R.id.tuijian_pager);
        mGroup = (RadioGroup) listView_head.findViewById(R.id.radioGroup1);

        lvSearchResult = (ListView) rootView.findViewById(R.id.search_result_strategy_list);
        tv_noResult = (TextView) rootView.findViewById(R.id.tv_search_none_result);
        pbLoading = (ProgressBar) rootView.findViewById(R.id.loading_tishi);

        // The banner header is added here, before any adapter is set in the success callback,
        // because older platform versions reject a header added after setAdapter.
        lvSearchResult.addHeaderView(listView_head);
        lvSearchResult.setOnScrollListener(scrollListener);
        DisplayMetrics _dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(_dm);
        int screenW = _dm.widthPixels;
        DecimalFormat df = new DecimalFormat("0");//格式化为整数
        // The banner is half the screen width tall; for example 1080 px gives 540, and 1081 px
        // gives 540.5, which DecimalFormat's default half-even rounding turns into "540".
        int heights = Integer.parseInt(df.format(screenW * 0.5));
        pager.getLayoutParams().height = heights;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
    /**
     * Requests the page at pageNumber; a parsed response goes through NetAddress.getNewsList into
     * getDataBackCall, while a network failure shows the broken-network view. The refresh image
     * calls this again.
     */
    private void initData() {
        String url = getUrl();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NetAddress.getNewsList(getDataBackCall, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                showErrorView();
            }
        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                // Volley waits 5000 ms on the first try and retries once; with a multiplier of 1.0
                // the retry's timeout grows by 5000 ms to 10000 ms.
                return new DefaultRetryPolicy(
                        5000,
                        1, 1.0f);
            }
        };
        queue.add(jsonObjectRequest);
        jsonObjectRequest.setShouldCache(true);
    }

    //显示异常
    private void showErrorView() {
        // UI changes are wrapped in a HandlerMission and sent to messageHandler, which runs on the
        // main looper, so they execute on the UI thread.
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            public void exec() {
                try {
                    lvSearchResult.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    // The list and spinner are hidden first, and the broken-network view is
                    // inflated only if it does not exist yet.
                    initBrokenNetView();
                    // The flag keeps the broken-network view from being added to the root twice;
                    // removing the view on success clears it so a later failure can add it again.
                    if (!isAddBrokenNetView) {
                        rootView.addView(brokenNetView, new ViewGroup.LayoutParams(rootView.getWidth(),
                                rootView.getHeight()));
                        isAddBrokenNetView = true;
                    }
                    Toast.makeText(getActivity(), "网络状态不好哦,请检查网络是否正常", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        messageHandler.sendMessage(msg);
    }

    /**
     * Inflates the broken-network view and wires its refresh listener only once; later failures
     * reuse the same view and listener.
     */
    private void initBrokenNetView() {
        if (brokenNetView == null) {
            brokenNetView = getActivity().getLayoutInflater().inflate(R.layout.broken_network_view, null);
            brokeView = (ImageView) brokenNetView.findViewById(R.id.broken_net_refresh);
            brokeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh spins the image, shows the list again and repeats the first-page
                    // request with the current pageNumber; on success getDataBackCall clears the
                    // animation and removes this view.
                    AnimationUtil.loadanim(brokeView, getActivity(), R.anim.xuanzhuan);
                    lvSearchResult.setVisibility(View.VISIBLE);
                    initData();
                }
            });
        }
    }

    /**
     * Builds the list URL from a fixed type id, a page size of 20 and the current pageNumber; for
     * example after two scroll loads the page parameter is 3.
     */
    private String getUrl() {
        return NetAddress.getSearchFullUrl("m=Article&a=lists", new String[][]{
                {"typeid", "41061"},
                {"page", pageNumber + ""},
                {"pageSize", "20"}});

    }

    //获取轮播图
    private void initAllItems() {
        // Asks for the first page of at most four banner items, which matches the four indicator
        // buttons handled in onPageSelected.
        String bannerUrl = "http://news-api.example/index.php?m=Article&a=lists&page=1&typeid=41061&flag=f,p&pageSize=4";
        JsonObjectRequest jrequest = new JsonObjectRequest(
                Request.Method.GET, bannerUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The parsed list replaces bannerList before the UI task is posted; the task
                // checks for null or empty, so an empty answer leaves the pager without an
                // adapter.
                bannerList = NetAddress.getBannerData(response);
                Message message = Message.obtain();
                message.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        if (bannerList != null && bannerList.size() > 0) {
                            initBannerData();
                        }
                    }
                };
                messageHandler.sendMessage(message);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Message message = Message.obtain();
                message.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        ToastUtils.show(getActivity(), "网络连接失败，请检查网络是否正常");
                    }
                };
                messageHandler.sendMessage(message);
            }
        }) {
            @Override
            public RetryPolicy getRetryPolicy() {
                return new DefaultRetryPolicy(
                        5000,
                        1, 1.0f);
            }
        };
        jrequest.setShouldCache(true);
        queue.add(jrequest);
    }

    private void initBannerData() {
        // The adapter loops infinitely, and a new slide is shown every 5000 ms.
        pager.startAutoScroll(); // 开始自动播放
        pager.setAdapter(new ImagePagerAdapter(getActivity(), bannerList)
                .setInfiniteLoop(true));
        pager.setInterval(5000);
        pager.setStopScrollWhenTouch(true); // 设置滑动时是否可以继续轮播
        // 页面切换时同步指示点
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With an infinite loop the position grows past the item count, so it is reduced
                // modulo the banner size and shifted to 1..4; for example with 4 items position 6
                // gives 6 % 4 + 1 = 3, checking radio2. Results above 4 leave the indicator
                // unchanged.
                switch (position % ListUtils.getSize(bannerList) + 1) {
                    case 1:
                        mGroup.check(R.id.radio0);
                        break;
                    case 2:
                        mGroup.check(R.id.radio1);
                        break;
                    case 3:
                        mGroup.check(R.id.radio2);
                        break;
                    case 4:
                        mGroup.check(R.id.radio3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //首次加载新闻列表
    private GetDataBackcall getDataBackCall = new GetDataBackcall() {
        @Override
        public void backcall(final Object option) {
            // The parsed result is an Object array holding the item list at index 0 and the
            // has-more flag at index 1; both are read before the UI task is posted.
            isHaveNext = (Boolean) ((Object[]) option)[1];
            appNewsList = (List<NewsRaiders>) ((Object[]) option)[0];
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    try {
                        tv_noResult.setVisibility(View.GONE);
                        pbLoading.setVisibility(View.GONE);
                        if (appNewsList != null && appNewsList.size() != 0) {
                            // A new adapter is built on each successful first load, including
                            // after a refresh; scroll loads append to appNewsList and notify this
                            // adapter, so both must refer to the same list.
                            appNewsListAdapter = new TopRaidersAdapterNovideopic(getActivity(), appNewsList, lvSearchResult, 0);
                            // The footer is added only when more pages exist and no footer is
                            // present, so a repeated first load does not add it twice.
                            if (isHaveNext && lvSearchResult.getFooterViewsCount() == 0 &&
                                    loadMoreView != null) {
                                lvSearchResult.addFooterView(loadMoreView);
                            }
                            lvSearchResult.setAdapter(appNewsListAdapter);
                            lvSearchResult.setVisibility(View.VISIBLE);
                            // brokeView is non-null only after the broken-network view was
                            // inflated; then its animation is stopped and the view taken off the
                            // root.
                            if (brokeView != null) {
                                brokeView.clearAnimation();
                                rootView.removeView(brokenNetView);
                                isAddBrokenNetView = false;
                            }
                        } else {
                            // An empty or null first page hides the list and shows the no-result
                            // text instead.
                            lvSearchResult.setVisibility(View.GONE);
                            tv_noResult.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            messageHandler.sendMessage(message);
        }

        @Override
        public void errorBackcall(final Object option) {
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    pbLoading.setVisibility(View.GONE);
                    lvSearchResult.setVisibility(View.GONE);
                    tv_noResult.setVisibility(View.VISIBLE);
                }
            };
            messageHandler.sendMessage(message);
        }
    };

    //监听ListView的滑动改变事件
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Another page is requested only when the last adapter row, which includes the footer,
            // is visible, the server reported more data and no page is on its way.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && isHaveNext && isStatus) {
                // The flag is cleared and the page raised before sending, so further scroll-state
                // events during the request send nothing; for example with page 1 shown, page 2 is
                // requested.
                isStatus = false;
                pageNumber++;
                String url = getUrl();
                queue.add(new JsonObjectRequest(url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                NetAddress.getNewsList(scrollToGetDataCallBack, response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The page did not arrive, so the next scroll asks for it again.
                        pageNumber--;
                        isStatus = true;
                        Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public RetryPolicy getRetryPolicy() {
                        return new DefaultRetryPolicy(
                                5000,
                                1, 1.0f);
                    }
                });
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    private GetDataBackcall scrollToGetDataCallBack = new GetDataBackcall() {
        @Override
        public void backcall(final Object option) {
            // The has-more flag is updated at once, before the new items reach the list on the UI
            // thread.
            isHaveNext = (Boolean) ((Object[]) option)[1];
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // New items are appended to the list the adapter holds; on the last page the
                    // footer is removed, and isStatus is reset only after the list is updated so
                    // the next scroll can load again.
                    appNewsList.addAll((List<NewsRaiders>) ((Object[]) option)[0]);
                    if (!isHaveNext) {
                        lvSearchResult.removeFooterView(loadMoreView);
                    }
                    appNewsListAdapter.notifyDataSetChanged();
                    isStatus = true;
                }
            };
            messageHandler.sendMessage(message);
        }

        @Override
        public void errorBackcall(final Object option) {
            Message message = Message.obtain();
            message.obj = new MessageHandler.HandlerMission() {
                @Override
                public void exec() {
                    // A parse failure only hides the spinner and reopens paging, so the next
                    // scroll to the end sends another request.
                    pbLoading.setVisibility(View.GONE);
                    isStatus = true;
                }
            };
            messageHandler.sendMessage(message);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll and the analytics page timer run only while the fragment is resumed; pager
        // is already set, because onCreateView runs before onResume.
        pager.startAutoScroll();
        MobclickAgent.onPageStart("AppNewsFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping auto-scroll here pairs with the start in onResume, and the analytics page ends
        // with the same name it started with.
        pager.stopAutoScroll();
        MobclickAgent.onPageEnd("AppNewsFragment");
        MobclickAgent.onPause(getActivity());
    }
}
