/*
 * Turns a ScenicDetailBean into an interactive tiled map: init sizes a TileView, registers one
 * tile URL pattern per zoom level, and places markers for every spot and point of interest, each
 * created through a MarkersManager that keeps them. Callers then drive it through the
 * IPlaneNavigateManager methods: cutSpots filters marker visibility, handleEvent mirrors audio
 * playback on the matching spot marker, and spotPlay, cutVoice and onClickPlayTools start playback
 * or the player screen. The selected marker held by MarkersManager is the state these methods
 * share, and within this class only handleEvent sets it.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.widget.tileview.TileView;
import com.jalvino.around.widget.tileview.markers.MarkerLayout;

import java.util.List;

public class TileNavigateManager implements IPlaneNavigateManager {

    private TileView tileView;
    private ScenicDetailBean scenicDetailBean;
    private MarkersManager markersManager;
    private Context context;

    public TileNavigateManager(Context context, ScenicDetailBean scenicDetailBean) {

        this.context = context;
        this.scenicDetailBean = scenicDetailBean;
        markersManager = new MarkersManager();
        tileView = new TileView(context);
    }

    public void attachToParent(RelativeLayout parentView) {

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the map behind any views already in parentView, so those stay on top of it.
        parentView.addView(tileView,0,rl);

    }

    public void init() {
        tileView.setId(R.id.tileview_id);
        // Android saves a view's state only when the view has an id, which is why the fixed
        // R.id.tileview_id is set first.
        tileView.setSaveEnabled(true);
        tileView.setTransitionsEnabled(false);
        tileView.setSize(scenicDetailBean.getMap_width(), scenicDetailBean.getMap_height());
        tileView.setBackgroundColor(0xffe7e7e7);

        ScenicDetailBean.TilesLevel tilesLevel = scenicDetailBean.getTiles_level();
        int min_level = tilesLevel.getMin_level();
        int max_level = tilesLevel.getMax_level();

        // levels are per-mille scales, doubling from min to max
        while (min_level <= max_level) {
            // Each level's URL differs only in the level number, and the two %d placeholders are
            // left for TileView to fill. For example, min 250 and max 1000 register scales 0.25,
            // 0.5 and 1.0 with paths .../map/250/, .../map/500/ and .../map/1000/.
            String tileUrl = tilesLevel.getHost() + "/scenic/" + scenicDetailBean.getId() + "/map/" + min_level + "/%d_%d.png";
            LogUtil.i("henry","level:"+min_level/1000.0f+"tileUrl:"+tileUrl);
            tileView.addDetailLevel(min_level / 1000.0f, tileUrl);
            min_level *= 2;
        }

        tileView.setMarkerAnchorPoints(-0.5f, -1);
        addMarkers();
        tileView.setScale(0);
        // Bounds of 0 to 1 on both axes make coordinates fractions of the map, so frameTo(0.5,
        // 0.5) targets its centre.
        tileView.defineBounds(0, 0, 1, 1);

        frameTo(0.5, 0.5);
    }

    private void addMarkers() {
        addSpotsMarkers();
        tileView.getMarkerLayout().setMarkerTapListener(markerTapListener);
    }

    private MarkerLayout.MarkerTapListener markerTapListener = new MarkerLayout.MarkerTapListener() {
        @Override
        public void onMarkerTap(View view, int x, int y) {
        }
    };

    private void addSpotsMarkers() {

        List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();

        for (ScenicSpotsBean spot : spots) {
            // There are three marker kinds: locked spots get a lock marker; spots whose inside
            // type is not 2 and that have at most one broadcast point become outdoor markers with
            // a separate info window; all others become indoor markers.
            if (spot.isLocked()) {
                LockMarker lockMarker = markersManager.getLockMarker(context);
                tileView.addMarker(lockMarker.getLockMarkerView(), spot.getLat(), spot.getLng(), null, null);
            } else if (spot.getInside_type() != 2 && spot.getBroadcast_points().size() <= 1) {
                OutDoorSpotMarker outDoorSpotMarker = markersManager.getOutDoorSpotMarker(context, scenicDetailBean.getId(), spot, null);

                OutDoorMarkerRelativeLayout outDoorMarkerView = outDoorSpotMarker.getOutDoorMarker();
                tileView.addMarker(outDoorMarkerView, spot.getLat(), spot.getLng(), null, null);
                // measure(0, 0) asks for an unconstrained measure, so the next line can read the
                // marker's natural height before it has been laid out.
                outDoorMarkerView.measure(0,0);

                // The info window is a second marker at the same point, with its second coordinate
                // reduced by the marker's measured height.
                tileView.addMarker(outDoorSpotMarker.getInfoWindow(),spot.getLat(),spot.getLng()-outDoorMarkerView.getMeasuredHeight(),null,null);

            } else {
                InDoorSpotMarker inDoorSpotMarker = markersManager.getInDoorSpotMarker(context, spot, scenicDetailBean.getId());

                tileView.addMarker(inDoorSpotMarker.getIndoorMarkerView(), spot.getLat(), spot.getLng(), null, null);
            }
        }

        List<MarkersBean.ScenicPoint> pois= scenicDetailBean.getMarkers().getPois();
        // Each POI group holds a list of points, and every point gets an icon marker and an
        // info-window marker, placed the same way as the outdoor spot markers above.
        for(int i=0; i<pois.size(); i++)
        {
            MarkersBean.ScenicPoint poi = pois.get(i);
            List<MarkersBean.ScenicPointData> poiDatas = poi.getPois_data();
            for (MarkersBean.ScenicPointData poiData : poiDatas)
            {
                PoisMarker poisMarker = markersManager.getPoisMarker(context, poiData);
                View view = poisMarker.getImageButton();
                tileView.addMarker(view,poiData.getLat(),poiData.getLng(), null,null);

                view.measure(0,0);
                view = poisMarker.getTipTv();
                tileView.addMarker(view,poiData.getLat(),poiData.getLng()-poisMarker.getImageButton().getMeasuredHeight(),null,null);

            }

        }
    }

    private void play(ScenicSpotsBean spot) {
        if (spot != null && spot.getBroadcast_points().size() > 0) {
            // Only the first broadcast point plays; a spot without points plays nothing. scenic_id
            // must be numeric or parseInt throws NumberFormatException.
            BroadCastPointBean poi = spot.getBroadcast_points().get(0);

            AudioBean audioBean = AudioUtil.getAudioBean(context, poi.getAudios(), Integer.parseInt(poi.getScenic_id()));

            // The trailing 2 is the same type value that handleEvent accepts.
            PlayManager.play(context, audioBean.getAudio_id(), poi.getName(), poi.getIntro(), poi.getIcon_url(), audioBean.getAudio_url(), poi.getId(), spot.getId(), scenicDetailBean.getId(), 2);
        }
    }

    public void frameTo(final double x, final double y) {
        // Posted to the view's message queue, so the scroll runs later on the UI thread rather
        // than during init.
        tileView.post(new Runnable() {
            @Override
            public void run() {
                tileView.scrollToAndCenter(x, y);
            }
        });
    }

    public TileView getTileView(){

        return tileView;
    }

    @Override
    public void cutSpots(int type) {
        // -2: show every marker, -1: show spots only, otherwise: show POIs of the given type
        if(type==-2)
        {
            markersManager.setMarkersVisible(true);
        }
        else if(type==-1)
        {
            markersManager.setOutDoorSpotMarkersVisible(true);
            markersManager.setInDoorSpotMarkersVisible(true);
            markersManager.setPoisMarkersVisible(false);
        }else
        {
            markersManager.setOutDoorSpotMarkersVisible(false);
            markersManager.setInDoorSpotMarkersVisible(false);
            markersManager.setPoisMarkersVisibleByType(type);
        }

    }

    @Override
    public void handleEvent(AudioEvent audioEvent) {
        // Only events of type 2 are handled, which is the type that play and onClickPlayTools pass
        // along.
        if(audioEvent.getType()!=2)
        {
            return;
        }

        BaseMarker baseMarker = null;
        // Outdoor markers are searched first, then indoor ones; when both lists hold the spot id,
        // the indoor match wins, because the second loop overwrites baseMarker.
        for (BaseMarker marker : markersManager.getOutDoorSpotMarkers()){
            if (marker.getScenicSpotsBean().getId() == audioEvent.getSpotId()) {

                baseMarker = marker;

                break;
            }
        }

        for (BaseMarker marker : markersManager.getInDoorSpotMarkers()){

            if (marker.getScenicSpotsBean() != null && marker.getScenicSpotsBean().getId() == audioEvent.getSpotId()) {
                baseMarker=marker;

                break;
            }

        }
        // Events for spots with no marker on this map are ignored and leave the selection
        // untouched.
        if (baseMarker == null) {
            return;
        }

        // The matched marker becomes the selection before the code is checked, so pause events
        // also set it; only END_PLAY clears it afterwards.
        markersManager.setSelectedMarker(baseMarker);

        int code = audioEvent.getCode();

        // Ready, new and replay codes start the marker's playing state, while pause and end stop
        // it.
        if(code == AudioEvent.READY_PLAY)
        {
            markersManager.startMarkerPlay(baseMarker);
        }
        else if(code == AudioEvent.NEW_PLAY)
        {
            markersManager.startMarkerPlay(baseMarker);

        }
        else if(code == AudioEvent.REPLAY)
        {
            markersManager.startMarkerPlay(baseMarker);
        }
        else if(code == AudioEvent.PAUSE_PLAY)
        {
            markersManager.stopMarkerPlay(baseMarker);
        }
        else if(code == AudioEvent.END_PLAY)
        {
            markersManager.stopMarkerPlay(baseMarker);
            markersManager.setSelectedMarker(null);
        }
        else if(code == AudioEvent.PLAYING)
        {
            if(markersManager.getSelectedMarker()==null)
            {
                markersManager.startMarkerPlay(baseMarker);
            }

        }
    }

    @Override
    public void onClickPlayTools() {
        Intent intentSpotPlay = new Intent(context, SpotPlayActivity.class);

        ScenicSpotsBean spot = null;
        // With a selected marker its spot is used; otherwise the area's first spot is used, and
        // when there are no spots at all a toast is shown and nothing starts.
        if (markersManager.getSelectedMarker() != null) {
            spot = markersManager.getSelectedMarker().getScenicSpotsBean();
            intentSpotPlay.putExtra("spotId", spot.getId());

            LogUtil.i("播报点的id",""+spot.getId());
        } else {
            if (scenicDetailBean.getMarkers().getSpots().size() < 1) {
                ToastUtil.showShortToast(context, R.string.no_broadcast_data);
                return;
            }

            spot = scenicDetailBean.getMarkers().getSpots().get(0);

        }
        // A spot without broadcast points opens nothing; otherwise the first point and its first
        // audio are packed into the ExplainAudioBean for SpotPlayActivity.
        if (spot.getBroadcast_points().size() > 0) {
            BroadCastPointBean poi = spot.getBroadcast_points().get(0);
            ExplainAudioBean explainAudioBean = new ExplainAudioBean(
                    poi.getAudios().get(0).getAudio_id(),
                    poi.getName(), poi.getIntro(),
                    poi.getIcon_url(),
                    poi.getAudios().get(0).getAudio_url(),
                    poi.getId(),
                    spot.getId(),
                    scenicDetailBean.getId(),
                    2);
            intentSpotPlay.putExtra("audioData", explainAudioBean);
            context.startActivity(intentSpotPlay);
        }
    }

    @Override
    public void cutVoice() {
        // Does nothing when no marker is selected.
        if (markersManager.getSelectedMarker() != null) {
            play(markersManager.getSelectedMarker().getScenicSpotsBean());
        }
    }

    @Override
    public ScenicSpotsBean getSelectedSpot() {
        // Returns null when no marker is selected.
        return markersManager.getSelectedMarker() == null?null:markersManager.getSelectedMarker().getScenicSpotsBean();
    }

    @Override
    public void spotPlay() {
        ScenicSpotsBean spot = null;

        // Falls back to the first spot when nothing is selected; with no spots, play receives null
        // and does nothing.
        if (markersManager.getSelectedMarker()!=null) {
            play(markersManager.getSelectedMarker().getScenicSpotsBean());
        } else {
            List<ScenicSpotsBean> scenicSpotsBeans = scenicDetailBean.getMarkers().getSpots();
            if (scenicSpotsBeans.size() > 0) {
                spot = scenicSpotsBeans.get(0);
            }

            play(spot);
        }
    }
}
