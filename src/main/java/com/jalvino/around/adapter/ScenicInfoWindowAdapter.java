/*
 * Supplies content for marker info windows on an AMap map. For spot markers it returns a plain
 * name label. For all other markers it inflates a layout and loads the thumbnail of the first
 * broadcast point through the shared ImageLoader.
 */
package com.jalvino.around.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.jalvino.around.R;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ScenicInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;


    public ScenicInfoWindowAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Thumbnails are cached in both memory and disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.mipmap.bg_load_failed_rectangle)
                .showImageOnLoading(R.mipmap.bg_loading_rectangle)
                .build();

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes AMap keep its default window frame and ask getInfoContents for the
        // inner content.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LogUtil.i("henry2", "showInforWindow");


        View view;
        if (marker.getObject() instanceof MarkersBean.ScenicPointData) {
            MarkersBean.ScenicPointData spd = (MarkersBean.ScenicPointData) marker.getObject();
            TextView nameView = new TextView(context);
            view = nameView;
            nameView.setText(spd.getName());

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_info_window, null);
            // Any marker object that is not a ScenicPointData must be a ScenicSpotsBean with at
            // least one broadcast point, or the cast or get(0) throws.
            ScenicSpotsBean spot = (ScenicSpotsBean) marker.getObject();
            imageLoader.displayImage(spot.getBroadcast_points().get(0).getIcon_url(),
                    (ImageView) view.findViewById(R.id.iv_thumbnail), options);
        }


        return view;
    }


}
