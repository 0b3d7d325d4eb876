package com.jalvino.around.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvino.around.bean.response.BannerBean;
import com.jalvino.around.manager.DisplayImageOptionManager;
import com.jalvino.around.widget.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Banner pictures for MyViewPager's looping: page 0 repeats the last banner and page size+1 the
 * first, so the pager can jump from either end to the real page without a visible change. Taps
 * are MyViewPager's (it takes every touch).
 */
public class BannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerBean> banners;
    private final MyViewPager viewPager;

    public BannerAdapter(Context context, List<BannerBean> banners, MyViewPager viewPager) {
        this.context = context;
        this.banners = banners;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return banners == null || banners.isEmpty() ? 0 : banners.size() + 2;
    }

    private BannerBean bannerAt(int position) {
        int size = banners.size();
        if (position == 0) {
            return banners.get(size - 1);
        }
        return banners.get(position > size ? 0 : position - 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String pic = bannerAt(position).getPic();
        // the picture is asked for at the pager's width, as the app does for its other pictures
        if (pic != null && pic.startsWith("http") && viewPager.getWidth() > 0) {
            pic += "?imageView2/0/w/" + viewPager.getWidth() + "/interlace/1";
        }
        ImageLoader.getInstance().displayImage(pic, imageView, DisplayImageOptionManager.getRectangleImageOptions());
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt whenever the banner list changes
        return POSITION_NONE;
    }
}
