package com.jalvino.around.view.scenicdetails;

import com.jalvino.around.audio.AudioEvent;
import com.jalvino.around.bean.response.ScenicSpotsBean;

/**
 * 场景导览播放接口规范。
 */
public interface IPlaneNavigateManager {
    //在Activity中监听到点击按钮
    void onClickPlayTools();
    //获取当前所选的景点
    ScenicSpotsBean getSelectedSpot();
    //重置景点，为播放下一景点做准备
    void cutSpots(int oldIndex);
    //重置讲解的音频，为播放下一个讲解做准备
    void cutVoice();
    //处理播放事件
    void handleEvent(final AudioEvent event);
    //播放下一景点
    void spotPlay();
}
