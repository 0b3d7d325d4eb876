package com.jalvino.around.audio;

import android.content.Context;

import com.jalvino.around.bean.response.AudioBean;
import com.jalvino.around.utils.SPUtil;

import java.util.List;

public class AudioUtil {

    /**
     * The audio in the voice the user picked for this scenic (VoiceSetActivity saves its label),
     * else the first one; null when there is none.
     */
    public static AudioBean getAudioBean(Context context, List<AudioBean> audios, int scenicId) {
        if (audios == null || audios.isEmpty()) {
            return null;
        }
        String voice = SPUtil.getUserPreferenceVoice(context, scenicId);
        for (AudioBean audio : audios) {
            if (voice != null && voice.length() > 0 && voice.equals(audio.getLabel())) {
                return audio;
            }
        }
        return audios.get(0);
    }
}
