/*
 * Shows a fixed column of seven authors and, for the selected one, a header card and a paged list
 * of that author's articles, twenty per page, loaded as JSON through Volley. onCreateView binds
 * the views and the author column (intView), installs listeners (intlisten) and loads page 1
 * (intdata), whose response fills the list in setAdapter. Picking an author cancels the requests
 * tagged with this fragment, empties the list and reloads page 1. Scrolling to the end fetches
 * pageNo+1 while isStatus and next allow it. typeid, pageNo, next and isStatus are shared by the
 * author column, the scroll loader and both response paths, and tapping an article opens
 * NewsDetailActivity with its aid, title and litpic.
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
import android.widget.TextView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.NewsDetailActivity;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.adapter.FamousVideoAdapter;
import cn.lorvaria.qqcarbox.adapter.NameAdapter;
import cn.lorvaria.qqcarbox.data.NameData;
import cn.lorvaria.qqcarbox.data.NewsRaiders;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.ToastUtils;
import cn.lorvaria.qqcarbox.view.CircleImageView;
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

public class RaidersMainFragment extends Fragment {
    private View view;
    private ListView list;
    private NameAdapter adapter;
    /**
     * Filled with the seven authors in intView, so its order defines the positions used by
     * positionformove.
     */
    private List<NameData> namelist = new ArrayList<>();
    private View header;
    /**
     * Index of the selected author, 0 to 6. It lives in the fragment, so it survives a rebuilt
     * view.
     */
    private int positionformove = 0;
    private ImageView back;
    private ListView datalist;
    private ProgressBar bar;
    /**
     * Server's "more" flag. Scroll loading stops once a response sets it to false.
     */
    private boolean next = true;
    private FamousVideoAdapter tongyongAdapter;
    /**
     * One list instance shared by every FamousVideoAdapter built here. It is cleared and refilled,
     * never replaced.
     */
    private List<NewsRaiders> tongyongList;
    /**
     * Last page requested. intdata always asks for page 1, and each scroll load raises it by one.
     */
    private int pageNo = 1;
    /**
     * Guards against starting a second page request while one is on its way. It is reset to true
     * when the page request completes.
     */
    private boolean isStatus = true;
    private RequestQueue mQueue;
    private CircleImageView headview;
    private TextView tv_name, tv_num, intro;
    /**
     * Category id sent in both URLs and set from the selected author.
     */
    private int typeid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.famouscommentary, null);
        header = inflater.inflate(R.layout.listview_header_famous, null);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        mQueue=MainApplication.queue;
  
		tongyongList = new ArrayList<>();
        intView();
        intlisten();
        intdata();
        return view;
    }

    private void intView() {
        list = (ListView) view.findViewById(R.id.list);
        back = (ImageView) view.findViewById(R.id.btn_back);
        datalist = (ListView) view.findViewById(R.id.data_list);
        bar = (ProgressBar) view.findViewById(R.id.loading_tishi);
        headview = (CircleImageView) header.findViewById(R.id.headview);
        tv_name = (TextView) header.findViewById(R.id.tv_name);
        tv_num = (TextView) header.findViewById(R.id.tv_num);
        intro = (TextView) header.findViewById(R.id.tv_dec);
        datalist = (ListView) view.findViewById(R.id.data_list);
        // The header is added before any adapter is set, which older ListView versions require.
        // Article rows therefore start at position 1.
        datalist.addHeaderView(header);
        // The fragment outlives its view, so a rebuilt view starts the authors afresh.
        namelist.clear();
        namelist.add(new NameData("Miss", 34620, R.drawable.fenyu));
        namelist.add(new NameData("若风", 34622, R.drawable.zimin));
        namelist.add(new NameData("起小点", 34624, R.drawable.chengzi));
        namelist.add(new NameData("小苍", 34626, R.drawable.wuzg));
        namelist.add(new NameData("小智", 34628, R.drawable.zimo));
        namelist.add(new NameData("JY", 34630, R.drawable.mohan));
        namelist.add(new NameData("其他", 34688, R.drawable.mohan));
        adapter = new NameAdapter(getActivity(), namelist);
        list.setAdapter(adapter);
        // Maps positionformove to the same ids given in namelist above, so changing an author's id
        // means changing both places. Example: index 2 gives 34624, the third author's id. An
        // index outside 0 to 6 leaves typeid unchanged.
        switch (positionformove) {
            case 0:
                typeid = 34620;
                break;
            case 1:
                typeid = 34622;
                break;
            case 2:
                typeid = 34624;
                break;
            case 3:
                typeid = 34626;
                break;
            case 4:
                typeid = 34628;
                break;
            case 5:
                typeid = 34630;
                break;
            case 6:
                typeid = 34688;
                break;
        }
        list.setSelection(positionformove);
        adapter.setPosition(positionformove);
        adapter.notifyDataSetChanged();
        // The header follows positionformove too, so it matches the restored selection.
        intHead();
    }

    private void intlisten() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                list.setSelection(position);
                adapter.setPosition(position);
                adapter.notifyDataSetChanged();
                positionformove = position;
                // intHead reads the field rather than the tapped position, so positionformove must
                // be updated first.
                intHead();
                NameData data = (NameData) list.getItemAtPosition(position);
                typeid = data.getType();
                // The list is cleared before the new author's first page loads, so setAdapter's
                // addAll starts from empty, and the old author's pending requests are cancelled.
                // pageNo is reset after that request is queued, which is fine only because the URL
                // in intdata always uses page 1.
                mQueue.cancelAll(RaidersMainFragment.this);
                // A cancelled Volley request delivers no callback, so the guard is reopened here
                // instead of by the old request.
                isStatus = true;
                tongyongList.clear();
                if (tongyongAdapter != null) {
                    tongyongAdapter.notifyDataSetChanged();
                }
                intdata();
                pageNo = 1;
            }
        });
        datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // With a header, ListView wraps the adapter, and the wrapper reports id -1 for the
                // header row, so tapping the header does nothing.
                if (id != -1) {
                    NewsRaiders model = new NewsRaiders();
                    if (datalist.getHeaderViewsCount() == 0) {
                        model = tongyongList.get(position);
                    } else {
                        // The header holds position 0, so article positions run one ahead.
                        // Example: tapping the first article at position 1 reads
                        // tongyongList.get(0).
                        model = tongyongList.get(position - 1);
                    }
                    Intent it = new Intent(getActivity(), NewsDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("aid", model.getAid());
                    b.putString("title", model.getTitle());
                    b.putString("litpic", model.getLitpic());
                    it.putExtras(b);
                    startActivity(it);
                }
            }
        });
        datalist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // Checked only when the scroll state changes. getCount includes the header, so the
                // test is true when the final article row is visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Example: after page 1, pageNo is 1. Reaching the end sets isStatus to false
                    // and requests page 2, and further scroll stops are ignored until that request
                    // answers.
                    if (isStatus && next) {
                        isStatus = false;
                        pageNo++;
                        String url = "http://api.gamebox.example/index.php?m=Article&a=lists&pageSize=20&typeid=" + typeid + "&page=" + pageNo;
                        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            // 返回数据为jsonobject
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A missing or non-boolean "next" is only logged, and next
                                    // keeps its previous value.
                                    next = response.getBoolean("next");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // obj[0] holds the page's articles. obj[1] is the count that
                                // setAdapter shows in the header.
                                Object[] obj = NetAddress.getFamousData(response);
                                tongyongList.addAll((List<NewsRaiders>) obj[0]);
                                if (!next) {
                                }
                                // Uses the adapter that setAdapter built for page 1, so this path
                                // depends on page 1 having loaded.
                                tongyongAdapter.notifyDataSetChanged();
                                isStatus = true;
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The page did not arrive, so the next scroll asks for it again.
                                pageNo--;
                                isStatus = true;
                            }
                        }) {
                            @Override
                            public RetryPolicy getRetryPolicy() {

                                // Same policy as the first page: 5 s timeout and one retry.
                                return new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
                            }
                        };
                        // The fragment tag lets an author switch drop this page through cancelAll.
                        jor.setTag(RaidersMainFragment.this);
                        jor.setShouldCache(true);
                        mQueue.add(jor);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Chooses the avatar, name line and intro from positionformove, in namelist order. Any other
     * value leaves the header as it was.
     */
    private void intHead() {
        if (positionformove == 0) {
            headview.setImageResource(R.drawable.img_miss);
            tv_name.setText("作者名称：Miss");
            intro.setText("魔兽争霸3星级 争霸2女子冠军最佳解说");
        } else if (positionformove == 1) {
            headview.setImageResource(R.drawable.img_ruofeng);
            tv_name.setText("作者名称：若风");
            intro.setText("他是英雄联盟选手中最有具传奇色彩的一位");
        } else if (positionformove == 2) {
            headview.setImageResource(R.drawable.img_qixiaodian);
            tv_name.setText("作者名称：起小点");
            intro.setText("他的视频主要以搞笑和精彩集锦为主。");
        } else if (positionformove == 3) {
            headview.setImageResource(R.drawable.img_xiaocang);
            tv_name.setText("作者名称：小苍");
            intro.setText("小苍为LOL解说出品了大量视频");
        } else if (positionformove == 4) {
            headview.setImageResource(R.drawable.img_xiaozhi);
            tv_name.setText("作者名称：小智");
            intro.setText("幽默搞笑的语句和无节操的段子层出不穷");
        } else if (positionformove == 5) {
            headview.setImageResource(R.drawable.img_jy);
            tv_name.setText("作者名称：JY");
            intro.setText("是的，JY因为解说LOL视频为大家熟知");
        } else if (positionformove == 6) {
            headview.setImageResource(R.drawable.img_qita);
            tv_name.setText("作者名称：其他");
            intro.setText("每天都有好玩的英雄联盟视频等你来看。");
        }
    }

    /**
     * Always requests page 1 for the current typeid and shows the spinner until a response or an
     * error arrives. pageNo and clearing the list are left to the caller, and the fragment tag
     * lets an author switch cancel it.
     */
    private void intdata() {
        bar.setVisibility(View.VISIBLE);
        final String url = "http://api.gamebox.example/index.php?m=Article&a=lists&page=1&pageSize=20&typeid=" + typeid + "&fv";
        JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            // 返回数据为jsonobject
            @Override
            public void onResponse(JSONObject response) {
                setAdapter(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list keeps its previous adapter and contents, which are empty if
                // an author switch started this load.
                bar.setVisibility(View.GONE);
                ToastUtils.show(getActivity(), "获取数据失败");
            }
        }) {
            @Override
            public RetryPolicy getRetryPolicy() {

                return new DefaultRetryPolicy(5 * 1000, 1, 1.0f);
            }
        };
        jor.setTag(this);
        jor.setShouldCache(true);
        mQueue.add(jor);
    }

    /**
     * Handles the page-1 response: stores the more flag, sets the video count text, appends the
     * articles to the shared list and builds a fresh adapter over it.
     */
    private void setAdapter(JSONObject response) {
        try {
            next = response.getBoolean("next");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Object[] obj = NetAddress.getFamousData(response);
        // obj[1] is cast to int, so getFamousData must place an Integer there.
        tv_num.setText("视频数量：" + (int) obj[1]);
        tongyongList.addAll((List<NewsRaiders>) obj[0]);
        // A new adapter is built on each first-page load. It is attached only when items exist;
        // the spinner is hidden either way.
        tongyongAdapter = new FamousVideoAdapter(getActivity(), tongyongList);
        if (next) {
        }
        if (!tongyongAdapter.isEmpty()) {
            datalist.setAdapter(tongyongAdapter);
            datalist.setVisibility(View.VISIBLE);
        }
        bar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Only defers to the base lifecycle.
        super.onDestroy();
    }
}
