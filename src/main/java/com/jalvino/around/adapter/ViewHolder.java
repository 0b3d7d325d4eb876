/*
 * Holds one inflated row layout for CommonAdapter and caches its child views by id, so
 * findViewById runs once per id per row. The setters return the holder so calls can be chained.
 */
package com.jalvino.around.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.around.manager.DisplayImageOptionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row of a CommonAdapter: its view (kept in the view's tag for reuse) and the child views
 * found so far.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent is passed only for its layout params (attach false); the list adds the view
        // itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the view back to this holder, and get() reads it when the list hands the
        // view back for reuse.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A view whose tag is not a ViewHolder is not reused, and a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id that is not in the layout caches null, and the next call looks it up again
            // because the cache then returns null.
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's V must match the view's class, or the assignment at the
        // call site throws ClassCastException.
        return (V) view;
    }

    public ViewHolder setTextView(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageView(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    /** Loads a picture from a URL into the ImageView through universal-image-loader. */
    public ViewHolder loadImageView(int viewId, String url) {
        ImageView iv = getView(viewId);
        ImageLoader.getInstance().displayImage(url, iv, DisplayImageOptionManager.getRectangleImageOptions());
        return this;
    }
}
