/*
 * Shows a scenic area's plan picture in a zoomable GestureImageView inside a RelativeLayout and
 * overlays markers for spots and points of interest, keeping them pinned to the picture as it is
 * panned or zoomed. attachPlane must run before showPlane, because the load callback and the first
 * layout both use parentView. The loaded bitmap's width rescales every stored marker coordinate.
 * The first global layout then creates the markers, and each pre-draw recomputes their screen
 * positions from a fixed offset to the picture centre multiplied by the current scale. Audio
 * events and play requests resolve the selected spot, or else the first spot, and start playback.
 */
package com.jalvino.around.view.scenicdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvino.around.R;
import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.audio.AudioUtil;
import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.manager.PlayManager;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.widget.gustureimageview.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Registered as the plan view's pre-draw and global-layout listener in the constructor, and as the
 * parent's layout-change listener in onGlobalLayout; its own onClick hides the selected marker's
 * popup and clears the selection.
 */
public class PlaneNavigateManager implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnLayoutChangeListener, IPlaneNavigateManager {

    private static final String TAG = PlaneNavigateManager.class.getName();

    /**
     * Container that receives the plan view, the markers and the info windows; set by attachPlane
     * and needed before the picture finishes loading.
     */
    private RelativeLayout parentView;
    /**
     * Creates and tracks markers by kind, and holds the single selected marker that the click,
     * audio and playback handlers share.
     */
    private MarkersManager markersManager;
    private Context context;
    /**
     * Holds the plan URL, its pixel dimensions and the marker data; showPlane rewrites the
     * dimensions and marker coordinates in place to match the loaded bitmap.
     */
    private ScenicDetailBean scenicDetailBean;
    private GestureImageView gestureImageView;
    /**
     * Picture centre and scaled size recorded at the last pre-draw that moved markers; onPreDraw
     * compares against them to skip unchanged frames. All four start at 0.
     */
    private float lastImageX;
    private float lastImageY;
    private int lastImageWidth;
    private int lastImageHeight;

    /**
     * The context must be an Activity, because showPlane and the marker builders cast it to read
     * display metrics. Both listeners are registered before the view is attached, so the first
     * layout after attachment triggers marker creation.
     */
    public PlaneNavigateManager(final Context context, ScenicDetailBean scenicDetailBean) {
        this.context = context;
        this.scenicDetailBean = scenicDetailBean;
        this.gestureImageView = new GestureImageView(context);
        this.gestureImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.markersManager = new MarkersManager();
        // Tapping the bare map hides the open POI tip or outdoor info window but keeps the marker
        // selected, unlike the class's own onClick, which also clears the selection.
        gestureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markersManager.getSelectedMarker() != null) {
                    BaseMarker selectedMarker = markersManager.getSelectedMarker();
                    if (selectedMarker instanceof PoisMarker) {
                        ((PoisMarker) selectedMarker).hideTipTV();
                    } else if (selectedMarker instanceof OutDoorSpotMarker) {
                        ((OutDoorSpotMarker) selectedMarker).hideInfoWindow();
                    } else if (selectedMarker instanceof InDoorSpotMarker) {
                        //do nothing
                    }
                }
            }
        });

        // Removed on its first call in onGlobalLayout, so markers are added only once.
        gestureImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Stays registered for the view's lifetime; onPreDraw runs before every frame.
        gestureImageView.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * 注册景区平面图的视图到景区详情的RelativeLayout
     *
     * @param parentView 添加到的父容器view
     */
    public void attachPlane(RelativeLayout parentView, RelativeLayout.LayoutParams layoutParams) {
        // Only the parent is stored; the plan view is added to it later, once the picture has
        // loaded.
        this.parentView = parentView;
    }

    /**
     * 显示平面地图
     */
    public void showPlane() {
        String planeUrl = scenicDetailBean.getMap_pic();
        if (!planeUrl.startsWith("file://")) {
            DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics((Activity) context);
            planeUrl += "?imageView2/0/w/" + displayMetrics.widthPixels + "/interlace/1";
        }
        // Caches in memory and on disk; a failed load or an empty URI shows the fallback square
        // image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.square_loading_failed)
                .showImageForEmptyUri(R.mipmap.square_loading_failed)
                .build();

        ImageLoader.getInstance().displayImage(planeUrl, gestureImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load only shows a toast; the view is not added to the parent.
                Toast.makeText(context, R.string.plane_pic_load_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load that yields a null bitmap is treated like a failure.
                if (loadedImage == null) {
                    Toast.makeText(context, R.string.plane_pic_load_failed, Toast.LENGTH_SHORT).show();
                } else {
                    //按加载后图片宽度与原宽度之比调整标记坐标
                    double ratio = (loadedImage.getWidth() * 1.0) / scenicDetailBean.getMap_width();

                    // Must run before setMap_width below, since the ratio is taken against the old
                    // width.
                    rearrangeOriginalMarkersPosition(ratio);

                    // From here on, map_width and map_height describe the loaded bitmap, which
                    // addPoisMarkers and addSpotsMarkers use to find the picture centre.
                    scenicDetailBean.setMap_width(loadedImage.getWidth());
                    scenicDetailBean.setMap_height(loadedImage.getHeight());

                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Index 0 keeps the plan behind the markers and info windows attached to the
                    // same parent. Once added, the view is laid out, and onGlobalLayout then adds
                    // the markers.
                    parentView.addView(gestureImageView, 0, rl);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 添加所有标记
     */
    private void addMarkers() {
        // With null markers the problem is only logged and reported in a debug toast, and no
        // marker is created.
        MarkersBean markersBean = scenicDetailBean.getMarkers();
        if (markersBean == null) {
            LogUtil.e("sanmaoyou", ":MarkersBean is Null");
            ToastUtil.debugToast(context, "MarkersBean is Null");
        } else {
            addPoisMarkers(markersBean.getPois());
            addSpotsMarkers(markersBean.getSpots());
        }
    }

    /**
     * 调整原始标记点位置
     * @param ratio 比例
     */
    private void rearrangeOriginalMarkersPosition(double ratio) {
        // No markers means nothing to rescale; otherwise the spot and POI lists are read without
        // null checks.
        if (scenicDetailBean.getMarkers() == null) {
            return;
        }
        // Lat and lng act as the horizontal and vertical pixel positions on the plan; both are
        // scaled by the same width ratio, which relies on the picture keeping its aspect ratio.
        List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();
        for (ScenicSpotsBean spot : spots) {
            spot.setLat(spot.getLat() * ratio);
            spot.setLng(spot.getLng() * ratio);
        }

        List<MarkersBean.ScenicPoint> poisList = scenicDetailBean.getMarkers().getPois();
        for (MarkersBean.ScenicPoint poi : poisList) {
            List<MarkersBean.ScenicPointData> pointData = poi.getPois_data();
            for (MarkersBean.ScenicPointData data : pointData) {
                data.setLat(data.getLat() * ratio);
                data.setLng(data.getLng() * ratio);
            }
        }
    }

    /**
     * 添加Poi类别标记
     *
     * @param pois
     */
    private void addPoisMarkers(List<MarkersBean.ScenicPoint> pois) {
        // Integer halving: a width of 1081 gives a centre of 540.
        int originalPlaneCenterX = scenicDetailBean.getMap_width() / 2;
        int originalPlaneCenterY = scenicDetailBean.getMap_height() / 2;
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics((Activity) context);
        // POI markers have a fixed size in density-independent units, unaffected by the view size
        // or the zoom.
        float markerWidth = PoisMarker.POIS_MARKER_WIDTH_RATIO * displayMetrics.density;
        float markerHeight = PoisMarker.POIS_MARKER_HEIGHT_RATIO * displayMetrics.density;
        for (int i = 0; i < pois.size(); i++) {
            MarkersBean.ScenicPoint poi = pois.get(i);
            List<MarkersBean.ScenicPointData> poiDatas = poi.getPois_data();
            for (MarkersBean.ScenicPointData poiData : poiDatas) {

                // Obtained from markersManager, whose lists onPreDraw and onLayoutChange iterate
                // later.
                PoisMarker poisMarker = markersManager.getPoisMarker(context, poiData);
                poisMarker.setWidth(markerWidth);
                poisMarker.setHeight(markerHeight);

                //计算标记中心点与平面图中心点的原始距离，不管在什么缩放状态下都要使用该距离属性
                float originalDistanceX = (float) (originalPlaneCenterX - poiData.getLat());
                float originalDistanceY = (float) (originalPlaneCenterY - poiData.getLng());

                //缩放比例
                float scale = gestureImageView.getScale();

                //计算标记的浮点型存在缩放时的浮点型中心点与imageview的中心点的距离
                float currentDistanceX = originalDistanceX * scale;
                float currentDistanceY = originalDistanceY * scale;

                //计算标记的浮点型存在缩放时的浮点型中心点在屏幕上的坐标（坐标轴原点在屏幕左上角）
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                // Example: a 1080 by 1500 map has its centre at 540, 750. A POI at 200, 300 lies
                // 340, 450 from it. At scale 2, with the picture centre at 540, 900 on screen, the
                // marker lands at -140, 0.
                poisMarker.setX(currentX);
                poisMarker.setY(currentY);

                // The unscaled offset is stored so onPreDraw can reposition the marker at any
                // later scale.
                poisMarker.setDistanceX(originalDistanceX);
                poisMarker.setDistanceY(originalDistanceY);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) poisMarker.getWidth(), (int) poisMarker.getHeight());
                // The top-left margin sits at the computed point, unlike spot markers, which are
                // shifted so that their bottom centre lies there.
                rl.setMargins((int) poisMarker.getX(), (int) poisMarker.getY(), 0, 0);
                poisMarker.attachToParent(parentView, rl);
            }
        }
    }

    /**
     * 添加Spots标记
     *
     * @param spots
     */
    private void addSpotsMarkers(List<ScenicSpotsBean> spots) {
        int originalPlaneCenterX = scenicDetailBean.getMap_width() / 2;
        int originalPlaneCenterY = scenicDetailBean.getMap_height() / 2;

        LogUtil.i("henry","缩放比例2："+gestureImageView.getScale());

        // Spot marker size follows the view's measured width, which is known only after layout;
        // this is why addMarkers runs from onGlobalLayout. Both dimensions are derived from the
        // width.
        float markerWidth = gestureImageView.getMeasuredWidth() * OutDoorSpotMarker.SPOT_MARKER_WIDTH_RATIO;
        float markerHeight = gestureImageView.getMeasuredWidth() * OutDoorSpotMarker.SPOT_MARKER_HEIGHT_RATIO;
        // Used only to size the outdoor info window below.
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics((Activity) context);
        for (ScenicSpotsBean spot : spots) {
            //计算标记中心点与平面图中心点的原始距离，不管在什么缩放状态下都要使用该距离属性
            float originalDistanceX = (float) (originalPlaneCenterX - spot.getLat());
            float originalDistanceY = (float) (originalPlaneCenterY - spot.getLng());

            //缩放比例
            float scale = gestureImageView.getScale();

            //计算标记的浮点型存在缩放时的浮点型中心点与imageview的中心点的距离
            float currentDistanceX = originalDistanceX * scale;
            float currentDistanceY = originalDistanceY * scale;

            //计算标记的浮点型存在缩放时的浮点型中心点在屏幕上的坐标（坐标轴原点在屏幕左上角）
            float currentX = gestureImageView.getImageX() - currentDistanceX;
            float currentY = gestureImageView.getImageY() - currentDistanceY;

            // A locked spot gets a LockMarker even when it is indoor or has several broadcast
            // points.
            if (spot.isLocked()) {
                LockMarker lockMarker = markersManager.getLockMarker(context);
                lockMarker.setWidth(markerWidth);
                lockMarker.setHeight(markerHeight);

                lockMarker.setX(currentX);
                lockMarker.setY(currentY);
                lockMarker.setDistanceX(originalDistanceX);
                lockMarker.setDistanceY(originalDistanceY);

                // The current position is also saved so onLayoutChange can re-apply it without
                // recomputing.
                lockMarker.setCurrentX(currentX);
                lockMarker.setCurrentY(currentY);

                lockMarker.setPicWidthAndHeight(markerWidth, markerHeight);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        (int) markerWidth, (int) markerHeight);
                // The margins put the marker's bottom centre on the point: with width 60, height
                // 80 and a point at 300, 500, the margins are 270 and 420.
                rl.setMargins((int) (currentX - markerWidth / 2), (int) (currentY - markerHeight), 0, 0);
                lockMarker.attachToParent(parentView, rl);
            } else if (spot.getInside_type() == 2 || spot.getBroadcast_points().size() > 1) {//室内标记
                InDoorSpotMarker inDoorSpotMarker = markersManager.getInDoorSpotMarker(context, spot, scenicDetailBean.getId());
                inDoorSpotMarker.setWidth(markerWidth);
                inDoorSpotMarker.setHeight(markerHeight);
                inDoorSpotMarker.setX(currentX);
                inDoorSpotMarker.setY(currentY);

                inDoorSpotMarker.setDistanceX(originalDistanceX);
                inDoorSpotMarker.setDistanceY(originalDistanceY);

                inDoorSpotMarker.setCurrentX(currentX);
                inDoorSpotMarker.setCurrentY(currentY);
                inDoorSpotMarker.setPicWidthAndHeight(markerWidth, markerHeight);

                // The marker wraps its content; the margins still use markerWidth and markerHeight
                // to place its bottom centre on the point.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.setMargins((int) (currentX - markerWidth / 2), (int) (currentY - markerHeight), 0, 0);
                inDoorSpotMarker.attachToParent(parentView, rl);
            } else {//室外标记
                // Any spot that is neither locked nor indoor becomes an outdoor marker with a
                // separate info window.
                OutDoorSpotMarker outDoorSpotMarker = markersManager.getOutDoorSpotMarker(context, scenicDetailBean.getId(), spot, null);
                outDoorSpotMarker.setWidth(markerWidth);
                outDoorSpotMarker.setHeight(markerHeight);
                outDoorSpotMarker.setX(currentX);
                outDoorSpotMarker.setY(currentY);

                LogUtil.i("henry", "currentPosition:" + currentX + " : " + currentY);
                outDoorSpotMarker.setDistanceX(originalDistanceX);
                outDoorSpotMarker.setDistanceY(originalDistanceY);

                outDoorSpotMarker.setCurrentX(currentX);
                outDoorSpotMarker.setCurrentY(currentY);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        (int) outDoorSpotMarker.getWidth(), (int) outDoorSpotMarker.getHeight());
                rl.setMargins((int) ( outDoorSpotMarker.getX()-outDoorSpotMarker.getWidth() / 2), (int) (outDoorSpotMarker.getY() -outDoorSpotMarker.getHeight()), 0, 0);

                LogUtil.i("henry", "x:"+outDoorSpotMarker.getX()+" -- Y:"+outDoorSpotMarker.getY());
                // The info window is 125 by 107 density-independent units; at density 3 that is
                // 375 by 321 pixels.
                RelativeLayout.LayoutParams infoWindoRl = new RelativeLayout.LayoutParams(
                        (int) (125*displayMetrics.density), (int) (107*displayMetrics.density));
                // Centred horizontally on the point and placed directly above the marker's top
                // edge.
                infoWindoRl.setMargins((int) (outDoorSpotMarker.getX() - infoWindoRl.width / 2), (int) (outDoorSpotMarker.getY() - outDoorSpotMarker.getHeight() - infoWindoRl.height), 0, 0);
                // The marker and its info window are attached as separate children of the parent.
                outDoorSpotMarker.attachToParent(parentView, rl);
                outDoorSpotMarker.attachInfoWindowToParent(parentView,infoWindoRl);
            }
        }
    }


    /**
     * Exposes the plan view itself; its scale and centre drive every marker position.
     */
    public GestureImageView getGestureImageView() {
        return gestureImageView;
    }

    @Override
    public void onClick(View v) {
        // Hides the selected POI tip or outdoor info window and clears the selection; indoor
        // markers have nothing to hide.
        if (markersManager.getSelectedMarker() != null) {
            BaseMarker selectedMarker = markersManager.getSelectedMarker();
            if (selectedMarker instanceof PoisMarker) {
                ((PoisMarker) selectedMarker).hideTipTV();
            } else if (selectedMarker instanceof OutDoorSpotMarker) {
                ((OutDoorSpotMarker) selectedMarker).hideInfoWindow();
            } else if (selectedMarker instanceof InDoorSpotMarker) {
                //nothing to do
            }
            markersManager.setSelectedMarker(null);
        }
    }

    @Override
    public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
        // deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            gestureImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            gestureImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Runs once the view has a measured size and a picture centre, so the marker sizes and
        // positions computed here are meaningful.
        addMarkers();
        // From now on, each re-layout of the parent re-applies the markers' stored positions.
        parentView.addOnLayoutChangeListener(this);
    }



    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LogUtil.i("henry", "重定位:" + left + "-" + top + "-" + right + "-" + bottom + "-" + oldLeft + "-" + oldTop + "-" + oldRight + "-" + oldBottom);

        // Re-applies the last computed positions of POI, outdoor and lock markers without
        // consulting the scale.
        if(markersManager.getPoisMarkers()!=null&&markersManager.getPoisMarkers().size()>0){
            for (PoisMarker poisMarker : markersManager.getPoisMarkers()) {
                poisMarker.invalidateLocation(poisMarker.getCurrentX(), poisMarker.getCurrentY());
            }
        }
        if(markersManager.getOutDoorSpotMarkers()!=null&&markersManager.getOutDoorSpotMarkers().size()>0) {
            for (OutDoorSpotMarker outDoorSpotMarker : markersManager.getOutDoorSpotMarkers()) {
                outDoorSpotMarker.invalidateLocation(outDoorSpotMarker.getCurrentX(), outDoorSpotMarker.getCurrentY());
            }
        }

        if(markersManager.getLockMarkers()!=null&&markersManager.getLockMarkers().size()>0) {
            for (LockMarker lockMarker : markersManager.getLockMarkers()) {
                lockMarker.invalidateLocation(lockMarker.getCurrentX(), lockMarker.getCurrentY());
            }
        }
    }

    /**
     * 筛选景点显示的方法
     */
    @Override
    public void cutSpots(int type) {

        // -2 shows every marker. -1 shows indoor and outdoor spots and hides POIs. Any other value
        // hides indoor and outdoor spots and leaves POI visibility to setPoisMarkersVisibleByType
        // with that type.
        if (type == -2) {
            markersManager.setMarkersVisible(true);
        } else if (type == -1) {
            markersManager.setOutDoorSpotMarkersVisible(true);
            markersManager.setInDoorSpotMarkersVisible(true);
            markersManager.setPoisMarkersVisible(false);
        } else {
            markersManager.setOutDoorSpotMarkersVisible(false);
            markersManager.setInDoorSpotMarkersVisible(false);
            markersManager.setPoisMarkersVisibleByType(type);
        }

    }

    @Override
    public void handleEvent(AudioEvent audioEvent) {
        // Only events of type 2 are handled; all others are ignored.
        if(audioEvent.getType()==2){

            BaseMarker baseMarker=null;
            // Finds the marker whose spot id matches the event, searching outdoor markers first.
            // The indoor search runs even after an outdoor match, so an indoor match replaces it.
            for (BaseMarker marker : markersManager.getOutDoorSpotMarkers()) {
                if(marker.getScenicSpotsBean().getId()==audioEvent.getSpotId()){
                    baseMarker=marker;
                    break;
                }
            }
            // Indoor markers without a spot bean are skipped.
            for (BaseMarker marker : markersManager.getInDoorSpotMarkers()) {
                if(marker.getScenicSpotsBean()==null){
                    continue;
                }
                if(marker.getScenicSpotsBean().getId()==audioEvent.getSpotId()){
                    baseMarker=marker;
                    break;
                }
            }
            // An event for a spot that has no marker changes nothing, including the selection.
            if(baseMarker==null){
                return;
            }
            // The selection is set before the code is examined, so every matched event selects
            // this marker; END_PLAY then clears it again.
            markersManager.setSelectedMarker(baseMarker);

            int code = audioEvent.getCode();
            // Ready, new and replay codes start the marker's playing state; pause and end codes
            // stop it.
            if (code == AudioEvent.READY_PLAY) {//初始化
                markersManager.startMarkerPlay(baseMarker);
            } else if(code == AudioEvent.NEW_PLAY){
                markersManager.startMarkerPlay(baseMarker);
            }else if (code == AudioEvent.REPLAY) {//重新播放
                markersManager.startMarkerPlay(baseMarker);
            } else if (code == AudioEvent.PAUSE_PLAY) {//暂停
                markersManager.stopMarkerPlay(baseMarker);
            } else if (code == AudioEvent.END_PLAY) {//停止
                markersManager.stopMarkerPlay(baseMarker);
                markersManager.setSelectedMarker(null);
            } else if(code==AudioEvent.PLAYING){
                if(markersManager.getSelectedMarker() == null){
                    markersManager.startMarkerPlay(baseMarker);
                }
            }

        }
    }

    @Override
    public void onClickPlayTools() {
        Intent intentSpotPlay = new Intent(context, SpotPlayActivity.class);
        ScenicSpotsBean spot;
        // Uses the selected marker's spot, otherwise the first spot; with no spots a toast is
        // shown and nothing starts.
        if (markersManager.getSelectedMarker() != null) {
            spot = markersManager.getSelectedMarker().getScenicSpotsBean();
            intentSpotPlay.putExtra("spotId", spot.getId());
            LogUtil.i("播报点的id", spot.getId() + "");
        } else {//选中点为空时，默认得到景区的第一个景点，去播放
            if (scenicDetailBean.getMarkers().getSpots().size() < 1) {
                ToastUtil.showShortToast(context, R.string.no_broadcast_data);
                return;
            }
            spot = scenicDetailBean.getMarkers().getSpots().get(0);
        }
        // A spot without broadcast points starts nothing. The first point needs at least one
        // audio, or get(0) throws.
        if (spot.getBroadcast_points().size() > 0) {
            BroadCastPointBean poi = spot.getBroadcast_points().get(0);
            // Carries the first audio's id and URL plus the point, spot and scenic ids to
            // SpotPlayActivity under audioData; spotId is added only when a marker is selected.
            ExplainAudioBean explainAudioBean = new ExplainAudioBean(poi.getAudios().get(0).getAudio_id(), poi.getName(), poi.getIntro(), poi.getIcon_url(), poi.getAudios().get(0).getAudio_url()
                    , poi.getId(), spot.getId(), scenicDetailBean.getId(), 2);
            intentSpotPlay.putExtra("audioData", explainAudioBean);

            context.startActivity(intentSpotPlay);
        }
    }

    @Override
    public void cutVoice() {
        // Does nothing without a selection; otherwise plays the selected spot through play.
        if (markersManager.getSelectedMarker() != null) {
            play(markersManager.getSelectedMarker().getScenicSpotsBean());
        }
    }

    @Override
    public ScenicSpotsBean getSelectedSpot() {
        // Null when no marker is selected.
        return ((markersManager.getSelectedMarker() == null) ? null : markersManager.getSelectedMarker().getScenicSpotsBean());
    }

    @Override
    public void spotPlay() {
        // Falls back to the first spot when nothing is selected; an empty spot list does nothing.
        // getMarkers must be non-null on this path.
        if (markersManager.getSelectedMarker() != null) {
            play(markersManager.getSelectedMarker().getScenicSpotsBean());
        } else {
            List<ScenicSpotsBean> scenicSpotsBeans = scenicDetailBean.getMarkers().getSpots();
            if (scenicSpotsBeans.size() > 0) {
                play(scenicSpotsBeans.get(0));
            }
        }

    }

    /**
     * A null spot, or one without broadcast points, is ignored. Otherwise its first point's
     * scenic_id must parse as an int, or NumberFormatException is thrown.
     */
    private void play(ScenicSpotsBean spot) {
        if(spot!=null && spot.getBroadcast_points().size() > 0) {
            BroadCastPointBean poi = spot.getBroadcast_points().get(0);
            // AudioUtil picks the audio from the point's list using the parsed scenic id.
            AudioBean audioBean = AudioUtil.getAudioBean(context, poi.getAudios(),Integer.parseInt(poi.getScenic_id()));

            // Starts playback directly, whereas onClickPlayTools opens SpotPlayActivity instead.
            PlayManager.play(context, audioBean.getAudio_id(), poi.getName(), poi.getIntro(), poi.getIcon_url(), audioBean.getAudio_url(),
                    poi.getId(), spot.getId(), scenicDetailBean.getId(), 2);
        }
    }

    @Override
    public boolean onPreDraw() {
        // Reads the view's scale, picture centre and scaled size once for this frame.
        float scale = gestureImageView.getScale();
        float imgX = gestureImageView.getImageX();
        float imgY = gestureImageView.getImageY();
        int measureWidth = gestureImageView.getScaledWidth();
        int measureHeight = gestureImageView.getScaledHeight();
        // Markers move only when the centre or the scaled size has changed since the last
        // repositioning, which covers both panning and zooming.
        if(lastImageX!=imgX||lastImageY!=imgY||lastImageWidth!=measureWidth||lastImageHeight!=measureHeight){
            LogUtil.i("henry", "图片中心点在屏幕上的坐标：" + gestureImageView.getImageX()+"--"+gestureImageView.getImageY());
            for (int i = 0; i < markersManager.getPoisMarkers().size(); i++) {
                PoisMarker poisMarker = markersManager.getPoisMarkers().get(i);
                // The position is the picture centre minus the stored offset times the scale, the
                // same formula used at creation, so markers follow the picture at any zoom.
                float currentDistanceX = poisMarker.getDistanceX() * scale;
                float currentDistanceY = poisMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                // Stored so that onLayoutChange can re-apply this position later.
                poisMarker.setCurrentX(currentX);
                poisMarker.setCurrentY(currentY);
                poisMarker.invalidateLocation(currentX, currentY);
            }

            for (int i = 0; i < markersManager.getOutDoorSpotMarkers().size(); i++) {
                OutDoorSpotMarker outDoorSpotMarker = markersManager.getOutDoorSpotMarkers().get(i);
                float currentDistanceX = outDoorSpotMarker.getDistanceX() * scale;
                float currentDistanceY = outDoorSpotMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                outDoorSpotMarker.setCurrentX(currentX);
                outDoorSpotMarker.setCurrentY(currentY);
                outDoorSpotMarker.invalidateLocation(currentX, currentY);
            }

            // Indoor markers are repositioned here, although onLayoutChange does not touch them.
            for (int i = 0; i < markersManager.getInDoorSpotMarkers().size(); i++) {
                InDoorSpotMarker inDoorSpotMarker = markersManager.getInDoorSpotMarkers().get(i);
                float currentDistanceX = inDoorSpotMarker.getDistanceX() * scale;
                float currentDistanceY = inDoorSpotMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                inDoorSpotMarker.setCurrentX(currentX);
                inDoorSpotMarker.setCurrentY(currentY);
                inDoorSpotMarker.invalidateLocation(currentX, currentY);
            }

            for (int i = 0; i < markersManager.getLockMarkers().size(); i++) {
                LockMarker lockMarker = markersManager.getLockMarkers().get(i);
                float currentDistanceX = lockMarker.getDistanceX() * scale;
                float currentDistanceY = lockMarker.getDistanceY() * scale;
                float currentX = gestureImageView.getImageX() - currentDistanceX;
                float currentY = gestureImageView.getImageY() - currentDistanceY;

                lockMarker.setCurrentX(currentX);
                lockMarker.setCurrentY(currentY);
                lockMarker.invalidateLocation(currentX, currentY);
            }
            // Cached only after every marker has moved, so a later frame with the same centre and
            // size is skipped.
            lastImageX = imgX;
            lastImageY = imgY;
            lastImageWidth = measureWidth;
            lastImageHeight = measureHeight;
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
