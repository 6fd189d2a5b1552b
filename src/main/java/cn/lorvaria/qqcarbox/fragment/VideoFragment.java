/*
 * Hosts a tab strip over a pager whose pages come from VideoAdapter, built on the child fragment
 * manager so the page fragments belong to this fragment. onCreateView binds the pager, links the
 * tabs to it, keeps neighbouring pages alive, then styles the tabs through setTabsValue followed
 * by two further calls.
 */
package cn.lorvaria.qqcarbox.fragment;

import android.content.Context;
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
import cn.lorvaria.qqcarbox.adapter.VideoAdapter;
import cn.lorvaria.qqcarbox.view.JazzyViewPager;
import cn.lorvaria.qqcarbox.view.PagerSlidingTabStrip;

public class VideoFragment extends Fragment {
    private View view;
    PagerSlidingTabStrip tabs;
    JazzyViewPager pager;
    private DisplayMetrics dm;
    private VideoAdapter adapter;
    private ImageView iv_line;
    private RelativeLayout btn_logon;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences("battlegrounds", Context.MODE_PRIVATE);
        view = inflater.inflate(R.layout.fragment_gonglue, container, false);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (JazzyViewPager) view.findViewById(R.id.pager);
        // Keeps the keyboard hidden on entry and resizes the window when it does appear.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dm = getResources().getDisplayMetrics();
        adapter = new VideoAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
        // Asks the pager to keep up to five pages on each side of the current one, so swiping
        // between tabs does not rebuild them and restart their loads.
        pager.setOffscreenPageLimit(5);
        // setTabsValue runs before these two calls. Its 16 sp text size and expand true are set
        // first, then 18 and false are applied.
        setTabsValue();
        tabs.setTextSize(18);
        tabs.setShouldExpand(false);
        return view;
    }

    private void setTabsValue() {
        tabs.setShouldExpand(true);
        // Fully transparent ARGB colour, so neither the divider nor the indicator below shows, and
        // only the text colour marks the selected tab.
        tabs.setDividerColor(Color.parseColor("#00000000"));
        tabs.setTextColor(Color.WHITE);
        // 0 dp converts to 0 px at any density, so no underline is drawn.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // Converts 16 sp to pixels using the screen's scale. Example: a scale of 3.0 gives 48, and
        // the cast truncates any fraction.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, dm));
        tabs.setIndicatorColor(Color.parseColor("#00000000"));
        tabs.setTextColor(Color.parseColor("#ff555555"));
        tabs.setSelectedTextColor(Color.parseColor("#ff000000"));
        tabs.setTabBackground(0);
    }
}
