/*
 * Shows a grid of scenic photos passed in the starting intent's "scenicPics" extra, loading each
 * thumbnail through Universal Image Loader with disk caching only. Tapping a cell starts
 * PhotoDetailActivity with the whole list and the tapped index. The activity also registers on the
 * default EventBus so that AudioEvents, delivered on the main thread, update the floating audio
 * button, and it unregisters in onDestroy. initView must run before audioController, because
 * initView is what assigns mContext.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioFloatingButton;
import com.jalvino.around.bean.response.PicBean;
import com.jalvino.around.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class ScenicPhotoActivity extends AppCompatActivity{

    private Context mContext;
    private TextView mTitle;
    private ImageView mBackIv;
    private GridView ScenicPhotosGv;
    private GvAdapter mGvAdapter;
    private List<PicBean> pics;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    AudioFloatingButton audioFloatingButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_photos);

        // This is null when the extra is absent; the adapter then reports zero items, so getView
        // never reads the list.
        pics = (List<PicBean>) this.getIntent().getSerializableExtra("scenicPics");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.square_loading)            //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.square_loading_failed)   //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.square_loading_failed)        //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)                                    //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                                      //设置下载的图片是否缓存在SD卡中
                .build();                                               //创建配置过得DisplayImageOption对象

        initView();
        EventBus.getDefault().register(this);
        audioController();
    }

    private void initView()
    {
        mContext = this;
        mTitle = (TextView)findViewById(R.id.tv_title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScenicPhotoActivity.this.finish();
            }
        });
        mTitle.setText(R.string.photos);

        ScenicPhotosGv = (GridView)findViewById(R.id.gv_scenic_photos);
        mGvAdapter = new GvAdapter();
        ScenicPhotosGv.setAdapter(mGvAdapter);
        ScenicPhotosGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext,PhotoDetailActivity.class);
                // Passes the full list rather than one photo, so the detail screen can start at
                // position i and move through the rest.
                intent.putExtra("photos",(Serializable) pics);
                intent.putExtra("position",i);
                startActivity(intent);
            }
        });
    }

    class GvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty.
            return pics==null?0:pics.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles convert views: a new cell is inflated only when the grid has none to reuse,
            // and its ImageView is kept in a MyHolder tag so that findViewById runs once per cell.
            MyHolder holder = null;
            if(view == null){
                holder = new MyHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_gridview,null);
                holder.imageView = (ImageView) view.findViewById(R.id.iv_photo);
                view.setTag(holder);
            }else{
                holder = (MyHolder) view.getTag();
            }

            // Decodes to a 300 by 300 target size to keep thumbnails small; the last two arguments
            // are the loading and progress listeners, both null, so no callback runs.
            imageLoader.displayImage(pics.get(i).getPic_url(),new ImageViewAware(holder.imageView),options, new ImageSize(300,300),null,null);

            return view;
        }
    }

    class MyHolder{
        private ImageView imageView;
    }

    /**
     * EventBus calls this by its method name on the main thread; events are ignored until
     * audioController has created the button.
     */
    public void onEventMainThread(AudioEvent audioEvent) {
        if (audioFloatingButton != null) {
            audioFloatingButton.setFProgress(audioEvent);
        }
    }

    private void audioController()
    {
        // The bottom offset given to the floating button is three times the pixel value
        // DisplayUtil returns for 11 dp.
        int initBottomDis = DisplayUtil.dip2px(mContext, 11) * 3;
        audioFloatingButton = new AudioFloatingButton(mContext, findViewById(R.id.floating_action_button_rl), initBottomDis);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from keeping and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
