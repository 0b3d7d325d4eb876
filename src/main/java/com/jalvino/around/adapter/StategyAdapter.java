/*
 * Lists activity entries as rows, each with a width-scaled picture, a title, a read count, and an
 * audio badge that is shown only when the entry has audio. Callers swap in a new list with
 * notifyDataSetChanged(List), and getView binds each row through a cached ViewHolder.
 */
package com.jalvino.around.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.R;
import com.jalvino.around.bean.response.ActivityEntity;
import com.jalvino.around.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StategyAdapter extends BaseAdapter {
    /**
     * Caches the row's child views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView audioBg;
        ImageView pic;
        TextView title;
        TextView colNum;
        TextView readNum;
    }

    private List<ActivityEntity> results;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayMetrics metrics;

    /**
     * The context must be an Activity, because it is cast to read the display metrics.
     */
    public StategyAdapter(Context context, List<ActivityEntity> results, ImageLoader imageLoader) {
        this.results = results;
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        metrics = ScreenUtil.getDisplayMetrics((Activity) context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .build();
    }

    /**
     * Replaces the list reference rather than copying it, then redraws. Passing null shows an
     * empty list.
     */
    public void notifyDataSetChanged(List<ActivityEntity> results) {
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached for it.
        return results == null?0:results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entity's hashCode, not its position.
        return results.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_stategy_list, null);
            holder.pic = (ImageView) convertView.findViewById(R.id.iv_stategy_bg);
            holder.title = (TextView) convertView.findViewById(R.id.tv_stategy_title);
            holder.colNum = (TextView) convertView.findViewById(R.id.tv_stategy_col_num);
            holder.readNum = (TextView) convertView.findViewById(R.id.tv_stategy_read_num);
            holder.audioBg = (TextView) convertView.findViewById(R.id.tv_audio_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActivityEntity entity = results.get(position);
        holder.pic.setTag(entity);
        int picWidth;
        // Wide screens request half the width. For example, 1080 px gives 540, while a 480 px
        // screen uses its full 480.
        if (metrics.widthPixels >= 720) {
            picWidth = metrics.widthPixels / 2;
        } else {
            picWidth = metrics.widthPixels;
        }
        imageLoader.displayImage(entity.getMain_pic() + "?imageView2/0/w/" + picWidth + "/interlace/1", holder.pic, options);
        holder.title.setText(entity.getName());
        holder.readNum.setText(entity.getRead_count());
        if (entity.getAudio() == null) {
            // INVISIBLE keeps the badge's space, so the row layout does not shift between entries
            // with and without audio.
            holder.audioBg.setVisibility(View.INVISIBLE);
        } else {
            holder.audioBg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
