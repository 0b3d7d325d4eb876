package com.jalvino.around.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.jalvino.around.R;
import com.jalvino.around.bean.request.LocationParams;
import com.jalvino.around.bean.request.ScenicDetailRequestBean;
import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.bean.response.BroadCastPointBean;
import com.jalvino.around.bean.response.MarkersBean;
import com.jalvino.around.bean.response.PicBean;
import com.jalvino.around.bean.response.ScenicDetailBean;
import com.jalvino.around.bean.response.ScenicDetailResponseBean;
import com.jalvino.around.bean.response.ScenicInfoBean;
import com.jalvino.around.bean.response.ScenicSpotsBean;
import com.jalvino.around.bean.response.TileBean;
import com.jalvino.around.commons.Commons;
import com.jalvino.around.download.zip.ZipUtil;
import com.jalvino.around.utils.ACache;
import com.jalvino.around.utils.AMapUtil;
import com.jalvino.around.utils.DESUtil;
import com.jalvino.around.utils.FileUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.SPUtil;
import com.jalvino.around.utils.TextUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.MainActivity;
import com.litesuits.http.request.JsonAbsRequest;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class ScenicDetailsManager {
    private Context context;
    /**
     * May stay null; every callback site checks it, and onFinish reads it when the task ends, so a
     * listener set after loading starts is still the one called.
     */
    private OnLoadScenicDetailDataListener listener;
    /**
     * Absolute path of the app's external "scenics" directory, or null when that directory is
     * unavailable; every offline lookup checks it with TextUtils.isEmpty before building paths
     * from it.
     */
    private String offlineDir;

    /**
     * When no external files directory is available, the manager is still usable but offlineDir
     * stays null, so offline packages are skipped and loading falls through to the cache and the
     * network.
     */
    public ScenicDetailsManager(Context context) {
        this.context = context;
        File file = context.getExternalFilesDir("scenics");
        if (file != null) {
            offlineDir = context.getExternalFilesDir("scenics").getAbsolutePath();
        } else {
            ToastUtil.showShortToast(context, R.string.can_not_get_starage_state);
        }
    }


    /**
     * 计算室外景点序号
     *
     * @param scenicResponse 景点详情响应类
     * @return
     */
    private ScenicDetailResponseBean computeOutDoorSpotIndex(ScenicDetailResponseBean scenicResponse) {
        // Expects result, scenic, markers and spots all to be non-null; the response is changed in
        // place and the same object is returned.
        List<ScenicSpotsBean> spots = scenicResponse.getResult().getScenic().getMarkers().getSpots();

        // Numbers spots from 1 in list order, so three spots get indexes 1, 2 and 3; running it
        // again gives the same numbers.
        int j = 0;
        for (int i = 0; i < spots.size(); i++) {
            ScenicSpotsBean spot = spots.get(i);
            j = j + 1;
            spot.setIndex(j);
        }
        return scenicResponse;
    }

    /**
     * 景点坐标偏移
     *
     * @param scenicResponse 景点详情响应类
     * @return
     */
    private ScenicDetailResponseBean decodeCoordinate(ScenicDetailResponseBean scenicResponse) {
        ScenicDetailBean scenicBean = scenicResponse.getResult().getScenic();
        // The offset is city_id * (id + 1): for city_id 2 and id 3 it is 2 + 2 * 3 = 8, and that
        // value is subtracted from every latitude and longitude below.
        int offset = scenicBean.getCity_id() + scenicBean.getCity_id() * scenicBean.getId();
        LogUtil.i("devlog", "偏移量" + offset);
        // Map type 1 subtracts the offset and then runs the point through AMapUtil.getDPoint; any
        // other type only subtracts the offset.
        if (scenicBean.getMap_type() == 1) {
            ScenicDetailBean.CenterPosition sc = scenicBean.getCenter_point();
            DPoint dPoint = AMapUtil.getDPoint(context, sc.getCenter_lat() - offset, sc.getCenter_lng() - offset);
            sc.setCenter_lat(dPoint.getLatitude());
            sc.setCenter_lng(dPoint.getLongitude());
        } else {
            ScenicDetailBean.CenterPosition sc = scenicBean.getCenter_point();
            sc.setCenter_lat(sc.getCenter_lat() - offset);
            sc.setCenter_lng(sc.getCenter_lng() - offset);
        }

        // Spots, every point inside each POI group, the scenic's own lat/lng and the tiles all get
        // the same treatment, so the method must run exactly once per parsed response; a second
        // pass would subtract the offset again.
        List<ScenicSpotsBean> spots = scenicBean.getMarkers().getSpots();
        for (ScenicSpotsBean spot : spots) {
            LogUtil.i("devlog", "原始景点坐标：x-" + spot.getLat() + " y- " + spot.getLng());
            if (scenicBean.getMap_type() == 1) {
                DPoint dPoint2 = AMapUtil.getDPoint(context, spot.getLat() - offset, spot.getLng() - offset);
                spot.setLat(dPoint2.getLatitude());
                spot.setLng(dPoint2.getLongitude());
            } else {
                spot.setLat(spot.getLat() - offset);
                spot.setLng(spot.getLng() - offset);
            }
        }

        // Each POI group holds a list of points, so the offset is applied to every point of every
        // group.
        List<MarkersBean.ScenicPoint> pois = scenicBean.getMarkers().getPois();
        for (MarkersBean.ScenicPoint poi : pois) {
            List<MarkersBean.ScenicPointData> datas = poi.getPois_data();
            for (MarkersBean.ScenicPointData data : datas) {
                if (scenicBean.getMap_type() == 1) {
                    DPoint dPoint2 = AMapUtil.getDPoint(context, data.getLat() - offset, data.getLng() - offset);
                    data.setLat(dPoint2.getLatitude());
                    data.setLng(dPoint2.getLongitude());
                } else {
                    data.setLat(data.getLat() - offset);
                    data.setLng(data.getLng() - offset);
                }
                LogUtil.i("devlog", "兴趣点坐标：x-" + data.getLat() + " y- " + data.getLng());
            }
        }
        // The scenic's own lat/lng decoded here is the centre that checkLocked and unZipSecret
        // measure the user's distance from.
        if (scenicBean.getMap_type() == 1) {
            DPoint dPoint2 = AMapUtil.getDPoint(context, scenicBean.getLat() - offset, scenicBean.getLng() - offset);
            scenicBean.setLat(dPoint2.getLatitude());
            scenicBean.setLng(dPoint2.getLongitude());
        } else {
            scenicBean.setLng(scenicBean.getLng() - offset);
            scenicBean.setLat(scenicBean.getLat() - offset);
        }

        List<TileBean> tiles = scenicBean.getTitles();
        for (TileBean tile : tiles) {
            // Tile indexes lose twice the offset plus their zoom level: with offset 8, level 15
            // and row 100 the new row is 100 - 16 - 15 = 69.
            tile.setRow(tile.getRow() - (offset * 2) - tile.getLevel());
            tile.setCol(tile.getCol() - (offset * 2) - tile.getLevel());
        }
        return scenicResponse;
    }

    /**
     * Returns the voice label saved for this scenic; when none is saved it falls back to the label
     * of the first audio of the first broadcast point of the first spot, showing a "no broadcast
     * data" toast where that chain has no data.
     */
    private String addVoiceData(ScenicDetailBean scenicDetailBean) {
        String currentVoiceLabel = SPUtil.getUserPreferenceVoice(context, scenicDetailBean.getId());

        // When the spot list is null or empty the result is null; on the other no-data paths the
        // empty saved value is returned unchanged.
        if (TextUtils.isEmpty(currentVoiceLabel)) {
            if (scenicDetailBean.getMarkers().getSpots() == null || scenicDetailBean.getMarkers().getSpots().size() == 0) {
                ToastUtil.showShortToast(context, R.string.no_broadcast_data);
                currentVoiceLabel = null;
            } else {
                ScenicSpotsBean spotsBean = scenicDetailBean.getMarkers().getSpots().get(0);
                if (spotsBean != null && spotsBean.getBroadcast_points().size() > 0) {
                    BroadCastPointBean broadCastPointBean = spotsBean.getBroadcast_points().get(0);
                    if (broadCastPointBean != null) {
                        List<AudioBean> audioBeans = broadCastPointBean.getAudios();
                        if (audioBeans != null && audioBeans.size() > 0) {
                            currentVoiceLabel = audioBeans.get(0).getLabel();
                        } else {
                            ToastUtil.showShortToast(context, R.string.no_broadcast_data);
                        }
                    } else {
                        ToastUtil.showShortToast(context, R.string.no_broadcast_data);
                    }
                } else {
                    ToastUtil.showShortToast(context, R.string.no_broadcast_data);
                }
            }
        }
        return currentVoiceLabel;
    }


    /**
     * 将网络返回的地址替换成本地路径
     */
    private ScenicDetailBean cutNetDataToLocalData(ScenicDetailBean scenicDetailBean) {
        // Offline files for a scenic live under offlineDir/scenic/<id>/; the parentId overload
        // below uses the parent's folder so sub-scenics read from the package of their parent.
        String rootDirPath = offlineDir + "/scenic/" + scenicDetailBean.getId() + "/";
        return cutNetDataToLocalData(rootDirPath, scenicDetailBean);
    }

    private ScenicDetailBean cutNetDataToLocalData(int parentId, ScenicDetailBean scenicDetailBean) {
        String rootDirPath = offlineDir + "/scenic/" + parentId + "/";
        return cutNetDataToLocalData(rootDirPath, scenicDetailBean);
    }

    private ScenicDetailBean cutNetDataToLocalData(String rootDirPath, ScenicDetailBean scenicDetailBean) {
        //判断离线包是否存在
        if (!TextUtils.isEmpty(offlineDir) && new File(rootDirPath).exists()) {
            //景点图片地址
            List<PicBean> pics = scenicDetailBean.getPics();
            if (pics != null) {
                int size = pics.size();
                for (int i = 0; i < size; i++) {
                    String pic = pics.get(i).getPic_url();
                    if (!TextUtils.isEmpty(pic)) {
                        // Only the part from "/scenic" on is kept: for a URL ending in
                        // /scenic/a.jpg, the path checked is rootDirPath + "/scenic/a.jpg"; URLs
                        // without "/scenic" are left as they are.
                        int startposition = pic.indexOf("/scenic");
                        if (startposition >= 0 && startposition < pic.length()) {
                            pic = rootDirPath + pic.substring(startposition);
                            if (new File(pic).exists()) {
                                pics.get(i).setPic_url("file://" + pic);
                            }
                        }
                    }
                }
                scenicDetailBean.setPics(pics);
            }
            //景点缩略图地址-- thumbnail
            String Thumbnail_id = scenicDetailBean.getThumbnail_id();
            // As with the pictures above, the thumbnail is only rewritten when "/scenic" appears
            // in it and the resulting local file exists.
            if (!TextUtils.isEmpty(Thumbnail_id)) {
                int startposition = Thumbnail_id.indexOf("/scenic");
                if (startposition > -1) {
                    Thumbnail_id = rootDirPath + Thumbnail_id.substring(startposition);
                    if (startposition >= 0 && startposition < Thumbnail_id.length()) {
                        if (new File(Thumbnail_id).exists()) {
                            scenicDetailBean.setThumbnail_id("file://" + Thumbnail_id);
                        }
                    }
                }
            }

            //景点介绍图片地址
            String intro_pic_id = scenicDetailBean.getIntro_pic_id();
            if (!TextUtils.isEmpty(intro_pic_id)) {
                int startposition = intro_pic_id.indexOf("/scenic");
                if (startposition >= 0 && startposition < intro_pic_id.length()) {
                    intro_pic_id = rootDirPath + intro_pic_id.substring(startposition);
                    if (new File(intro_pic_id).exists()) {
                        scenicDetailBean.setIntro_pic_id("file://" + intro_pic_id);
                    }
                }
            }

            //景点地图
            String mapPic = scenicDetailBean.getMap_pic();
            if (!TextUtils.isEmpty(mapPic)) {
                // The map picture's start position comes from TextUtil.getCharacterPosition rather
                // than "/scenic", and any query after the last "?" is dropped before the file
                // check.
                int startposition = TextUtil.getCharacterPosition(mapPic);
                if (startposition >= 0 && startposition < mapPic.length()) {
                    if (mapPic.lastIndexOf("?") != -1) {
                        int mapPicLast = mapPic.lastIndexOf("?");
                        mapPic = rootDirPath + mapPic.substring(startposition, mapPicLast);
                    } else {
                        mapPic = rootDirPath + mapPic.substring(startposition);
                    }
                    if (new File(mapPic).exists()) {
                        scenicDetailBean.setMap_pic("file://" + mapPic);
                    }
                }
            }

            //地图语音列表
            List<AudioBean> audios = scenicDetailBean.getAudios();
            // Audio URLs drop the query part: a URL ending in /scenic/b.mp3?v=2 maps to
            // rootDirPath + "/scenic/b.mp3"; without "/scenic" the whole text before "?" is
            // appended to rootDirPath.
            if (audios != null) {
                int size = audios.size();
                for (int i = 0; i < size; i++) {
                    String audioUrl = audios.get(i).getAudio_url();
                    if (!TextUtils.isEmpty(audioUrl)) {
                        int startposition = audioUrl.indexOf("/scenic");
                        int endposition = audioUrl.indexOf("?");
                        if (startposition < 0) {
                            if (endposition >= 0 && endposition < audioUrl.length()) {
                                audioUrl = rootDirPath + audioUrl.substring(0, endposition);
                            }
                        } else {
                            if (startposition < audioUrl.length()) {
                                if (endposition >= 0 && endposition < audioUrl.length()) {
                                    audioUrl = rootDirPath + audioUrl.substring(startposition, endposition);
                                } else {
                                    audioUrl = rootDirPath + audioUrl.substring(startposition);
                                }
                            }
                        }
                        if (new File(audioUrl).exists()) {
                            audios.get(i).setAudio_url("file://" + audioUrl);
                        }
                    }
                }
                scenicDetailBean.setAudios(audios);
            }

            //游览路线
            ScenicInfoBean info = scenicDetailBean.getInfo();
            // Route card picture, route map and route audio follow the same rule: cut at
            // "/scenic", drop the query for audio, and keep the remote URL unless the local file
            // exists.
            if (info != null) {
                //路线名片图
                String road_card_pic = info.getRoad_card_pic();
                if (!TextUtils.isEmpty(road_card_pic)) {
                    int startposition = road_card_pic.indexOf("/scenic");
                    if (startposition >= 0 && startposition < road_card_pic.length()) {
                        road_card_pic = rootDirPath + road_card_pic.substring(startposition);
                        if (new File(road_card_pic).exists()) {
                            info.setRoad_card_pic("file://" + road_card_pic);
                        }
                    }
                }
                //路线地图
                String road_card_map_pic = info.getRoad_card_map_pic();
                if (!TextUtils.isEmpty(road_card_map_pic)) {
                    int startposition = road_card_map_pic.indexOf("/scenic");
                    if (startposition >= 0 && startposition < road_card_map_pic.length()) {
                        road_card_map_pic = rootDirPath + road_card_map_pic.substring(startposition);
                        if (new File(road_card_map_pic).exists()) {
                            info.setRoad_card_map_pic("file://" + road_card_map_pic);
                        }
                    }
                }
                //景点语音
                String road_audio_id = info.getRoad_audio_id();
                if (!TextUtils.isEmpty(road_audio_id)) {
                    int startposition = road_audio_id.indexOf("/scenic");
                    int endposition = road_audio_id.indexOf("?");
                    // With no "?" and no "/scenic" the route audio id is checked as it stands,
                    // without the root path in front.
                    if (endposition != -1) {
                        if (startposition != -1) {
                            road_audio_id = rootDirPath + road_audio_id.substring(startposition, endposition);
                        } else {
                            road_audio_id = rootDirPath + road_audio_id.substring(0, endposition);
                        }
                    } else {
                        if (startposition != -1) {
                            road_audio_id = rootDirPath + road_audio_id.substring(startposition);
                        }
                    }
                    if (new File(road_audio_id).exists()) {
                        info.setRoad_audio_id("file://" + road_audio_id);
                    }
                }
                scenicDetailBean.setInfo(info);
            }
            //获取真实景点 景点
            List<ScenicSpotsBean> spots = scenicDetailBean.getMarkers().getSpots();

            //景点
            int size = spots.size();
            // Expects markers and their spot list to be non-null; each spot's broadcast points are
            // rewritten against either the scenic root or, for spots with can_listen 0, the secret
            // subfolder that unZipSecret extracts into.
            for (int i = 0; i < size; i++) {
                //景点路径
                String secretRootPath = rootDirPath;
                //判断景点是否可以听
                if (spots.get(i).getCan_listen() == 0) {
                    //如果是秘境，更改路径
                    secretRootPath += "/secret/";
                }
                //取出景点的hot_points-- poi
                List<BroadCastPointBean> broadcast_points = spots.get(i).getBroadcast_points();

                // Each broadcast point has an icon, a main picture, a picture list and an audio
                // list, each cut at "/scenic" and stripped of its query the same way as above.
                int size2 = broadcast_points.size();
                for (int j = 0; j < size2; j++) {
                    //地址包含"/scenic" --> $"/scenic" 截取之后的地址
                    //icon
                    String iconUrl = broadcast_points.get(j).getIcon_url();
                    if (!TextUtils.isEmpty(iconUrl)) {
                        int startposition = iconUrl.indexOf("/scenic");
                        int endposition = iconUrl.indexOf("?");
                        // An icon URL without "/scenic" only loses its query part and gets no root
                        // path, so the existence check runs on that bare string.
                        if (startposition < 0 || startposition >= iconUrl.length()) {
                            if (endposition > 0 && endposition < iconUrl.length()) {
                                iconUrl = iconUrl.substring(0, endposition);
                            }
                        } else {
                            if (endposition > 0 && endposition < iconUrl.length()) {
                                iconUrl = secretRootPath + iconUrl.substring(startposition, endposition);
                            } else {
                                iconUrl = secretRootPath + iconUrl.substring(startposition);
                            }
                        }
                        if (new File(iconUrl).exists()) {
                            broadcast_points.get(j).setIcon_url("file://" + iconUrl);
                        }
                    }

                    String picUrl = broadcast_points.get(j).getPic_url();
                    //picUrl
                    if (!TextUtils.isEmpty(picUrl)) {
                        int startposition = picUrl.indexOf("/scenic");
                        int endposition = picUrl.indexOf("?");
                        // A picture URL without "/scenic" keeps the text before "?" and gets
                        // secretRootPath in front.
                        if (startposition < 0 || startposition >= picUrl.length()) {
                            if (endposition > 0 && endposition <= picUrl.length()) {
                                picUrl =  secretRootPath+ picUrl.substring(0, endposition);
                            }
                        } else {
                            if (endposition > 0 && endposition <= picUrl.length()) {
                                picUrl = secretRootPath + picUrl.substring(startposition, endposition);
                            } else {
                                picUrl = secretRootPath + picUrl.substring(startposition);
                            }
                        }
                        if (new File(picUrl).exists()) {
                            broadcast_points.get(j).setPic_url("file://" + picUrl);
                        }
                    }

                    //兴趣点图片列表pics
                    List<PicBean> picBeanList = broadcast_points.get(j).getPics();
                    if (picBeanList != null) {
                        int size3 = picBeanList.size();
                        for (int k = 0; k < size3; k++) {
                            String picUrl2 = picBeanList.get(k).getPic_url();
                            //picUrl
                            if (!TextUtils.isEmpty(picUrl2)) {
                                int startposition = picUrl2.indexOf("/scenic");
                                int endposition = picUrl2.indexOf("?");
                                // The query is only stripped when "?" comes after the first
                                // character; otherwise everything from "/scenic" is kept.
                                if (startposition >= 0 && startposition < picUrl2.length()) {
                                    if (endposition <= 0 || endposition >= picUrl2.length()) {
                                        picUrl2 = secretRootPath + picUrl2.substring(startposition);
                                    } else {
                                        picUrl2 = secretRootPath + picUrl2.substring(startposition, endposition);

                                    }
                                } else {
                                    if (endposition > 0 && endposition < picUrl2.length()) {
                                        picUrl2 = secretRootPath + picUrl2.substring(0, endposition);
                                    }
                                }
                                if (new File(picUrl2).exists()) {
                                    picBeanList.get(k).setPic_url("file://" + picUrl2);
                                }
                            }
                        }
                    }

                    //poi语音列表
                    List<AudioBean> audioBeanList = broadcast_points.get(j).getAudios();
                    if (audioBeanList != null) {
                        int size3 = audioBeanList.size();
                        for (int k = 0; k < size3; k++) {
                            String audioUrl = audioBeanList.get(k).getAudio_url();
                            if (!TextUtils.isEmpty(audioUrl)) {
                                int startposition = audioUrl.indexOf("/scenic");
                                int endposition = audioUrl.indexOf("?");
                                // Audio URLs are cut at "/scenic" when present and always lose the
                                // query; with neither marker the URL is checked unchanged.
                                if (startposition != -1) {
                                    if (endposition != -1) {
                                        audioUrl = secretRootPath + audioUrl.substring(startposition, endposition);
                                    } else {
                                        audioUrl = secretRootPath + audioUrl.substring(startposition);
                                    }
                                } else {
                                    if (endposition != -1) {
                                        audioUrl = secretRootPath+audioUrl.substring(0, endposition);
                                    }
                                }
                                if (new File(audioUrl).exists()) {
                                    audioBeanList.get(k).setAudio_url("file://" + audioUrl);
                                }
                            }
                        }
                    }
                    // The rewritten lists are set back on the point; the objects inside were
                    // already changed in place above.
                    broadcast_points.get(j).setAudios(audioBeanList);
                    broadcast_points.get(j).setPics(picBeanList);
                }
            }
            //更新景点
            scenicDetailBean.getMarkers().setSpots(spots);
        }
        // The same bean is returned; callers in this class ignore the return value and rely on the
        // in-place changes.
        return scenicDetailBean;
    }


    /**
     * 读取离线数据（离线包）
     *
     * @param scenicId
     * @return
     */
    public ScenicDetailResponseBean loadOfflineData(int scenicId) {
        // Returns null when offlineDir is unavailable or the package has no JSON file, which sends
        // loadScenicDetailData on to the cache.
        ScenicDetailResponseBean bean = null;
        if (!TextUtils.isEmpty(offlineDir)) {
            // A standalone scenic's JSON sits in its own folder as <id>/<id>.json; the overload
            // below reads <parentId>/<scenicId>.json instead.
            String offlineDataPath = offlineDir + "/scenic/" + scenicId + "/" + scenicId + ".json";
            File file = new File(offlineDataPath);
            if (file.exists()) {
                String data = FileUtil.readString(file);
                Gson gson = new Gson();
                bean = gson.fromJson(data, ScenicDetailResponseBean.class);
            }
        }
        return bean;
    }

    public ScenicDetailResponseBean loadOfflineData(int parentId, int scenicId) {
        ScenicDetailResponseBean bean = null;
        if (!TextUtils.isEmpty(offlineDir)) {
            String offlineDataPath = offlineDir + "/scenic/" + parentId + "/" + scenicId + ".json";
            File file = new File(offlineDataPath);
            if (file.exists()) {
                String data = FileUtil.readString(file);
                Gson gson = new Gson();
                bean = gson.fromJson(data, ScenicDetailResponseBean.class);
            }
        }
        return bean;
    }

    /**
     * 读取缓存数据（缓存3小时）
     *
     * @param scenicId
     * @return
     */
    public ScenicDetailResponseBean loadCachedData(int scenicId) {
        // The cache key is the detail URL without its query string, the same key the network
        // branch of loadScenicDetailData writes under.
        String url = "http://api.scenic.example/api/scenic/" + scenicId;
        ACache aCache = ACache.get(this.context);
        // The cached object is cast straight to ScenicDetailResponseBean.
        return (ScenicDetailResponseBean) aCache.getAsObject(url);
    }

    /**
     * 从网络获取数据
     *
     * @param scenicId
     * @return
     */
    public ScenicDetailResponseBean loadNetData(int scenicId) {
        //初始化请求数据体
        ScenicDetailRequestBean requestBean = new ScenicDetailRequestBean();
        // Asks the server to include markers and tiles, which computeOutDoorSpotIndex and
        // decodeCoordinate then read.
        requestBean.setMarker(1);
        requestBean.setTiles(1);

        // The request carries the last position held in MainActivity's static lat and lng, not the
        // BDLocation passed to loadScenicDetailData.
        LocationParams locationParams = new LocationParams(MainActivity.lat + "", MainActivity.lng + "");
        requestBean.setParams(locationParams.toString());
        // The access token is only added when one is stored.
        String accessToken = EncryptionManager.getAccessToken(this.context);
        if (!TextUtils.isEmpty(accessToken)) {
            requestBean.setAccess_token(accessToken);
        }

        // The empty braces make an anonymous subclass, so the type argument
        // ScenicDetailResponseBean is kept in the class's generic superclass.
        JsonAbsRequest<ScenicDetailResponseBean> request = new JsonAbsRequest<ScenicDetailResponseBean>("http://api.scenic.example/api/scenic/" + scenicId + "?" + requestBean.toParams()) {
        };

        request.setHeaders(EncryptionManager.getLinkedHashMapAuth());

        // Runs the GET on the calling thread, which is why it is only reached from doInBackground
        // through loadScenicDetailData.
        return LiteHttpUtils.getInstance().get(request);
    }

    /**
     * 检查 室外背景秘境的锁
     *
     * @param scenicDetailResponseBean
     * @return
     */
    private ScenicDetailResponseBean checkLocked(BDLocation bdLocation, ScenicDetailResponseBean scenicDetailResponseBean) {
        // A null response is passed through as null.
        if (scenicDetailResponseBean == null) {
            scenicDetailResponseBean = null;
        } else {
            //如果不在一个景区，只显示公开景点，不显示秘境

            //compare
            ScenicDetailBean scenicDetailBean = scenicDetailResponseBean.getResult().getScenic();
            LatLng currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            LatLng scenicCenterLatLng = new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng());
            // Straight-line distance in metres between the user's fix and the scenic's stored
            // lat/lng, so this must run after decodeCoordinate for fresh data.
            float currentDistance = AMapUtils.calculateLineDistance(currentLatLng, scenicCenterLatLng);

            if (scenicDetailBean.getId() == 384) {
            }

            // Beyond 50000 metres (50 km), every spot with can_listen 0 and all its broadcast
            // points are flagged as locked, and their fields stay encrypted.
            if (currentDistance > 50000) {     //锁秘境

                List<ScenicSpotsBean> spots = scenicDetailResponseBean.getResult().getScenic().getMarkers().getSpots();
                for (ScenicSpotsBean spot : spots) {
                    if (spot.getCan_listen() == 0) {
                        //设置景点加锁
                        spot.setIsLocked(true);

                        //设置兴趣点加锁
                        List<BroadCastPointBean> broadCastPointBeans = spot.getBroadcast_points();
                        for (BroadCastPointBean poi : broadCastPointBeans
                                ) {
                            poi.setIsLock(true);
                        }
                    }
                }
            } else {
                // Within 50 km the same spots have their point names, intros, picture URLs and
                // audio URLs decrypted with DESUtil.
                try {
                    // One catch covers the whole loop, so a failure on any field stops decryption
                    // there and leaves the earlier points decrypted and the rest still encrypted.
                    DESUtil desUtil = new DESUtil();
                    List<ScenicSpotsBean> spots = scenicDetailResponseBean.getResult().getScenic().getMarkers().getSpots();
                    for (ScenicSpotsBean spot : spots) {
                        if (spot.getCan_listen() == 0) {
                            List<BroadCastPointBean> pois = spot.getBroadcast_points();
                            for (BroadCastPointBean poi : pois) {
                                poi.setName(desUtil.decrypt(poi.getName()));
                                poi.setIntro(desUtil.decrypt(poi.getIntro()));

                                List<PicBean> pics = poi.getPics();
                                for (PicBean picBean : pics
                                        ) {
                                    picBean.setPic_url(desUtil.decrypt(picBean.getPic_url()));
                                }

                                List<AudioBean> audios = poi.getAudios();
                                for (AudioBean audioBean : audios
                                        ) {
                                    audioBean.setAudio_url(desUtil.decrypt(audioBean.getAudio_url()));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return scenicDetailResponseBean;
    }

    /**
     * Uses the same 50 km rule as checkLocked: far away the extracted secret folder is deleted,
     * nearby secret.zip is unpacked into it.
     */
    private void unZipSecret(BDLocation bdLocation, ScenicDetailResponseBean scenicDetailResponseBean) {
        int scenicId = scenicDetailResponseBean.getResult().getScenic().getId();
        // Paths are built from getExternalFilesDir directly, not offlineDir, and always use the
        // scenic's own id.
        String zipPath = context.getExternalFilesDir("scenics") + "/scenic/" + scenicId + "/" + "secret.zip";
        String zipFolder = context.getExternalFilesDir("scenics") + "/scenic/" + scenicId + "/" + "secret";

        ScenicDetailBean scenicDetailBean = scenicDetailResponseBean.getResult().getScenic();
        LatLng currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        LatLng scenicCenterLatLng = new LatLng(scenicDetailBean.getLat(), scenicDetailBean.getLng());
        float currentDistance = AMapUtils.calculateLineDistance(currentLatLng, scenicCenterLatLng);
        if (scenicDetailBean.getId() == 384) {
        }

        if (currentDistance > 50000) {     //锁秘境
            File file = new File(zipFolder);
            // Only a folder that already exists is deleted.
            if (new File(zipFolder).exists()) {
                file.delete();
            }
        } else {
            try {
                // The archive password is the scenic id followed by a fixed suffix; a ZipException
                // is only printed, so a missing or broken archive leaves the secret files
                // unavailable.
                ZipUtil.unzip(zipPath, zipFolder, scenicId + "ZIP_PASSWORD_PLACEHOLDER");
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步读取数据
     */
    public void loadScenicDataAsync(int scenicId) {
        // In this overload onStart fires at once on the caller's thread, before the location
        // request begins.
        if (listener != null) {
            listener.onStart();
        }

        // The callback is registered before startLocation so the first fix triggers the load; one
        // AsyncTask is started each time the callback runs.
        final LocationManager locationManager = LocationManager.getInstance(context.getApplicationContext());
        locationManager.setOnLocationCompleteListener(new LocationManager.onLocationCompleteListener() {
            @Override
            public void onLocationComplete(final BDLocation bdLocation) {
                // Logs the fix's latitude and longitude before loading.
                LogUtil.i("location",bdLocation.getLatitude()+"**"+bdLocation.getLongitude());
                // The fix is captured as final so doInBackground can pass it on; the scenic id
                // arrives as params[0] from execute.
                new AsyncTask<Integer, Void, ScenicDetailResponseBean>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected ScenicDetailResponseBean doInBackground(Integer... params) {
                        // All file, cache and network work runs on the background thread.
                        return loadScenicDetailData(bdLocation, params[0]);
                    }

                    @Override
                    protected void onPostExecute(ScenicDetailResponseBean scenicDetailResponseBean) {
                        // onPostExecute runs on the main thread; a null result means every source
                        // failed.
                        if (listener != null) {
                            listener.onFinish(scenicDetailResponseBean);
                        }
                    }
                }.execute(scenicId);
            }
        });
        locationManager.startLocation();
    }

    /**
     * Unlike the overload above, onStart fires only once a location fix arrives, from onPreExecute
     * on the main thread.
     */
    public void loadScenicDataAsync(int scenicId, final int parentId) {
        final LocationManager locationManager = LocationManager.getInstance(context.getApplicationContext());
        locationManager.setOnLocationCompleteListener(new LocationManager.onLocationCompleteListener() {
            @Override
            public void onLocationComplete(final BDLocation bdLocation) {
                new AsyncTask<Integer, Void, ScenicDetailResponseBean>() {
                    @Override
                    protected void onPreExecute() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    protected ScenicDetailResponseBean doInBackground(Integer... params) {
                        // parentId is captured from the enclosing call, so the offline package is
                        // read from the parent's folder.
                        return loadScenicDetailData(bdLocation, parentId, params[0]);
                    }

                    @Override
                    protected void onPostExecute(ScenicDetailResponseBean scenicDetailResponseBean) {
                        if (listener != null) {
                            listener.onFinish(scenicDetailResponseBean);
                        }
                    }
                }.execute(scenicId);
            }
        });
        locationManager.startLocation();
    }


    /**
     * Can be called before or after loadScenicDataAsync; the value present when each callback runs
     * is used.
     */
    public void setOnLoadScenicDetailDataListener(OnLoadScenicDetailDataListener listener) {
        this.listener = listener;
    }

    /**
     * Tries the offline package, then the cache, then the network, and returns null only when all
     * three give nothing.
     */
    public ScenicDetailResponseBean loadScenicDetailData(BDLocation bdLocation, int scenicId) {
        // Offline data is raw JSON, so it needs every step in this order: numbering, coordinate
        // decoding, then the distance check that depends on the decoded centre, then unzipping and
        // path rewriting.
        ScenicDetailResponseBean scenicDetailsResponse = loadOfflineData(scenicId);
        if (scenicDetailsResponse != null) {
            //计算室外景区号
            computeOutDoorSpotIndex(scenicDetailsResponse);
            //景区偏移
            decodeCoordinate(scenicDetailsResponse);
            //检查上锁
            scenicDetailsResponse = checkLocked(bdLocation, scenicDetailsResponse);
            //解压秘境
            unZipSecret(bdLocation, scenicDetailsResponse);
            //数据缓存路径清洗
            cutNetDataToLocalData(scenicDetailsResponse.getResult().getScenic());
        } else {
            //读取缓存数据
            scenicDetailsResponse = loadCachedData(scenicId);
            // Cached data skips numbering and decoding because it was stored after those steps in
            // the network branch; decoding it again would subtract the offset a second time.
            if (scenicDetailsResponse != null) {
                // The lock check runs again because the user's distance may have changed since
                // caching.
                scenicDetailsResponse = checkLocked(bdLocation, scenicDetailsResponse);
                //数据缓存路径清洗
                cutNetDataToLocalData(scenicDetailsResponse.getResult().getScenic());
            } else {
                //读取网络数据
                scenicDetailsResponse = loadNetData(scenicId);

                if (scenicDetailsResponse != null) {
                    // Network data is numbered and decoded like offline data but not unzipped or
                    // rewritten to local paths.
                    computeOutDoorSpotIndex(scenicDetailsResponse);
                    decodeCoordinate(scenicDetailsResponse);
                    String url = "http://api.scenic.example/api/scenic/" + scenicId;
                    // Stored under the same URL key that loadCachedData reads, for
                    // Commons.JSON_CACHE_TIME, before checkLocked changes lock flags and decrypts
                    // fields.
                    ACache.get(context).put(url, scenicDetailsResponse, Commons.JSON_CACHE_TIME);
                    scenicDetailsResponse = checkLocked(bdLocation, scenicDetailsResponse);
                }
            }
        }
        return scenicDetailsResponse;
    }

    /**
     * Same flow as the overload above, but the offline JSON and local media come from the parent
     * scenic's folder.
     */
    public ScenicDetailResponseBean loadScenicDetailData(BDLocation bdLocation, int parentId, int scenicId) {
        ScenicDetailResponseBean scenicDetailsResponse = loadOfflineData(parentId, scenicId);
        if (scenicDetailsResponse != null) {
            //计算室外景区号
            computeOutDoorSpotIndex(scenicDetailsResponse);
            //景区偏移
            decodeCoordinate(scenicDetailsResponse);
            scenicDetailsResponse = checkLocked(bdLocation, scenicDetailsResponse);
            //解压秘境
            unZipSecret(bdLocation, scenicDetailsResponse);
            //数据缓存路径清洗
            cutNetDataToLocalData(parentId, scenicDetailsResponse.getResult().getScenic());
        } else {
            //读取缓存数据
            scenicDetailsResponse = loadCachedData(scenicId);
            if (scenicDetailsResponse != null) {
                scenicDetailsResponse = checkLocked(bdLocation, scenicDetailsResponse);
                //数据缓存路径清洗
                cutNetDataToLocalData(parentId, scenicDetailsResponse.getResult().getScenic());
            } else {
                //读取网络数据
                scenicDetailsResponse = loadNetData(scenicId);

                if (scenicDetailsResponse != null) {
                    computeOutDoorSpotIndex(scenicDetailsResponse);
                    decodeCoordinate(scenicDetailsResponse);
                    String url = "http://api.scenic.example/api/scenic/" + scenicId;
                    // The cache key uses only scenicId, so entries are shared with the single-id
                    // overload.
                    ACache.get(context).put(url, scenicDetailsResponse, Commons.JSON_CACHE_TIME);
                    scenicDetailsResponse = checkLocked(bdLocation, scenicDetailsResponse);
                }
            }
        }
        return scenicDetailsResponse;
    }

    /**
     * Callback pair for loadScenicDataAsync; onStart comes before loading and onFinish after it,
     * with null when no data was found.
     */
    public interface OnLoadScenicDetailDataListener {
        void onStart();

        void onFinish(ScenicDetailResponseBean scenicDetailResponseBean);
    }
}
