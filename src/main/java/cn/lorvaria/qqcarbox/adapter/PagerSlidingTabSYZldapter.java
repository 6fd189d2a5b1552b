/*
 * Feeds three tabs to a ViewPager, each a FrushFragment created with its own numeric argument. The
 * titles array supplies both the tab labels and the page count. Each fragment is kept in a field
 * and built only on its first request, so later getItem calls for a position return the same
 * instance.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.qqcarbox.fragment.FrushFragment;

public class PagerSlidingTabSYZldapter extends FragmentPagerAdapter {

	/**
	 * The order of these titles must match the switch cases in getItem: index 0 is the first tab,
	 * and so on.
	 */
	private final String[] titles = { "卡牌攻略", "武器装备", "技能解析" };

	private FrushFragment fragment0;
	private FrushFragment fragment1;
	private FrushFragment fragment2;

	public PagerSlidingTabSYZldapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			// Lazy creation: the first call for position 0 builds the fragment, and later calls
			// return the stored one.
			if (fragment0 == null) {
				fragment0 = new FrushFragment(4639);
			}
			return fragment0;
		case 1:
			if (fragment1 == null) {
				fragment1 =new FrushFragment(4667);
			}
			return fragment1;
		case 2:
			if (fragment2 == null) {
				fragment2 =new FrushFragment(4669);
			}
			return fragment2;
		}

		// Valid positions never reach this line, since getCount returns titles.length, which is 3.
		return null;
	}

}
