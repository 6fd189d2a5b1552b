/*
 * Hosts a tabbed pager: gonglueAdapter supplies the pages as child fragments of this fragment, a
 * JazzyViewPager shows them, and a PagerSlidingTabStrip draws one tab per page. onCreateView wires
 * pager and strip together, then styles the strip through setTabsValue.
 */
package cn.lorvaria.qqcarbox.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.adapter.gonglueAdapter;
import cn.lorvaria.qqcarbox.view.JazzyViewPager;
import cn.lorvaria.qqcarbox.view.PagerSlidingTabStrip;

public class GonlueFragment extends Fragment {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private ImageView iv_line;
    private View view;
    private gonglueAdapter adapter;
    JazzyViewPager pager;
    private RelativeLayout btn_logon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Opens the private "battlegrounds" preferences of the host activity.
        preferences = getActivity().getSharedPreferences("battlegrounds",
                Activity.MODE_PRIVATE);
        view = inflater.inflate(R.layout.fragment_gonglue, container, false);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (JazzyViewPager) view.findViewById(R.id.pager);
        // Changes the whole activity window: the keyboard is hidden on entry, and the layout
        // resizes when the keyboard shows.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dm = getResources().getDisplayMetrics();
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        adapter = new gonglueAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Attached after the pager has its adapter, so the strip can read the set of pages.
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
        // Keeps up to five pages on each side of the current one alive.
        pager.setOffscreenPageLimit(5);

        setTabsValue();
        // These two calls run after setTabsValue and replace its text size and expand setting, so
        // the strip ends with size 18 and no expanding.
        tabs.setTextSize(18);
        tabs.setShouldExpand(false);
        return view;
    }

    /**
     * Sizes are converted with TypedValue.applyDimension: at density 2.0 the 3 dp indicator
     * becomes 6 px and 16 sp text becomes 32 px at font scale 1.0, while the 0 dp underline stays
     * 0. The indicator color has alpha 0, so it is not visibly drawn.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.parseColor("#00000000"));
        // Overwritten below by the grey text color.
        tabs.setTextColor(Color.WHITE);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#00000000"));
        // 设置选中Tab文字的颜色
        tabs.setTextColor(Color.parseColor("#ff555555"));
        // Selected tab text is opaque black; the other tabs are grey.
        tabs.setSelectedTextColor(Color.parseColor("#ff000000"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);

    }

}
