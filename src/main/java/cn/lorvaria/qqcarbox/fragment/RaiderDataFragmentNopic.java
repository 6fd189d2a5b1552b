/*
 * Loads one category's articles ten per page into a DropDownListView backed by
 * TopRaidersAdapterNovideopic. The category id and the query-parameter name come from the
 * arguments "typeid" and "type". A GetDataTask enqueues one Volley request per load, and its
 * listeners send HandlerMission messages to a MessageHandler on the main looper, where the list,
 * footer and spinner are updated. The initial load and each pull-down request page 1 and rebuild
 * the adapter, and the footer listener installed then appends later pages. The page counter and
 * the more-pages flag are fields shared across tasks.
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
import cn.lorvaria.qqcarbox.adapter.TopRaidersAdapterNovideopic;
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
 * Same paging flow as RaiderDataFragment, using the adapter without video pictures.
 */
@SuppressLint("ValidFragment")
public class RaiderDataFragmentNopic extends Fragment {
	private View view;

	private List<NewsRaiders> newsList;

	private Handler messageHandler;// 消息处理器
	/**
	 * Counts the page requested next; a page with items moves it forward by one.
	 */
	private int pageNo = 1;// 默认页数
	private int typeid;
	/**
	 * Used by getUrl as the parameter name, with typeid as its value.
	 */
	private String typel;

	private DropDownListView listView;
	private RequestQueue mQueue;

	private TopRaidersAdapterNovideopic newsRaidersAdapter;
	/**
	 * Holds slot 0 of the last parsed reply.
	 */
	private boolean next = false;

	private ProgressBar proLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.raiderdata_list, null);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();

		// A missing arguments bundle makes getArguments return null, so this fragment must be
		// created with one.
		Bundle bundle = getArguments();
		typeid = bundle.getInt("typeid");
		typel = bundle.getString("type");
		intView();
		intData();

		// Runs the first load in pull-down mode so the adapter and footer get set up.
		new GetDataTask(true).execute();
		return view;
	}

	private void intView() {

		listView = (DropDownListView) view.findViewById(R.id.listview);
		proLoading = (ProgressBar) view.findViewById(R.id.progress_list);
	}

	/**
	 * 设置下拉刷新监听
	 */
	private void intData() {
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Back to page 1; the pull-down path will swap in a new list.
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});
	}

	/**
	 * For example, pageNo 3 with type "t" and id 7 gives a URL ending in "page=3&t=7&gr".
	 */
	private String getUrl(int typeid) {
		return "http://api.newsapp.example/index.php?m=Article&a=lists&pageSize=10&page="
				+ pageNo + "&" + typel + "=" + typeid + "&gr";

	}

	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		/**
		 * Chooses between replacing the list (first load, pull-down) and appending to it (footer
		 * tap).
		 */
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {

			// pageNo is read when the task runs, not when it was created.
			String raidersURL = getUrl(typeid);
			JsonObjectRequest jrequest = new JsonObjectRequest(
					Request.Method.GET,
					raidersURL,
					(JSONObject) null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Slot 0 holds the more-pages flag, slot 1 the list of items.
							final Object[] object = NetAddress
									.getNewsRaidersData(response);
							next = (Boolean) object[0];
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// 已无更多页时停止加载更多
									if (next || pageNo == 1) {
										// Entered when more pages remain or the reply is for page
										// 1; e.g. pageNo 4 with next false goes to the last-page
										// branch instead.
										if (object[1] != null
												&& ((List<NewsRaiders>) object[1])
														.size() > 0) {
											proLoading.setVisibility(View.GONE);
											// Only a page with items moves the counter.
											pageNo++;
											if (isDropDown) {
												// 实现下拉刷新
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
												listView.setOnBottomListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														new GetDataTask(false)
																.execute();

													}
												});

												// The new list replaces the old one, and footer
												// pages are later added to it.
												newsList = (List<NewsRaiders>) object[1];

												// 设置相应的adapter
												newsRaidersAdapter = new TopRaidersAdapterNovideopic(
														getActivity(),
														newsList, listView, 0);
												listView.setAdapter(newsRaidersAdapter);
												// 设置刷新日期
												SimpleDateFormat format = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于"
														+ format.format(new Date()));
											}
											// 如果是点击更多事件
											else {
												newsList
														.addAll((List<NewsRaiders>) object[1]);

												newsRaidersAdapter
														.notifyDataSetChanged();
												// 通知listview更新数据
												listView.onBottomComplete();
											}
										} else {
											// 如果数据出错显示更多不可点击
											listView.setHasMore(false);
											listView.onBottomComplete();
											listView.onDropDownComplete();
											// 返回的数据为空
											ToastUtils.show(getActivity(),
													"没有数据");
										}
									} else {
										// The server reported the last page: it is appended and the
										// footer is switched to "no more".
										newsList.addAll((List<NewsRaiders>) object[1]);
										// The counter stays where it is, and the footer then shows
										// no more.
										newsRaidersAdapter.notifyDataSetChanged();
										listView.setHasMore(false);
										listView.onBottomComplete();
									}
								}
							};
							messageHandler.sendMessage(message);

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// On error a toast is shown, the spinner stops and the header
									// or footer that started this load is ready again; pageNo is
									// unchanged.
									ToastUtils.show(getActivity(), "没有数据");
									proLoading.setVisibility(View.GONE);
									if (isDropDown) {
										listView.onDropDownComplete();
									} else {
										listView.onBottomComplete();
									}
								}
							};
							messageHandler.sendMessage(message);
						}
					}) {
				@Override
				public RetryPolicy getRetryPolicy() {
					// 5 s per attempt, one retry, backoff multiplier 1.0.
					return new DefaultRetryPolicy(5 * 1000,
							1, 1.0f);
				}
			};
			jrequest.setShouldCache(true);
			mQueue.add(jrequest);
			// Returned before any reply arrives; results only come through the listeners.
			return newsList;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
