/*
 * Shows the pictures passed in the "photos" intent extra as a full-screen pager with one
 * PhotoFragment per picture, opening at the "position" extra. onCreate also builds the image
 * display settings (disk cache only, with a failure placeholder), which getOptions hands out. A
 * touch listener on the pager tracks each drag: a rightward drag on the first page or a leftward
 * drag on the last page stores a message, and lifting the finger shows it as a toast.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.PicBean;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.PhotoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PhotoDetailActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private PhotoPagerAdapter mPhotoAdapter;
/**
 * Shared image display settings, built once in onCreate; getOptions returns null before then.
 */
private DisplayImageOptions options;
    private List<PicBean> pics;
    private int position;
    private Context mContext;
    /**
     * isShow, text, startX and isFirst hold the state of one drag gesture; ACTION_UP shows any
     * pending message and resets isFirst for the next drag.
     */
    private boolean isShow = false;
    private String text = "";
    float startX = 0;
    private boolean isFirst = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                 .showImageOnFail(R.mipmap.square_loading_failed)
                .showImageForEmptyUri(R.mipmap.square_loading_failed)
                .build();
        // The pager is built in code, so it needs an id: the fragment pager adapter attaches its
        // fragments to the container by that id.
        mViewPager = new ViewPager(mContext);
        mViewPager.setId(R.id.vp_photoFragment);

        Intent intent = getIntent();
        // The extra must be present, because pics is used right away by toString, the adapter and
        // the touch listener.
        pics = (List<PicBean>) intent.getSerializableExtra("photos");
        LogUtil.i("获取景区图片集合", pics.toString());
        position = intent.getIntExtra("position", 0);
        setContentView(mViewPager);
        mPhotoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPhotoAdapter);

        // A position past the end of the list is ignored, and the pager stays on page 0.
        if (position < pics.size()) {
            mViewPager.setCurrentItem(position);
        }
        // Returning false leaves the event to the pager, so swiping still works while this
        // listener watches it.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   switch (event.getAction()) {
                       case MotionEvent.ACTION_UP:
                           if (isShow) {
                               ToastUtil.showShortToast(mContext, text);
                               isShow = false;
                           }
                           isFirst = true;
                           break;
                       case MotionEvent.ACTION_MOVE:
                           // The start point is taken from the first MOVE of a gesture, not from
                           // DOWN, and isFirst keeps it fixed until UP.
                           if (isFirst) {
                               startX = event.getX();
                               isFirst = false;
                           }
                           float endX = event.getX();
                           LogUtil.i("当前Item", mViewPager.getCurrentItem() + "");
                           LogUtil.i("子View的数量", mViewPager.getChildCount() + "");
                           // Example: on page 0 with startX 100 and endX 160, endX - startX = 60 >
                           // 0, so is_first is queued. With 5 pictures on page 4, a drag to the
                           // left gives a negative difference, so is_end is queued. Once queued,
                           // the flag stays set until UP.
                           if (mViewPager.getCurrentItem() == 0 && (endX - startX) > 0) {
                               isShow = true;
                               text = mContext.getResources().getString(R.string.is_first);

                           } else if (mViewPager.getCurrentItem() == pics.size() - 1 && (endX - startX) < 0) {
                               isShow = true;
                               text = mContext.getResources().getString(R.string.is_end);

                           }
                           break;
                   }
                   return false;
               }
           });
    }

    public DisplayImageOptions getOptions(){
        return options;
    }
    /**
     * Serves one page per picture. The state adapter may destroy off-screen fragments and call
     * getItem again when they come back.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call makes a new fragment for that picture.
            return PhotoFragment.newInstance(pics.get(position));
        }


        @Override
        public int getCount() {
            return pics.size();
        }
        @Override

        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

}
