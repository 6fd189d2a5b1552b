/*
 * Shows three fixed categories in one list and the articles of the selected category in a second
 * list, loaded as JSON pages of 20 through the shared Volley queue. onCreateView finds the views
 * first. Then intlisten fills the categories and sets typeid from the remembered index. Only after
 * that does intdata ask for page 1, since its URL needs typeid. Later pages load when the article
 * list stops scrolling on its last row, and a category tap cancels this fragment's pending
 * requests, empties the item list and reloads page 1.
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

public class OnlineMainFragment extends Fragment {
	private View view;
	/**
	 * Articles of the current category in page order; each loaded page is appended here, and the
	 * adapter built in setAdapter shows this same list.
	 */
	private List<NewsRaiders> tongyongList;
	private ListView list, datalist;
	private ProgressBar bar;
	private NameAdapter adapter;
	private List<NameData> namelist = new ArrayList<NameData>();
	private int positionformove = 0;// 当前选中的分类下标
	private RequestQueue mQueue;
	private FamousVideoAdapter tongyongAdapter;
	/**
	 * Category id sent as the typeid query parameter; it is 0 until intlisten maps positionformove
	 * onto it.
	 */
	private int typeid;
	/**
	 * Server's more-pages flag, read from the "next" key of each reply; while it is false the
	 * scroll listener loads nothing.
	 */
	private boolean next = true;
	private int pageNo = 1;// 当前页数
	/**
	 * Guards the bottom-scroll load; it is set back to true when the page request completes.
	 */
	private boolean isStatus = true;
	private ImageView back;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.famouscommentary, null);
		view.findViewById(R.id.title).setVisibility(View.GONE);
		// Requests added here carry this fragment as their tag.
		mQueue = MainApplication.queue;
		tongyongList = new ArrayList<NewsRaiders>();
		// Order matters: intdata builds its URL from typeid, which intlisten sets.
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

	}

	private void intlisten() {
		// The fragment outlives its view, so a rebuilt view starts the categories afresh.
		namelist.clear();
		namelist.add(new NameData("TOP系列", 34632, R.drawable.fenyu));
		namelist.add(new NameData("精彩集锦", 34634, R.drawable.zimin));
		namelist.add(new NameData("坑爹集锦", 34636, R.drawable.chengzi));
		adapter = new NameAdapter(getActivity(), namelist);
		list.setAdapter(adapter);
		// Maps the remembered index to the same ids the three NameData entries carry, e.g. index 1
		// gives 34634; any other index leaves typeid unchanged.
		switch (positionformove) {
		case 0:
			typeid = 34632;
			break;
		case 1:
			typeid = 34634;
			break;
		case 2:
			typeid = 34636;
			break;
		default:
			break;
		}
		list.setSelection(positionformove);
		adapter.setPosition(positionformove);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list.setSelection(position);
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				positionformove = position;
				NameData data = (NameData) list.getItemAtPosition(position);
				// The tapped entry's id drives every later URL until the next tap.
				typeid = data.getType();
				// The list is cleared before the first-page reload so the new category's items are
				// not appended to the old ones; the old category's pending requests are cancelled
				// so that their replies are not appended either.
				mQueue.cancelAll(OnlineMainFragment.this);
				// Resetting the guard lets the new category page, even if a cancelled old request
				// had left it false.
				isStatus = true;
				tongyongList.clear();
				if (tongyongAdapter != null) {
					tongyongAdapter.notifyDataSetChanged();
				}
				intdata();
				// intdata always asks for page 1 with a fixed URL, so resetting pageNo after it is
				// still in time: the next bottom scroll raises it to 2.
				pageNo = 1;
			}
		});
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders data = (NewsRaiders) datalist
						.getItemAtPosition(position);
				// The tapped article's title, picture and aid reach NewsDetailActivity as the
				// extras "title", "litpic" and "aid".
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				intent.putExtra("title", data.getTitle());
				intent.putExtra("litpic", data.getLitpic());
				intent.putExtra("aid", data.getAid());
				startActivity(intent);

			}
		});
		datalist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到底部时加载下一页
				if ((view.getLastVisiblePosition() == view.getCount() - 1)
						&& isStatus && next) {
					// The guard is cleared before the request, so further scroll-state changes do
					// nothing while it is pending; pageNo is raised first, so after page 1 the URL
					// asks for page=2.
					isStatus = false;
					pageNo++;
					String url = "http://api.newsapp.example/index.php?m=Article&a=lists&pageSize=20&typeid="
							+ typeid + "&page=" + pageNo;

					JsonObjectRequest jor = new JsonObjectRequest(url, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {

									try {
										// If the reply lacks "next", the exception is caught and
										// the previous value stays.
										next = response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// getFamousData returns an array whose first element is this
									// page's item list.
									Object[] obj = NetAddress
											.getFamousData(response);
									tongyongList
											.addAll((List<NewsRaiders>) obj[0]);

									if (!next) {

									}
									// tongyongAdapter was built by setAdapter around tongyongList,
									// so it sees the appended items.
									tongyongAdapter.notifyDataSetChanged();
									isStatus = true;
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// The page did not arrive, so the next scroll asks for it
									// again.
									pageNo--;
									isStatus = true;
								}
							}) {
						@Override
						public RetryPolicy getRetryPolicy() {
							// Each attempt times out after 5000 ms, with one retry and a backoff
							// multiplier of 1.0.
							return new DefaultRetryPolicy(
									5 * 1000, 1, 1.0f);
						}
					};
					// The tag lets a category tap drop this request through cancelAll.
					jor.setTag(OnlineMainFragment.this);
					jor.setShouldCache(true);
					mQueue.add(jor);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void intdata() {
		// The spinner is hidden again by setAdapter or by the error listener.
		bar.setVisibility(View.VISIBLE);
		String url = "http://api.newsapp.example/index.php?m=Article&a=lists&page=1&pageSize=20&typeid="
				+ typeid + "&fv";
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						setAdapter(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						bar.setVisibility(View.GONE);
						// On failure the lists keep what they had and a toast reports it.
						ToastUtils.show(getActivity(), "获取数据失败");
					}
				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				return new DefaultRetryPolicy(5 * 1000, 1,
						1.0f);
			}
		};
		jor.setTag(this);
		jor.setShouldCache(true);
		mQueue.add(jor);

	}

	/**
	 * Handles a page-1 reply by recording next, appending the items to tongyongList and wrapping
	 * that list in a new FamousVideoAdapter. After a category tap the list was cleared first, so
	 * it holds only this page, e.g. 20 items.
	 */
	private void setAdapter(JSONObject response) {
		try {
			next = response.getBoolean("next");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		Object[] obj = NetAddress.getFamousData(response);
		tongyongList.addAll((List<NewsRaiders>) obj[0]);
		tongyongAdapter = new FamousVideoAdapter(getActivity(), tongyongList);
		if (next) {

		}
		// The list only switches over when at least one item came back; the spinner is hidden
		// either way.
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
