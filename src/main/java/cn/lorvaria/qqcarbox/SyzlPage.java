/*
 * Shows a tabbed page in which a JazzyViewPager fed by PagerSlidingTabSYZldapter is bound to a
 * PagerSlidingTabStrip, and the back button finishes the activity. The adapter is built in
 * onCreate before initView attaches it, and the strip is styled after binding. Page analytics
 * start in onResume and end in onPause.
 */
package cn.lorvaria.qqcarbox;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.qqcarbox.adapter.PagerSlidingTabSYZldapter;
import cn.lorvaria.qqcarbox.view.JazzyViewPager;
import cn.lorvaria.qqcarbox.view.PagerSlidingTabStrip;

import com.umeng.analytics.MobclickAgent;

public class SyzlPage extends BaseActivity {
	private PagerSlidingTabSYZldapter adapter;
	private PagerSlidingTabStrip tabs;
	private JazzyViewPager viewPaper;
	private DisplayMetrics dm;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.syzl_list);

		// Must exist before initView runs, because initView hands it to the pager.
		adapter = new PagerSlidingTabSYZldapter(getSupportFragmentManager());

		initView();
		initClick();
		setTabsValue();
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) this.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ivBack = (ImageView) this.findViewById(R.id.btn_back);

		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// Keeps up to 8 pages on each side of the current one alive instead of recreating them on
		// swipe.
		viewPaper.setOffscreenPageLimit(8);
	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 设置tabs的各项值
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.parseColor("#ececec"));
		// 设置Tab文字颜色及底部线的高度
		tabs.setTextColor(0xff666666);
		// 0 dip converts to 0 px, so the underline is hidden; the indicator height set on the next
		// line is replaced later by the call with 3, which is passed without dip conversion.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#ff008AFF"));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight(3);
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ff008AFF"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reported under the page name "KZTJPage", the same name onResume opens.
		MobclickAgent.onPageEnd("KZTJPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KZTJPage"); // 统计页面
		MobclickAgent.onResume(this);
	}
}
