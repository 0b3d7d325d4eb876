/*
 * Starts AudioService to play an explanation audio. The long overload packs its arguments into an
 * ExplainAudioBean and delegates to the other overload, which sends the bean as the "audioData"
 * extra.
 */
package com.jalvino.around.manager;

import android.content.Context;
import android.content.Intent;

import com.jalvino.around.bean.ExplainAudioBean;
import com.jalvino.around.service.AudioService;

public class PlayManager {
    public static void play(Context context, int audioId, String name, String intro, String audioIcon, String audioUrl, int broadCastId, int spotId, int scenicId,int type) {
      ExplainAudioBean explainAudioBean=new ExplainAudioBean(audioId,name,intro,audioIcon,audioUrl,broadCastId,spotId,scenicId,type);
        play(context,explainAudioBean);


    }
    //启动音频服务播放
    public static void play(Context context, ExplainAudioBean explainAudioBean){
            // startService starts the service if needed or otherwise delivers the new intent to
            // the running instance, so each call reaches onStartCommand.
            Intent intent=new Intent(context, AudioService.class);
            intent.putExtra("audioData", explainAudioBean);
            context.startService(intent);

        }



}
