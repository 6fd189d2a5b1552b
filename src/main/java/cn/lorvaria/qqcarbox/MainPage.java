/*
 * Runs the app's main screen: a five-page swipeable pager with a matching row of tab labels, a
 * search button and a drop-down popup menu opened from the mode button. onCreate inflates the
 * popup view first, then initView, initListener and intGuide wire the views, click handlers and
 * pager in that order, and finally asks the feedback service for an unread count to badge the
 * menu. Tab clicks, the search button's typeid choice and the highlight logic in onPageSelected
 * all use the same page positions 0 to 4. The preferences editor, the popup and the two badges are
 * fields shared by these handlers.
 */
package cn.lorvaria.qqcarbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.qqcarbox.adapter.MyFragmentPagerAdapter;
import cn.lorvaria.qqcarbox.fragment.AppNewsFragment;
import cn.lorvaria.qqcarbox.fragment.RaiderDataFragment;
import cn.lorvaria.qqcarbox.fragment.RaiderDataFragmentNopic;
import cn.lorvaria.qqcarbox.util.MessageHandler;
import cn.lorvaria.qqcarbox.util.StringUtils;
import cn.lorvaria.qqcarbox.util.UpdateManager;
import cn.lorvaria.qqcarbox.view.BadgeView;
import cn.lorvaria.qqcarbox.view.JazzyViewPager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MainPage extends BaseActivity implements OnClickListener{

	/**
	 * Holds the live instance while it exists; other code can reach the activity through it
	 * without a reference being passed in.
	 */
	public static MainPage mainpage;
	public final static String cutflag = "CUT_FLAG";
	private JazzyViewPager guidepager;
	public static boolean iscard=true;
	public ResideMenu resideMenu;
	private ImageView btnMode;
	private ImageView iv_line;
	private ImageView btn_search;
	private ResideMenuItem itemHome;
	private RelativeLayout iv_fb;
	private RelativeLayout btn_logon;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private TextView tv_new,tv_video,tv_raiders,tv_online,tv_other;
	private TextView tv_line_new,tv_line_video,tv_line_raiders,tv_line_online,tv_line_other;
	private SharedPreferences preferences;
	private Editor editor;
	private View window; 
	private PopupWindow pop;
	private BadgeView badge,modeBadge;
	private MessageHandler messageHandler;
	private Boolean flag = false;
	ViewGroup bannerContainer;
	
	/**
	 * Starts false and is set to true only in onDestroy, so it reads true once this activity has
	 * been destroyed.
	 */
	public boolean interceptFlag = false;

	/**
	 * 打开侧边菜单时隐藏反馈角标
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			// badge stays null until the unread-count callback or setBade creates it, hence the
			// null check.
			if (badge!=null&&badge.isShown()) {
				badge.hide();
			}
		}

		@Override
		public void closeMenu() {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		messageHandler = new MessageHandler(Looper.getMainLooper());
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		preferences = getSharedPreferences("qqcarbox", Context.MODE_PRIVATE);
		// Static reference to the current instance; onDestroy clears it.
		mainpage = this;
		// A single editor is kept and reused by the logout handler, which commits it.
		editor = preferences.edit();

		// The popup view must exist before initView runs, because initView looks up the feedback
		// row inside it rather than in the activity layout.
		window =View.inflate(this, R.layout.popubwindow, null);
		btn_logon=(RelativeLayout) window.findViewById(R.id.pop_logon);
		iv_line=(ImageView) window.findViewById(R.id.iv_line);
		// The recommendation entry is made visible only when the UMENG_CHANNEL manifest value
		// equals one of three specific strings; a null value leaves it in its layout default.
		if (StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&(StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("lenovo")||StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("jifeng")||StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("sm"))) {
			window.findViewById(R.id.pop_yxtj).setVisibility(View.VISIBLE);
		}
		
		// The popup is two fifths of the screen width, for example 432 px on a 1080 px wide
		// display, and as tall as its content needs.
		pop = new PopupWindow(window, getResources().getDisplayMetrics().widthPixels*2/5, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that, together with outside-touchable, a tap outside the
		// popup dismisses it on older Android releases.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The update check runs here with false as its second argument; the popup's update entry
		// calls it with true.
		UpdateManager.getUpdateManager().checkAppUpdate(this,false,getString(R.string.updateurl));
		// These three calls depend on order: listeners and the pager setup use the views that
		// initView looks up.
		initView();
		initListener();
		intGuide();
		showFeedBackNotifi(MainPage.this);
	}


	/**
	 * 初始化View
	 */
	private void initView() {
		guidepager = (JazzyViewPager) findViewById(R.id.guide_pager);
		btnMode =(ImageView)findViewById(R.id.btn_mode);		
		btn_search=(ImageView) findViewById(R.id.btn_search);
		iv_fb=(RelativeLayout) window.findViewById(R.id.pop_feedback);
		tv_new=(TextView) findViewById(R.id.tv_new) ;
		tv_line_new =(TextView) findViewById(R.id.tv_line_new) ;
		tv_video=(TextView) findViewById(R.id.tv_video) ;
		tv_line_video =(TextView) findViewById(R.id.tv_line_video) ;
		tv_raiders=(TextView) findViewById(R.id.tv_raiders) ;
		tv_line_raiders =(TextView) findViewById(R.id.tv_line_raiders) ;
		tv_online=(TextView) findViewById(R.id.tv_online) ;
		tv_line_online =(TextView) findViewById(R.id.tv_line_online) ;
		tv_other =(TextView) findViewById(R.id.tv_other) ;
		tv_line_other =(TextView) findViewById(R.id.tv_line_other) ;
		btn_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainPage.this,SearchPage.class);
				
				// The extra sent depends on the page being shown; an index outside 0 to 4 adds no
				// typeid, but the "type" extra is still set below.
				switch (guidepager.getCurrentItem()) {
				case 0:
					intent.putExtra("typeid", 40717);
					break;
				case 1:
					intent.putExtra("typeid", 40715);
					break;
				case 2:
					intent.putExtra("typeid", 40715);
					break;
				case 3:
					intent.putExtra("typeid", 40721);
					break;
				case 4:
					intent.putExtra("typeid", 40719);
					break;

				default:
					break;
				}
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		
		// Each tab label jumps to a fixed pager index; these indices must match the order in which
		// intGuide adds fragments.
		tv_new.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guidepager.setCurrentItem(0);
			}
		});
		
		tv_video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guidepager.setCurrentItem(1);
			}
		});
		
		tv_raiders.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guidepager.setCurrentItem(2);
			}
		});
		
		tv_online.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guidepager.setCurrentItem(3);
			}
		});
		
		tv_other.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				guidepager.setCurrentItem(4);
			}
		});
		
		btnMode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press toggles the popup, showing it 20 px right of the button's left edge.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v, 20, 0);
				}
				// Opening or closing the menu counts as seeing the unread notice, so the badge on
				// the mode button is hidden.
				if (modeBadge!=null&&modeBadge.isShown()) {
					modeBadge.hide();
				}
			}
		});
		window.findViewById(R.id.pop_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, "我在示例站（sample-site.example）发现了绝地求生盒子，觉得很好，推荐一下！http://www.sample-site.example/games/playunknown/");
				startActivity(Intent.createChooser(intent, "绝地求生盒子"));
			}
		});
		window.findViewById(R.id.pop_feedback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedbackAPI.openFeedbackActivity();
				if (badge!=null&&badge.isShown()) {
					badge.hide();
				}
			}
		});
		window.findViewById(R.id.pop_update).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				UpdateManager.getUpdateManager().checkAppUpdate(MainPage.this,true,getString(R.string.updateurl));
			}
		});
		window.findViewById(R.id.pop_collect).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainPage.this,CollectListPage.class));
			}
		});
		// What the recommendation entry opens depends on the channel value; each branch attaches
		// its own click target.
		if (StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("jifeng")) {
			window.findViewById(R.id.pop_yxtj).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(MainPage.this,GGWebActivity.class);
					intent.putExtra("webtitle", "游戏推荐");
					intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
					startActivity(intent);
				}
			});
		} else if (StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("lenovo")) {
			window.findViewById(R.id.pop_yxtj).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainPage.this, PhoneassistCollection.class));
				}
			});
		}
		
		window.findViewById(R.id.pop_about).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainPage.this,AboutActivity.class));
			}
		});
		window.findViewById(R.id.pop_logon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logging out stores uid -1 and an empty userName; commit writes synchronously
				// before the logout row and its divider are hidden.
				editor.putInt("uid", -1);
				editor.putString("userName", "");
				editor.commit();
				iv_line.setVisibility(View.GONE);
				btn_logon.setVisibility(View.GONE);
				Toast.makeText(MainPage.this,"您已退出登录", Toast.LENGTH_LONG).show();
				pop.dismiss();
			}
		});
	}
	
	/**
	 * 初始化GUIDE
	 */
	@SuppressWarnings("deprecation")
	private void intGuide() {
		// Pages are added in a different order than they are created: news, dataxs, datags, sp,
		// then dataTT, so dataTT ends up as page 4.
		final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		
		AppNewsFragment news = new AppNewsFragment();
		fragmentList.add(news);
		RaiderDataFragmentNopic dataTT = new RaiderDataFragmentNopic();
		Bundle tt= new Bundle();
		tt.putInt("typeid",40719);
		tt.putString("type", "typeid");
		dataTT.setArguments(tt);
		RaiderDataFragmentNopic dataxs = new RaiderDataFragmentNopic();
		Bundle xs= new Bundle();
		xs.putInt("typeid",6899);
		xs.putString("type", "arcenumid");
		dataxs.setArguments(xs);
		RaiderDataFragmentNopic datags = new RaiderDataFragmentNopic();
		Bundle gs= new Bundle();
		gs.putInt("typeid",6901);
		gs.putString("type", "arcenumid");
		datags.setArguments(gs);
		RaiderDataFragment sp = new RaiderDataFragment();
		Bundle spb= new Bundle();
		spb.putInt("typeid",40721);
		spb.putString("type", "typeid");
		sp.setArguments(spb);
		fragmentList.add(dataxs);
		fragmentList.add(datags);
		fragmentList.add(sp);
		fragmentList.add(dataTT);
		
		guidepager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		guidepager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		// This listener API is deprecated, which the method-level SuppressWarnings covers.
		guidepager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// All tabs are reset to grey before the selected one is drawn black, so only one
				// tab stays highlighted; each page also logs its own analytics event.
				clearTabAttr();
				switch (position) {
				case 0:
					MobclickAgent.onEvent(MainPage.this, "battlegrounds001");
					tv_new.setTextColor(Color.BLACK);
					tv_line_new.setBackgroundColor(Color.BLACK);
					break;
				case 1:
					MobclickAgent.onEvent(MainPage.this, "battlegrounds002");
					tv_video.setTextColor(Color.BLACK);
					tv_line_video.setBackgroundColor(Color.BLACK);
					break;
				case 2:
					MobclickAgent.onEvent(MainPage.this, "battlegrounds003");
					tv_raiders.setTextColor(Color.BLACK);
					tv_line_raiders.setBackgroundColor(Color.BLACK);
					break;
				case 3:
					MobclickAgent.onEvent(MainPage.this, "battlegrounds004");
					tv_online.setTextColor(Color.BLACK);
					tv_line_online.setBackgroundColor(Color.BLACK);
					break;
				case 4:
					MobclickAgent.onEvent(MainPage.this, "battlegrounds005");
					tv_other.setTextColor(Color.BLACK);
					tv_line_other.setBackgroundColor(Color.BLACK);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Sets every tab's text to grey 0xff999999 and clears its underline colour; onPageSelected
	 * then colours the selected tab.
	 */
	private void clearTabAttr() {
		tv_new.setTextColor(0xff999999);
		tv_line_new.setBackgroundColor(0x000000FF);
		tv_video.setTextColor(0xff999999);
		tv_line_video.setBackgroundColor(Color.WHITE);
		tv_raiders.setTextColor(0xff999999);
		tv_line_raiders.setBackgroundColor(Color.WHITE);
		tv_online.setTextColor(0xff999999);
		tv_line_online.setBackgroundColor(Color.WHITE);
		tv_other.setTextColor(0xff999999);
		tv_line_other.setBackgroundColor(Color.WHITE);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the double-click helper, which decides whether to exit. The menu key
		// returns true, so it is consumed without action. Every other key goes to the default
		// handling.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag=mDoubleClickExitHelper.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			flag= super.onKeyDown(keyCode, event);
			break;
		}
		return flag;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared image cache is written to storage each time this activity is destroyed.
		MainApplication.IMAGE_CACHE.saveDataToDb(MainPage.this, "IMAGE_CACHE");
		interceptFlag = true;
		// Clears the static reference only if it still points here, so a newer instance that has
		// already replaced it keeps its entry.
		if (mainpage == this) {
			mainpage = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Collapses the notification shade by reflection on the "statusbar" system service. On API
	 * level 16 or lower the method is named collapse, on later levels collapsePanels. Any lookup
	 * or invoke failure is printed and swallowed, so callers get no error.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarManager = context.getSystemService("statusbar");
			Method collapse;
			if (Build.VERSION.SDK_INT <= 16) {
				collapse = statusBarManager.getClass().getMethod("collapse");
			} else {
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {

		resideMenu.closeMenu();
	}
	public ResideMenu getResideMenu(){
		return resideMenu;
	}

	/**
	 * Each call builds a new red badge on the mode button and replaces the badge field, so later
	 * hide calls act only on the newest one.
	 */
	public void setBade(int number){
		badge = new BadgeView(this,btnMode);
		badge.setText(number+"");
		badge.setBadgePosition(1);
		badge.setBadgeBackgroundColor(0xFFFF0000);
		badge.show();
	}

	private void showFeedBackNotifi(final Context context) {
		// The result arrives through the callback rather than a return value. With an unread count
		// of 3, for example, both the mode button and the popup's feedback row show "3". A count
		// of 0 or an error creates no badges.
		FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
			@Override
			public void onSuccess(int unreadCount) {
				if (unreadCount>0) {
					modeBadge = new BadgeView(context,btnMode);
					modeBadge.setText(unreadCount+"");
					modeBadge.setBadgePosition(1);
					modeBadge.setBadgeBackgroundColor(0xFFFF0000);
					modeBadge.show();

					badge = new BadgeView(context,iv_fb);
					badge.setText(unreadCount+"");
					badge.setBadgePosition(1);
					badge.setBadgeBackgroundColor(0xFFFF0000);
					badge.show();
				}
			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

}
