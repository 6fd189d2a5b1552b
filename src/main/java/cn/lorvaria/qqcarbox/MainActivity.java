/*
 * Main screen: a tab strip over a JazzyViewPager, a search button, and a popup menu opened from
 * the mode button. The search button passes SearchPage a typeid chosen by the current tab. The
 * popup offers share, feedback, update check, collection list and about, plus a logout row that
 * clears the stored user. It also offers a recommendation row whose visibility and click target
 * depend on the build's channel meta value. Tab styling is applied in setTabsValue after the pager
 * is attached.
 */
package cn.lorvaria.qqcarbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.qqcarbox.adapter.RecemanderAdapter;
import cn.lorvaria.qqcarbox.util.StringUtils;
import cn.lorvaria.qqcarbox.util.UpdateManager;
import cn.lorvaria.qqcarbox.view.JazzyViewPager;
import cn.lorvaria.qqcarbox.view.PagerSlidingTabStrip;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

public class MainActivity extends BaseActivity {

	private RelativeLayout btn_logon;
	JazzyViewPager pager;
	ImageView btn_mode;
	ImageView btn_search;
	PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private PopupWindow pop;
	private View window;
	private RecemanderAdapter adapter;
	private ImageView iv_line;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Preferences file "qqcarbox" holds the logged-in uid and userName. The editor is kept so
		// the logout row can overwrite them.
		preferences = getSharedPreferences("qqcarbox", Context.MODE_PRIVATE);
		editor = preferences.edit();
		btn_mode = (ImageView) findViewById(R.id.btn_mode);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs); // 自定义的tabs
		pager = (JazzyViewPager) findViewById(R.id.pager);
		window = View.inflate(this, R.layout.popubwindow, null);
		btn_logon = (RelativeLayout) window.findViewById(R.id.pop_logon);
		iv_line = (ImageView) window.findViewById(R.id.iv_line);
		// The recommendation row is shown only for three channel values. Without the null check, a
		// build missing that meta value would fail on equals.
		if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null) {
			if (StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("lenovo") || StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("jifeng") || StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("sm")) {
				window.findViewById(R.id.pop_yxtj).setVisibility(View.VISIBLE);
			}
		}
		// 弹出菜单宽度为屏幕宽度的2/5
		pop = new PopupWindow(window, getResources().getDisplayMetrics().widthPixels * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A non-null background lets the popup respond to outside touches on older platform
		// versions, so together with the two calls below a tap outside closes it. For reference,
		// the popup is 432 px wide on a 1080 px-wide screen.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// 默认隐藏键盘，键盘弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The display metrics are read before setTabsValue, which converts its dp and sp sizes to
		// pixels with them.
		dm = getResources().getDisplayMetrics();
		adapter = new RecemanderAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		tabs.setViewPager(pager);
		pager.setCurrentItem(0);
		// This keeps up to five pages on each side of the current one alive, so their fragments
		// and loaded data survive tab switches. The setTextSize(20) call below runs after
		// setTabsValue and so replaces the 16sp size set there.
		pager.setOffscreenPageLimit(5);
		// 设置Tab的样式
		setTabsValue();
		//设置字体变大
		tabs.setTextSize(20);
		// 初始化各种操作监听
		initClick();
	}

	private void initClick() {
		btn_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button toggles the popup. It opens 20 px right of the button's left
				// edge, just under it.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAsDropDown(v, 20, 0);
				}
			}
		});
		//搜索点击事件
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SearchPage.class);
				// Tabs 0 to 4 each map to their own typeid. Any other position adds no typeid
				// extra, though "type" is still set.
				switch (pager.getCurrentItem()) {
					case 0:
						intent.putExtra("typeid", 41065);
						break;
					case 1:
						intent.putExtra("typeid", 41067);
						break;
					case 2:
						intent.putExtra("typeid", 41061);
						break;
					case 3:
						intent.putExtra("typeid", 41069);
						break;
					case 4:
						intent.putExtra("typeid", 42023);
						break;
				}
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});
		window.findViewById(R.id.pop_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This builds a plain-text send intent and shows it through a chooser, so the user
				// picks the app that shares the text.
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.SUBJECT", "分享");
				intent.putExtra("android.intent.extra.TEXT", "我在乐玩网（carbox.example）发现了QQ飞车手游盒子，觉得很好，推荐一下！http://www.carbox.example/games/qqfc/");
				startActivity(Intent.createChooser(intent, "QQ飞车手游盒子"));
			}
		});
		window.findViewById(R.id.pop_feedback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackAPI.openFeedbackActivity();
			}
		});
		window.findViewById(R.id.pop_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the update check, so it is not left open behind
				// whatever the check shows.
				pop.dismiss();
				UpdateManager.getUpdateManager().checkAppUpdate(MainActivity.this, true, getString(R.string.updateurl));

			}
		});
		window.findViewById(R.id.pop_collect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, CollectListPage.class));

			}
		});
		// The click action depends on the channel: one value opens a web page in GGWebActivity,
		// another opens PhoneassistCollection, and any other value attaches no listener to the
		// row.
		if (StringUtils.getMetaValue(this, "UMENG_CHANNEL") != null) {
			if (StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("jifeng")) {
				window.findViewById(R.id.pop_yxtj).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, GGWebActivity.class);
						intent.putExtra("webtitle", "游戏推荐");
						intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
						startActivity(intent);

					}
				});
			} else if (StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("lenovo")) {
				window.findViewById(R.id.pop_yxtj).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this, PhoneassistCollection.class));
					}
				});
			}
		}
		window.findViewById(R.id.pop_about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		window.findViewById(R.id.pop_logon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A uid of -1 and an empty userName are written as the logged-out state. commit
				// writes them synchronously before the row and its divider are hidden.
				editor.putInt("uid", -1);
				editor.putString("userName","");
				editor.commit();
				iv_line.setVisibility(View.GONE);
				btn_logon.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "您已退出登录",Toast.LENGTH_LONG).show();
				pop.dismiss();
			}
		});
	}

	/**
	 * This is called from onCreate after tabs.setViewPager, and it relies on dm already being set.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// A later setTextColor call in this method sets #dbdbdb, and setSelectedTextColor sets
		// white for the selected tab.
		tabs.setTextColor(0xFFFFFFFF);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#00000000"));
		// 设置选中Tab文字的颜色 (这是自定义的一个方法)
		tabs.setTextColor(Color.parseColor("#dbdbdb"));
		// Because the indicator color above is fully transparent, the 3dp indicator is invisible.
		// The selected tab stands out only by its white text against the #dbdbdb of the others.
		tabs.setSelectedTextColor(Color.parseColor("#ffffff"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}
}
