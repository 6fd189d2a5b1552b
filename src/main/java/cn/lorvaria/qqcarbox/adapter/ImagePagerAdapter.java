/*
 * Pager of banner images: each page is a new ImageView loaded through the shared image cache, and
 * tapping it opens NewsDetailActivity for that banner. With infinite loop on, the count is
 * Integer.MAX_VALUE and positions wrap onto the list.
 */
package cn.lorvaria.qqcarbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.NewsDetailActivity;
import cn.lorvaria.qqcarbox.data.BannerData;

import java.util.List;

/**
 * 轮播图；无限循环时页数不限，位置对图片数取模
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerData> list;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<BannerData> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Returns this so it can be chained after the constructor; set it before the adapter reaches a
     * pager, since getCount depends on it.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 banners, position 7 shows banner 7 % 3 = 1. The list must hold at least
        // one banner whenever a page is created.
        final BannerData banner = list.get(position % list.size());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        MainApplication.IMAGE_CACHE.get(banner.getLitpic(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                // The aid goes out as a string, which NewsDetailActivity parses as an int.
                intent.putExtra("aid", banner.getAid());
                intent.putExtra("title", banner.getTitle());
                intent.putExtra("litpic", banner.getLitpic());
                context.startActivity(intent);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, which is why isViewFromObject
        // can compare by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
