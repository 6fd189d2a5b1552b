/*
 * Feeds a three-tab pager of RaiderDataFragmentNopic pages. getItem gives each page a "typeid"
 * argument and a "type" string of "typeid". The titles array supplies the labels and, through its
 * length, the number of pages.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.qqcarbox.fragment.RaiderDataFragmentNopic;

public class gonglueAdapter extends FragmentPagerAdapter {
    /**
     * The index of each title must match the case in getItem that builds its page.
     */
    private final String[] titles = {"新手指引", "进阶攻略","赛车改造"};
    private Fragment frush;
    private Fragment master;
    private Fragment fragment2;
    private Fragment fragment3;
    private Fragment fragment4;

    public gonglueAdapter(FragmentManager fm) {
        super(fm);
    }

    // 每个Tab名称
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

        // Each call creates a fresh fragment with fresh arguments. The adapter base class caches
        // fragments in the FragmentManager, so this usually runs once per position.
        switch (position) {
            case 0:
                master = new RaiderDataFragmentNopic();
                Bundle bundle0 = new Bundle();
                bundle0.putInt("typeid", 41555);
                bundle0.putString("type", "typeid");
                master.setArguments(bundle0);
                return master;

            case 1:
                fragment2 = new RaiderDataFragmentNopic();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("typeid", 41067);
                bundle1.putString("type", "typeid");
                fragment2.setArguments(bundle1);
                return fragment2;
            case 2:
                fragment3 = new RaiderDataFragmentNopic();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("typeid", 42021);
                bundle2.putString("type", "typeid");
                fragment3.setArguments(bundle2);
                return fragment3;

        }
        // Unreachable for the three counted positions; any other index gets null.
        return null;
    }
}
