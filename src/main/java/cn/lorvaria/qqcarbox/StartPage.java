/*
 * Shows the splash screen, sometimes replaced by a start-page ad, and then hands off to
 * MainActivity. onCreate picks a background from the channel meta value and asks for three runtime
 * permissions. Whether they are granted or refused, the same check chooses between an ad and a
 * plain 1.5 s fade. The ad image comes from a private file when one matching the stored
 * "startadver" path exists. Otherwise it comes from the network through a Volley ImageLoader whose
 * cache also writes each bitmap to private storage. The fade, the skip button and an ad tap with
 * no known status all end in redirectTo, which isFristLoad limits to one launch.
 */
package cn.lorvaria.qqcarbox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.qqcarbox.dao.AddDataDao;
import cn.lorvaria.qqcarbox.data.GGData;
import cn.lorvaria.qqcarbox.util.DownloadServices;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.NetTool;
import cn.lorvaria.qqcarbox.util.StringUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.trinea.android.common.util.PreferencesUtils;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

/**
 * 启动页面
 */

public class StartPage extends Activity {

	private Handler messageHandler;
	/**
	 * Length in milliseconds of the fade used when no ad is shown; the ad paths use 5 * 1000
	 * instead.
	 */
	public static final int MAX_WATTING_TIME = 1500;

	private GGData addata = null;
	private RelativeLayout rl_bg;
	private RequestQueue mQueue;

	private String ALBUM_PATH;

	/**
	 * Guards redirectTo so MainActivity is started at most once, even if the skip button and the
	 * end of the fade both fire.
	 */
	private boolean isFristLoad = true;

	private boolean isFirstClick = true;

	private Button jump;

	private Bitmap bitmapbendi;
	private ViewGroup container;

	private ImageView startadr;

	/**
	 * Action code of the loaded ad, read by the click listener at tap time; it stays 0 when no ad
	 * record was loaded, and 0 falls through to redirectTo.
	 */
	private int status;

	/**
	 * Set by onResume after its check and cleared by onPause; next only launches MainActivity when
	 * the flag is already true.
	 */
	public boolean canJump = false;

	private View view;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StartPage");
		MobclickAgent.onResume(this);
		// The check runs before the flag is set, so the first onResume after onCreate never calls
		// next.
		if (canJump) {
			next();
		}
		canJump = true;
	}

	@Override

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StartPage");
		MobclickAgent.onPause(this);
		canJump=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back and home key codes so they cannot dismiss the splash;
		// any other key keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kjb = new KJBitmap();
		MobclickAgent.openActivityDurationTrack(false);
		// Shares the application-wide Volley queue, which both the image loader and getGGTongji
		// use.
		mQueue = MainApplication.queue;

		// Bound to the main looper so messages sent by jumpani are handled on the UI thread, where
		// the view animation is started.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		view = View.inflate(this, R.layout.start, null);
		LinearLayout wellcome;
		wellcome = (LinearLayout) view.findViewById(R.id.app_start_view);

		setContentView(view);

		rl_bg = (RelativeLayout) wellcome.findViewById(R.id.rl_bg);
		jump = (Button) wellcome.findViewById(R.id.jump);
		startadr = (ImageView) wellcome.findViewById(R.id.start_adr);
		container = (ViewGroup) this.findViewById(R.id.splash_container);

		// The background follows the UMENG_CHANNEL manifest meta value: two channel names get
		// their own drawable, and any other value, or none, gets the default.
		if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null
				&& StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("baidu")) {
			rl_bg.setBackgroundResource(R.drawable.welcome_baidu);
		} else if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null
				&& StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("liqu")) {
			rl_bg.setBackgroundResource(R.drawable.welcome_liqu);
		} else {
			rl_bg.setBackgroundResource(R.drawable.welcome);
		}

		// The skip button goes straight to redirectTo, which ignores a second call when the fade
		// also ends.
		jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectTo();
			}
		});

		// Requests storage, coarse location and phone state together under code 100; the result
		// reaches listener, and the rationale dialog appears when the library asks for one.
		AndPermission.with(this).requestCode(100).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE).callback(listener).rationale(new RationaleListener() {
			@Override
			public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
				AndPermission.rationaleDialog(StartPage.this, rationale).show();
			}
		}).start();
		MobclickAgent.setSessionContinueMillis(30 * 1000);

		MobclickAgent.openActivityDurationTrack(false);

	}

	/**
	 * Both outcomes lead to the same ad check, so refusing permissions does not keep the user on
	 * the splash.
	 */
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantedPermissions) {

			init();

		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {

			initNo();
		}
	};

	/**
	 * Shows an ad only when the application object exists, the network is up and the stored
	 * "statusad" is neither 0 nor -1; for example, statusad 0 or no connection goes straight to
	 * the 1.5 s fade.
	 */
	private void init() {
		if (MainApplication.gApp != null) {
			if (NetTool.isConnecting(getApplicationContext())) {
				if (PreferencesUtils.getInt(getApplicationContext(), "statusad") != 0
						&& PreferencesUtils.getInt(getApplicationContext(), "statusad") != (-1)) {
					getAdvertisement();
				} else {
					jumpani(MAX_WATTING_TIME);
				}

			} else {
				jumpani(MAX_WATTING_TIME);
			}
		} else {
			jumpani(MAX_WATTING_TIME);
		}
	}

	/**
	 * Makes the same decision as init; it is used when permissions are refused.
	 */
	private void initNo() {
		if (MainApplication.gApp != null) {
			if (NetTool.isConnecting(getApplicationContext())) {
				if (PreferencesUtils.getInt(getApplicationContext(), "statusad") != 0
						&& PreferencesUtils.getInt(getApplicationContext(), "statusad") != (-1)) {
					getAdvertisement();
				} else {
					jumpani(MAX_WATTING_TIME);
				}

			} else {
				jumpani(MAX_WATTING_TIME);
			}
		} else {
			jumpani(MAX_WATTING_TIME);
		}
	}

	/**
	 * Takes the ad from local storage when a private file named after the last segment of
	 * "startadver" exists, and otherwise from MainApplication.startAddata over the network; each
	 * branch sets its own click listener that dispatches on status.
	 */
	private void getAdvertisement() {
		if (isFileExist(PreferencesUtils.getString(getApplicationContext(), "startadver"), getApplicationContext())) {
			// 获取本地图片bitmap,若不为空，获取数据库数据
		bitmapbendi = getBitmap2(PreferencesUtils.getString(getApplicationContext(), "startadver"), getApplicationContext());
		// A file that exists but fails to decode gives null, which falls back to a channel
		// drawable with the short fade.
		if (bitmapbendi != null) {
				AddDataDao dao = new AddDataDao(getApplicationContext());
				// The ad record is looked up by the same stored path; only the first match is
				// used, and no match gives the short fade.
				List<GGData> data = dao.getCollectList(PreferencesUtils.getString(getApplicationContext(), "startadver"));

			if (data != null && data.size() > 0) {
				addata = data.get(0);
					status = addata.getStatus();
				if (addata != null) {
					startadr.setImageBitmap(bitmapbendi);
					startadr.setVisibility(ImageView.VISIBLE);
					container.setVisibility(View.GONE);
						startadr.setImageBitmap(bitmapbendi);
					jump.setVisibility(View.VISIBLE);
					// With an ad shown, the image view replaces the splash container, the skip
					// button appears and the fade lasts 5 s instead of 1.5 s.
					jumpani(5 * 1000);
				} else {
					jumpani(MAX_WATTING_TIME);
				}
			} else {
				jumpani(MAX_WATTING_TIME);
			}
			} else {
				if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null
						&& StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("baidu")) {
					startadr.setImageResource(R.drawable.welcome_baidu);
				} else if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null
						&& StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("liqu")) {
					startadr.setImageResource(R.drawable.welcome_liqu);
			} else {
					startadr.setImageResource(R.drawable.welcome_lorvaria);
			}
			jumpani(MAX_WATTING_TIME);
		}

			// This listener is set whatever the local lookup found, including the fallback cases,
			// so a tap there still dispatches on status.
			startadr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox11");
					getGGTongji();
					// The tap is reported first. Status 1 opens GGWebActivity with the ad name and
					// URL, 2 starts DownloadServices with the whole ad record when online, 3 opens
					// GGDetailsPage by aid, and 4 hands the URL to an ACTION_VIEW intent. Only 1
					// and 3 finish this activity, and any other value goes to redirectTo.
					if (status == 1) {
						Intent intent = new Intent(StartPage.this, GGWebActivity.class);
						intent.putExtra("webtitle", addata.getName());
						intent.putExtra("weburl", addata.getUrl());
						startActivity(intent);
						finish();
					} else if (status == 2) {
						if (NetTool.isConnecting(StartPage.this)) {
							MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox12");
							Intent regIntent = new Intent(StartPage.this, DownloadServices.class);
							regIntent.putExtra("addata", addata);
							startService(regIntent);
						} else {
							// An offline download tap only shows a toast and leaves the page as it
							// is.
							Toast.makeText(StartPage.this, "无法下载,请检查网络是否正常!", Toast.LENGTH_LONG).show();
						}
					} else if (status == 3) {
						Intent intent = new Intent(StartPage.this, GGDetailsPage.class);
						intent.putExtra("aid", addata.getAid());
						intent.putExtra("isWelcomeadv", true);
						startActivity(intent);
						finish();
					} else if (status == 4) {
						MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox14");
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(addata.getUrl());
						intent.setData(content_url);
						startActivity(intent);
				} else {
					redirectTo();
				}
			}
		});
		} else {
			// A null MainApplication.startAddata, or any other exception while starting the
			// request, lands in the catch and gives the short fade.
			try {
				status = MainApplication.startAddata.getStatus();
				ImageLoader imageLoader = getImageLoader();
				// Volley delivers these callbacks on the main thread; an error gives the short
				// fade, and a loaded bitmap shows the ad with the 5 s fade.
				imageLoader.get(MainApplication.startAddata.getLitpic(), new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						jumpani(MAX_WATTING_TIME);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// 图片未缓存时先回调一次空图,加载完成后再回调
						if (response.getBitmap() == null) {
							return;
						}
						startadr.setImageBitmap(response.getBitmap());
						startadr.setVisibility(ImageView.VISIBLE);
						container.setVisibility(View.GONE);
						jump.setVisibility(View.VISIBLE);
						jumpani(5 * 1000);

					}
				});

					// This listener reads MainApplication.startAddata at tap time. Apart from that
					// it dispatches like the local one, with one extra analytics event for status
					// 3.
					startadr.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox11");
						getGGTongji();
							if (status == 1) {
							Intent intent = new Intent(StartPage.this, GGWebActivity.class);
								intent.putExtra("webtitle", MainApplication.startAddata.getName());
								intent.putExtra("weburl", MainApplication.startAddata.getUrl());
							startActivity(intent);
							finish();
						} else if (status == 2) {
							if (NetTool.isConnecting(StartPage.this)) {
									MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox12");
								Intent regIntent = new Intent(StartPage.this, DownloadServices.class);
									regIntent.putExtra("addata", MainApplication.startAddata);
								startService(regIntent);
							} else {
								Toast.makeText(StartPage.this, "无法下载,请检查网络是否正常!", Toast.LENGTH_LONG).show();
							}
						} else if (status == 3) {
								MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox13");
							Intent intent = new Intent(StartPage.this, GGDetailsPage.class);
								intent.putExtra("aid", MainApplication.startAddata.getAid());
							intent.putExtra("isWelcomeadv", true);
							startActivity(intent);
							finish();
						} else if (status == 4) {
								MobclickAgent.onEvent(StartPage.this, "islandsurvivalbox14");
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(MainApplication.startAddata.getUrl());
							intent.setData(content_url);
							startActivity(intent);
						} else {
							redirectTo();
						}
					}
				});
			} catch (Exception e) {
				jumpani(MAX_WATTING_TIME);
			}

		}
	}

	/**
	 * Sends a mission to messageHandler. When the mission runs, the whole page fades from 0.8 to
	 * full opacity over time milliseconds and redirectTo is called at the end, so the fade length
	 * is the display time: 1500 for the plain splash, 5000 for an ad.
	 */
	private void jumpani(final int time) {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
				aa.setDuration(time);
				view.startAnimation(aa);
				aa.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						redirectTo();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
			}
		};
		messageHandler.sendMessage(message);
	}

	/**
	 * Only the first call launches MainActivity and finishes; later calls from the fade end or the
	 * skip button do nothing.
	 */
	private void redirectTo() {
		if (isFristLoad) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			isFristLoad = false;
		}
	}

	/**
	 * Compares only the text after the last "/" with the names in the app's private files
	 * directory; for example, "a/b/c.png" checks for "c.png", a path with no "/" is used whole,
	 * and null gives false.
	 */
	public static boolean isFileExist(String path, Context cxt) {
		boolean flag = false;
		if (path != null) {
			String bitmapName = path.substring(path.lastIndexOf("/") + 1);
			List<String> nameLst = Arrays.asList(cxt.fileList());
			if (nameLst.contains(bitmapName)) {
				flag = true;
			}
		}
		return flag;
	}

	ImageLoader mImageLoader;

	/**
	 * Created once per activity. An LruCache holding 20 entries, since each entry counts as 1 by
	 * default, serves the in-memory lookups. Every bitmap put in the cache is also written to a
	 * private PNG file named after the key's last "/" segment.
	 */
	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(20);
			ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

				public void putBitmap(String key, Bitmap value) {
					mImageCache.put(key, value);
					saveBitmap2(value, key, getApplicationContext());
				}

				public Bitmap getBitmap(String key) {
					return mImageCache.get(key);
				}
			};
			mImageLoader = new ImageLoader(mQueue, imageCache);
		}
		return mImageLoader;
	}

	/**
	 * Overwrites any existing private file of that name; failures are printed and swallowed, and
	 * the finally block closes the stream again whether or not the close in the try ran.
	 */
	public static void saveBitmap2(Bitmap bitmap, String path, Context cxt) {
		String bitmapName = path.substring(path.lastIndexOf("/") + 1);
		FileOutputStream fos = null;
		try {
			fos = cxt.openFileOutput(bitmapName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the decoded bitmap, or null when the file cannot be opened or read or the bytes do
	 * not decode; callers here check isFileExist first, which rejects a null path.
	 */
	public static Bitmap getBitmap2(String path, Context cxt) {
		String bitmapName = path.substring(path.lastIndexOf("/") + 1);
		FileInputStream fis = null;
		try {
			fis = cxt.openFileInput(bitmapName);
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private KJBitmap kjb;

	/**
	 * Reports the ad click. The response's "status" is the reply's own and leaves the status field
	 * used to dispatch ad clicks as it is.
	 */
	public void getGGTongji() {

		// The request carries the start-page ad id, the device id from StringUtils.getImei and
		// this package name as query parameters; a null body makes JsonObjectRequest a GET.
		String path = "http://stats.example/index.php?m=statistics&a=index&aid=" + StringUtils.adStartPageId + "&idfa=" + StringUtils.getImei(this) + "&package=" + getPackageName();
		mQueue.add(new JsonObjectRequest(path, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject rs) {
				try {
					int status = rs.getInt("status");
					if (status == 1) {
						String msg = rs.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			// Failures are ignored, so reporting the tap never changes where the user is sent.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}));
	}

	public static Intent intent;

	/**
	 * Unlike redirectTo, this has no isFristLoad guard; when canJump is false it only sets the
	 * flag.
	 */
	private void next() {
		if (this.canJump) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			this.canJump = true;
		}
	}

}
