/*
 * Lists the replies to one forum post, one row per Comment, showing the author, a relative time
 * and the text. A delete icon appears only on replies whose author matches the "userName" stored
 * in shared preferences. Tapping the icon opens a confirmation dialog. deleteReply then sends a
 * GET through the application's shared Volley queue, carrying the reply id and the thread and post
 * ids fixed at construction. The parsed status decides the outcome. The list removal and redraw
 * are wrapped as a MessageHandler mission and sent to a handler bound to the main looper.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.Comment;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.StringUtils;
import cn.lorvaria.qqcarbox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class BbsReplyAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;
	private RequestQueue mQueue;
	/**
	 * tid and pid are fixed for the adapter's lifetime and go into every delete request next to
	 * the reply id.
	 */
	private int tid;
	private int pid;
	private Handler messageHandler;
	private SharedPreferences preferences;

	/**
	 * 构造Adapter
	 * 
	 * @param context
	 * @param list
	 * @param tid
	 * @param pid
	 */
	public BbsReplyAdapter(Activity context,List<Comment> list, int tid,
			int pid) {
		this.context = context;
		this.list = list;
		this.tid = tid;
		this.pid = pid;
		// Binding to the main looper means messages sent from any thread are handled on the main
		// thread, where the list and views can be changed.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		// The stored "userName" in this preferences file decides, in getView, which rows get a
		// delete icon.
		preferences = context.getSharedPreferences("qqcarbox", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Comment comment = list.get(position);
		// Each call inflates a new row instead of reusing convertView, so the visibility and
		// listener set below never carry over from another comment's row.
		View rooview = View.inflate(context, R.layout.bbs_reply_list_item, null);
		TextView tvauthor = (TextView) ViewHolder.get(rooview,
				R.id.tv_bbs_name_reply);
		TextView tvdate = (TextView) ViewHolder.get(rooview,
				R.id.tv_bbs_date_reply);
		TextView tvcomment = (TextView) ViewHolder.get(rooview,
				R.id.tv_bbs_message_reply);
		final ImageView ivdelete = (ImageView) ViewHolder.get(rooview, R.id.iv_bbs_comment_delete);

		tvauthor.setText(comment.getAuthor());
		tvdate.setText(StringUtils.friendly_time(comment.getDateline()));
		tvcomment.setText(comment.getComment());
		
		// This is an exact, case-sensitive string match, and getAuthor() must not return null,
		// since equals is called on it.
		if(comment.getAuthor().equals(preferences.getString("userName", "")))
		{
			ivdelete.setVisibility(View.VISIBLE);
			ivdelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.float_icon)
					.setTitle("温馨提示")
					.setMessage("您确定要删除此评论?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Both the id and the Comment object are passed on: the id
									// goes to the server, and the object is what gets removed from
									// the list on success.
									deleteReply(comment.getId(),comment);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
		}
		else
		{
			ivdelete.setVisibility(View.GONE);
		}
		
		return rooview;
	}
	
	private void deleteReply(int repid, final Comment comment)
	{
		// The three ids become the id, tid and pid query parameters. For example, reply 12 in
		// thread 3, post 7 ends the query with id=12&tid=3&pid=7.
		String pathUrl = "http://bbs.lorvaria.cn/api/zhushouapi.php?action=deletecomment&id="+repid+"&tid="+tid+"&pid="+pid;
		// Method 0 is Volley's GET, and the null JSONObject means no request body is sent.
		JsonObjectRequest jrequest = new JsonObjectRequest(0, pathUrl, (JSONObject) null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The casts assume element 0 is an Integer status and element 1 a String message.
				// Any other shape throws here.
				Object[] object = NetAddress.getDeleteReply(response);
				final int status = (Integer) object[0];
				final String message = (String)object[1];
				Message msg = Message.obtain();
				// The list change is not done in this callback. It is packaged as a mission in
				// msg.obj for the main-looper handler to run.
				msg.obj = new MessageHandler.HandlerMission() {
					
					@Override
					public void exec() {
						// Only status 1 counts as deleted: the comment leaves the shared list, the
						// view redraws and the server's message is shown. Any other status leaves
						// the list unchanged.
						if(status == 1)
						{
							list.remove(comment);
							notifyDataSetChanged();
							ToastUtils.show(context, message);
						}
						else
						{
							ToastUtils.show(context, "删除失败!");
						}
					}
				};
				messageHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors and timeouts only show a toast, and the comment stays in the
				// list.
				ToastUtils.show(context, "请检查网络是否连接正常");
			}
		})
		{
			@Override
			public RetryPolicy getRetryPolicy() {
				// The first attempt waits 5000 ms and one retry is allowed. With multiplier 1.0
				// the retry timeout grows by 5000 × 1.0 to 10000 ms.
				return new DefaultRetryPolicy(5000, 1, 1.0f);
			}
		};
		// Caching is off, so a repeated delete always reaches the server rather than replaying a
		// stored response.
		jrequest.setShouldCache(false);
		mQueue.add(jrequest);
	}
}
