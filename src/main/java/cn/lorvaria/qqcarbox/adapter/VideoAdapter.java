/*
 * Supplies a three-tab pager. Each page is a RaiderDataFragment whose arguments carry a "typeid"
 * number and the string "type" set to "typeid". The titles array fixes both the tab labels and the
 * page count.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.qqcarbox.fragment.RaiderDataFragment;

public class VideoAdapter extends FragmentPagerAdapter {
    /**
     * Array order must match the switch cases in getItem; entry i labels the page built for case
     * i.
     */
    private final String[] titles = {"最新", "赛车评测", "教学指南"};
    private Fragment frush;
    private Fragment master;
    private Fragment fragment2;
    private Fragment fragment3;
    private Fragment fragment4;

    public VideoAdapter(FragmentManager fm) {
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

        // A new fragment is built on each call. FragmentPagerAdapter calls getItem only when the
        // FragmentManager holds no fragment for that position, and the fields just keep the most
        // recent instance.
        switch (position) {
            case 0:
                frush = new RaiderDataFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putInt("typeid", 41069);
                bundle0.putString("type", "typeid");
                frush.setArguments(bundle0);
                return frush;
            case 1:
                master = new RaiderDataFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("typeid", 42025);
                bundle1.putString("type", "typeid");
                master.setArguments(bundle1);
                return master;
            case 2:
                fragment2 = new RaiderDataFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("typeid", 42027);
                bundle2.putString("type", "typeid");
                fragment2.setArguments(bundle2);
                return fragment2;

        }
        // getCount keeps positions within 0 to 2, so this null is reached only for a position
        // outside those cases.
        return null;
    }
}
