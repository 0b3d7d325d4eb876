/*
 * Creates and tracks the map markers of a scenic area in per-type lists, so callers can show, hide
 * or filter them as groups. Each factory method builds a marker, adds it to its list and returns
 * it; outdoor spot and POI markers also get this manager and report their clicks to onMarkerClick.
 * A click makes the clicked marker the selection and hides the popup of the marker selected before
 * it. It also queues a message that hides the clicked marker's popup five seconds later on the
 * handler's thread.
 */
package com.jalvino.around.view.scenicdetails;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;

import java.util.ArrayList;
import java.util.List;

public class MarkersManager {

    private List<PoisMarker> poisMarkers = new ArrayList<>();
    private List<OutDoorSpotMarker> outDoorSpotMarkers = new ArrayList<>();
    private List<InDoorSpotMarker> inDoorSpotMarkers = new ArrayList<>();
    private List<LockMarker> lockMarkers = new ArrayList<>();
    /**
     * The last clicked marker; onMarkerClick reads it to know whose popup to close before
     * replacing it.
     */
    private BaseMarker selectedMarker;
    private BaseMarker playingMarker;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * manager and runs handleMessage there. Each message carries the marker whose popup is to be
     * closed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Indoor spot markers and other types in msg.obj fall through with no effect.
            if (msg.obj instanceof OutDoorSpotMarker) {
                ((OutDoorSpotMarker) msg.obj).hideInfoWindow();
            } else if (msg.obj instanceof PoisMarker) {
                ((PoisMarker) msg.obj).hideTipTV();
            }
        }
    };

    public OutDoorSpotMarker getOutDoorSpotMarker(Context context, int scenicId, ScenicSpotsBean scenicSpotsBean, BroadCastPointBean introBroadCastBean) {

        OutDoorSpotMarker outDoorSpotMarker = new OutDoorSpotMarker(context, scenicId, scenicSpotsBean, this, introBroadCastBean);
        outDoorSpotMarkers.add(outDoorSpotMarker);
        return outDoorSpotMarker;
    }

    /**
     * Empties the outdoor, indoor and POI lists but leaves lockMarkers as they are; views already
     * added to a layout are not detached by this method.
     */
    public void clearAllMarkers() {
        if (outDoorSpotMarkers != null) {
            outDoorSpotMarkers.clear();
        }
        if (inDoorSpotMarkers != null) {
            inDoorSpotMarkers.clear();
        }
        if (poisMarkers != null) {
            poisMarkers.clear();
        }
    }

    public InDoorSpotMarker getInDoorSpotMarker(Context context, ScenicSpotsBean scenicSpotsBean) {

        InDoorSpotMarker inDoorSpotMarker = new InDoorSpotMarker(context, scenicSpotsBean);
        inDoorSpotMarkers.add(inDoorSpotMarker);
        return inDoorSpotMarker;
    }

    public LockMarker getLockMarker(Context context) {
        LockMarker lockMarker = new LockMarker(context);
        lockMarkers.add(lockMarker);
        return lockMarker;
    }

    /**
     * Same as the two-argument overload, but also passes the parent scenic id to the marker.
     */
    public InDoorSpotMarker getInDoorSpotMarker(Context context, ScenicSpotsBean scenicSpotsBean, int parentScenicId) {
        InDoorSpotMarker inDoorSpotMarker = new InDoorSpotMarker(context, scenicSpotsBean, parentScenicId);
        inDoorSpotMarkers.add(inDoorSpotMarker);
        return inDoorSpotMarker;
    }

    public PoisMarker getPoisMarker(Context context, MarkersBean.ScenicPointData scenicPoint) {
        PoisMarker marker = new PoisMarker(context, scenicPoint, this);
        poisMarkers.add(marker);
        return marker;
    }

    public void removePoisMarker(PoisMarker customMarker) {
        poisMarkers.remove(customMarker);
    }

    /**
     * Each call queues its own message and leaves earlier ones queued, so a marker clicked at 0 s
     * and again at 3 s gets hide requests at 5 s and 8 s. If the clicked marker is already the
     * selection, the else branch hides its own popup, because selectedMarker and marker are the
     * same object.
     */
    public void onMarkerClick(BaseMarker marker) {
        Message msg = Message.obtain();
        msg.obj = marker;
        handler.sendMessageDelayed(msg, 5000);
        if (selectedMarker == null) {
            selectedMarker = marker;
        } else {
            if (selectedMarker instanceof PoisMarker) {
                ((PoisMarker) selectedMarker).hideTipTV();
            } else if (selectedMarker instanceof OutDoorSpotMarker) {
                ((OutDoorSpotMarker) selectedMarker).hideInfoWindow();
            } else if (selectedMarker instanceof InDoorSpotMarker) {

            }

            selectedMarker = marker;
        }
    }

    public void filterMarkers(int type) {

    }

    public BaseMarker getSelectedMarker() {
        return selectedMarker;
    }

    public void setSelectedMarker(BaseMarker selectedMarker) {
        this.selectedMarker = selectedMarker;
    }

    /**
     * Returns the internal list itself, so callers that add or remove entries change what the
     * visibility methods iterate over.
     */
    public List<PoisMarker> getPoisMarkers() {
        return poisMarkers;
    }

    public List<OutDoorSpotMarker> getOutDoorSpotMarkers() {
        return outDoorSpotMarkers;
    }

    public List<InDoorSpotMarker> getInDoorSpotMarkers() {
        return inDoorSpotMarkers;
    }

    /**
     * The argument decides which marker stops, not the playingMarker field; null and marker types
     * other than outdoor or indoor spot markers are ignored.
     */
    public void stopMarkerPlay(BaseMarker playingMarker) {
        if (playingMarker != null) {
            if (playingMarker instanceof OutDoorSpotMarker) {
                ((OutDoorSpotMarker) playingMarker).endPlay();
            } else if (playingMarker instanceof InDoorSpotMarker) {
                ((InDoorSpotMarker) playingMarker).endPlay();
            }
        }
    }

    public void startMarkerPlay(BaseMarker playingMarker) {
        if (playingMarker != null) {
            if (playingMarker instanceof OutDoorSpotMarker) {
                ((OutDoorSpotMarker) playingMarker).startPlay();
            } else if (playingMarker instanceof InDoorSpotMarker) {
                ((InDoorSpotMarker) playingMarker).startPlay();
            }
        }
    }

    public void setMarkersVisible(boolean visible) {
        setOutDoorSpotMarkersVisible(visible);
        setInDoorSpotMarkersVisible(visible);
        setPoisMarkersVisible(visible);
    }

    public void setOutDoorSpotMarkersVisible(boolean visible) {
        for (OutDoorSpotMarker marker : outDoorSpotMarkers) {
            marker.setVisible(visible);
        }
    }

    public void setInDoorSpotMarkersVisible(boolean visible) {
        for (InDoorSpotMarker marker : inDoorSpotMarkers) {
            marker.setVisible(visible);
        }
    }

    public void setPoisMarkersVisible(boolean visible) {
        for (PoisMarker marker : poisMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * Shows only the POI markers whose label id equals type and hides all the others; for type 3,
     * a marker with label 3 becomes visible and one with label 5 is hidden.
     */
    public void setPoisMarkersVisibleByType(int type) {
        for (PoisMarker marker : poisMarkers) {

            if (type == marker.getScenicPoint().getLable_id()) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
        }
    }

    public List<LockMarker> getLockMarkers() {
        return lockMarkers;
    }

}
