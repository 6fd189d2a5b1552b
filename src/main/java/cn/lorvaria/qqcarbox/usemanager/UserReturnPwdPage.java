/*
 * Screen that takes a registered email and sends a password-recovery request for it. The submit
 * handler first checks that the text is non-empty and then checks it with StringUtils.isEmail. It
 * then shows a cancelable progress dialog and queues a Volley GET, built by NetAddress.getUserPwd,
 * on the shared MainApplication.queue. The response, error and offline paths all use mProDialog in
 * the same way: each one dismisses it and sets it to null, and shows a result only while the
 * dialog is null or still showing. Server messages and the offline toast are posted through
 * MessageHandler as HandlerMission tasks that run on the main looper.
 */
package cn.lorvaria.qqcarbox.usemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.NetAddress;
import cn.lorvaria.qqcarbox.util.NetTool;
import cn.lorvaria.qqcarbox.util.StringUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserReturnPwdPage extends Activity {
	private ImageView mBack;
	private Button mReturnpwdSubmit;
	private EditText mReturnpwd;
	/**
	 * Bound to the main looper in onCreate; each Message sent to it must carry a
	 * MessageHandler.HandlerMission in obj, which it then runs.
	 */
	private Handler messageHandler;
	private ProgressDialog mProDialog;
	private RequestQueue queue;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main_login_returnpwd);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Request queue owned by MainApplication; this page only adds requests to it.
		queue = MainApplication.queue;
		mBack = (ImageView) findViewById(R.id.back_btn_returnpwd);
		mReturnpwd = (EditText) findViewById(R.id.usermanage_username_returnpwd);
		mReturnpwdSubmit = (Button) findViewById(R.id.btn_login_returnpwd_submit);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserReturnPwdPage.this.finish();
			}
		});
		
		mReturnpwdSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is rejected before the format check, so only one of the two toasts
				// appears for a single tap.
				if(mReturnpwd.getText().toString().equals("")){
				    Toast.makeText(UserReturnPwdPage.this, "注册邮箱不能为空！", Toast.LENGTH_LONG).show();
				}else {
					if(!StringUtils.isEmail(mReturnpwd.getText().toString())){
					    Toast.makeText(UserReturnPwdPage.this, "注册邮箱输入不正确!", Toast.LENGTH_LONG).show();
					}else {
						// Guards against a double submit: while the dialog is showing, further
						// taps return without sending. The dialog is cancelable, so the back key
						// can close it while the request is still pending.
						if (mProDialog == null || !mProDialog.isShowing()) {
							mProDialog = ProgressDialog.show(UserReturnPwdPage.this, null,
									"正在发送,请稍等...", true,
									true);
						} else {
							return;
						}
						
						if (NetTool.isConnecting(UserReturnPwdPage.this)) {
							String url = NetAddress.getUserPwd(mReturnpwd.getText().toString());
							JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// The result is read as a pair: index 0 is an Integer status
									// and index 1 is the message text. Any other shape throws
									// ClassCastException here.
									Object[] object = NetAddress.getUserPwdData(response);
									final int status = (Integer) object[0];
									final String msg = (String) object[1];
									// A dialog the user cancelled is non-null but not showing, so
									// this test drops the reply. Otherwise the dialog is closed
									// and set to null so the next tap can show a new one.
									if (mProDialog == null
											|| mProDialog.isShowing()) {
										if (mProDialog != null) {
											mProDialog.dismiss();
											mProDialog = null;
										}
										Message message = Message.obtain();
										message.obj = new MessageHandler.HandlerMission() {
											@SuppressLint("NewApi")
											public void exec() {
												Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
												// Only a positive status closes the page; zero or a
												// negative status keeps it open so the user can
												// correct the email.
												if(status > 0){
													finish();
												}
											}
										};
										messageHandler.sendMessage(message);
									}
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									if (mProDialog == null
											|| mProDialog.isShowing()) {
										if (mProDialog != null) {
											mProDialog.dismiss();
											mProDialog = null;
										}
										Toast.makeText(UserReturnPwdPage.this, "请检查网络是否正常,密码找回失败", Toast.LENGTH_LONG).show();
									}
								}
							}){
								@Override
								public RetryPolicy getRetryPolicy() {
									// 5000 ms timeout, one retry and a backoff multiplier of 1.0.
									// Volley adds timeout times multiplier on a retry, so the
									// first attempt waits up to 5000 ms and the retry up to 10000
									// ms.
									return new DefaultRetryPolicy(5000, 1, 1.0f);
								}
							};
							
							queue.add(jor);
							
						} else {
							// Offline path: the dialog that was just shown is closed at once, and
							// the failure toast is posted through messageHandler.
							if (mProDialog == null
									|| mProDialog.isShowing()) {
								if (mProDialog != null) {
									mProDialog.dismiss();
									mProDialog = null;
								}
								Message msg = Message.obtain();
								msg.obj = new MessageHandler.HandlerMission() {
									public void exec() {
										Toast.makeText(UserReturnPwdPage.this, "请检查网络是否正常,密码找回失败", Toast.LENGTH_LONG).show();
									}
								};
								messageHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// Reports this screen under the fixed name UserReturnPwdPage. onPageStart here and
		// onPageEnd in onPause bracket each visible period.
		MobclickAgent.onPageStart("UserReturnPwdPage");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserReturnPwdPage");
		MobclickAgent.onPause(this);
	}
}
