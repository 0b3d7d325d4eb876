/*
 * Base screen that wraps each subclass layout inside a shared frame holding a title bar and back
 * icon. setContentView inflates the frame and then nests the subclass layout in its rl_base
 * container. setTitle must be called after that, because it looks up the title and back views
 * inside the frame. Clicks go through onClick, which subclasses extend by calling super first.
 */
package com.jalvino.around.view.mine;

import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.around.R;

public class AppBaseActivity extends AppCompatActivity implements View.OnClickListener{

    protected ImageView mBackIv;
    protected RelativeLayout mBaseRl;
    protected TextView mTitleTv;


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The shared frame becomes the real content view; the requested layout is inflated
        // separately, with no parent, and added into the frame afterwards.
        super.setContentView(R.layout.layout_base_app);
        //base布局，子类的布局都将放入该布局中
        View contentView = LayoutInflater.from(this).inflate(layoutResID,null);
        mBaseRl = (RelativeLayout) findViewById(R.id.rl_base);    // 需要扩充的布局
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the subclass layout fill the whole rl_base container.
        mBaseRl.addView(contentView,rl);
    }

    protected void setTitle( String title){
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mTitleTv.setText(title);
        mBackIv = (ImageView) findViewById(R.id.iv_exit);
        //点击
        mBackIv.setOnClickListener(this);
    }


    /**
     * Only the back icon is handled here; any other id falls through and is left to the subclass
     * override.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_exit:
                finish();
                break;
        }
    }
}
