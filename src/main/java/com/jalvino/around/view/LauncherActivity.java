/*
 * On start, chooses between a three-page first-run guide and going straight to MapAcitvity.
 * initView reads a start count from SPUtil: zero shows the guide pages in a
 * CircleIndicatorViewPager, and any other value opens the map and finishes. In both cases the
 * count is saved plus one. Selecting a page restarts that page's frame animation. The button on
 * the last page clears cached data for stored version codes 0 and 11 before opening the map.
 */
package com.jalvino.around.view;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.download.DownloadService;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.view.discover.MapAcitvity;
import com.jalvino.around.widget.CircleIndicatorViewPager;

import java.util.ArrayList;

public class LauncherActivity extends AppCompatActivity {
    private CircleIndicatorViewPager viewPager;
    private LayoutInflater inflater;
    private ArrayList<View> pageViews;
    private View launcher1;
    private View launcher2;
    private View launcher3;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private AnimationDrawable animationDrawable1;
    private AnimationDrawable animationDrawable2;
    private AnimationDrawable animationDrawable3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when it brings an already running activity
        // forward. With that flag set, this activity finishes without building any view.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_launcher);
            initView();
        }
    }

    /**
     * Handler for the close button on the last guide page. It hides the pager, clears data for the
     * listed stored versions, records the version, then replaces this screen with the map.
     */
    private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setVisibility(View.GONE);
            int version = SPUtil.getAppInformationVersionCode(LauncherActivity.this);
            // Only stored version codes 0 and 11 trigger clearData; every other value goes
            // straight on to saving the version.
            switch (version) {
                case 0:
                case 11:
                    clearData();
                    break;
            }
            SPUtil.saveAppInformationVersionCode(LauncherActivity.this);
            Intent mIntent = new Intent();
            mIntent.setClass(LauncherActivity.this, MapAcitvity.class);
            startActivity(mIntent);
            finish();
            // Called after finish so the switch to the map fades instead of using the default
            // animation.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    private void initView() {
        inflater = getLayoutInflater();
        viewPager = (CircleIndicatorViewPager) findViewById(R.id.guidePages);
        viewPager.setPointColor(0xFFF0F0F0);
        viewPager.setSelectedPointColor(0xFF34CE7B);
        viewPager.setPointLocationY(0.953125f);
        viewPager.setNoIndicatorNum(2);

        // The start count is 0 only until the first initView saves it. For example, the first
        // launch reads 0 and saves 1, so the next launch reads 1 and skips the guide.
        int count = SPUtil.getUserInformationStartCount(this);

        if (count == 0) {
            pageViews = new ArrayList<View>();
            launcher1 = inflater.inflate(R.layout.viewpager_page1, null);
            launcher2 = inflater.inflate(R.layout.viewpager_page2, null);
            launcher3 = inflater.inflate(R.layout.viewpager_page3, null);
            imageView1 = (ImageView) launcher1.findViewById(R.id.iv_launcher);
            imageView2 = (ImageView) launcher2.findViewById(R.id.iv_launcher);
            imageView3 = (ImageView) launcher3.findViewById(R.id.iv_launcher);

            pageViews.add(launcher1);
            pageViews.add(launcher2);
            pageViews.add(launcher3);
            viewPager.setAdapter(new GuidePageAdapter());
        } else {
            // Skipping the guide still runs the listener setup and the count save below.
            startActivity(new Intent(LauncherActivity.this, MapAcitvity.class));
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i("viewpager111", position + "");
                switch (position) {
                    case 0:
                        LogUtil.i("viewpager0", position + "");
                        // Each page's AnimationDrawable is fetched from its ImageView on first
                        // selection. The layout's image must be an AnimationDrawable for this cast
                        // to hold.
                        if (animationDrawable1 == null) {
                            animationDrawable1 = (AnimationDrawable) imageView1.getDrawable();
                        }
                        // Calling stop before start makes the animation run again from its first
                        // frame, because AnimationDrawable.start has no effect while the animation
                        // is running.
                        animationDrawable1.stop();
                        animationDrawable1.start();
                        break;
                    case 1:
                        LogUtil.i("viewpager1", position + "");
                        if (animationDrawable2 == null) {
                            animationDrawable2 = (AnimationDrawable) imageView2.getDrawable();
                        }
                        animationDrawable2.stop();
                        animationDrawable2.start();
                        break;
                    case 2:
                        LogUtil.i("viewpager2", position + "");
                        if (animationDrawable3 == null) {
                            animationDrawable3 = (AnimationDrawable) imageView3.getDrawable();
                        }
                        animationDrawable3.stop();
                        animationDrawable3.start();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Saved on every start that reaches initView, whether or not the guide is shown.
        SPUtil.saveUserInformationStartCount(this, count + 1);
    }

    private void clearData() {
        // Empties the ACache store and sends DownloadService its delete-all action to remove
        // downloads.
        ACache.get(this).clear();
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("com.sanmao.tailandtong:action_delete_all");
        startService(intent);
    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page views themselves, so a view matches its object by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // Only the third page has the close button. It is looked up in the container after the
            // page is added, then given Button_OnClickListener.
            if (position == 2) {
                TextView btn = (TextView) container.findViewById(R.id.btn_close_guide);
                btn.setOnClickListener(Button_OnClickListener);
            }
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
