/*
 * Supplies five tabs to a ViewPager. Unlike the three-tab adapter, getItem builds a new fragment
 * on every call and overwrites the matching field. FragmentPagerAdapter calls getItem only when
 * its FragmentManager holds no fragment for that position yet. The two listing tabs get "typeid"
 * and "type" arguments, and the other three tabs get none.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.qqcarbox.fragment.AppNewsFragment;
import cn.lorvaria.qqcarbox.fragment.GonlueFragment;
import cn.lorvaria.qqcarbox.fragment.RaiderDataFragment;
import cn.lorvaria.qqcarbox.fragment.RaiderDataFragmentNopic;
import cn.lorvaria.qqcarbox.fragment.VideoFragment;

public class RecemanderAdapter extends FragmentPagerAdapter {

	/**
	 * Indices 0 to 4 must stay aligned with the switch cases in getItem, because getCount is
	 * derived from this array.
	 */
	private final String[] titles = { "最新", "资讯", "攻略", "视频", "赛事" };

	private Fragment newsFragment;
	private Fragment raiderDataFragment;
	private Fragment raiderDataFragmentNopic;
	private Fragment gonlueFragment;
	private Fragment videoFragment;

	public RecemanderAdapter(FragmentManager fm) {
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
		// The bundle is created only for the two cases that pass arguments, so a new one never
		// leaks into another tab.
		Bundle bundle = null;
		switch (position) {
		case 0: // 最新
			newsFragment = new AppNewsFragment();
			return newsFragment;
		case 1: // 资讯
			raiderDataFragmentNopic = new RaiderDataFragmentNopic();
			bundle = new Bundle();
			// Case 4 uses the same two keys, and only the typeid value differs. "type" names the
			// key the fragment should read.
			bundle.putInt("typeid", 41065);
			bundle.putString("type", "typeid");
			// Arguments are attached before the fragment is returned, so they are in place before
			// the fragment is added to the manager.
			raiderDataFragmentNopic.setArguments(bundle);
			return raiderDataFragmentNopic;
		case 2: // 攻略
			gonlueFragment = new GonlueFragment();
			return gonlueFragment;
		case 3: // 视频
			videoFragment = new VideoFragment();
			return videoFragment;
		case 4: // 赛事
			raiderDataFragment = new RaiderDataFragment();
			bundle = new Bundle();
			bundle.putInt("typeid", 42023);
			bundle.putString("type", "typeid");
			raiderDataFragment.setArguments(bundle);
			return raiderDataFragment;
		}

		// Not reached for positions 0 to 4, the full range getCount allows.
		return null;
	}

}
