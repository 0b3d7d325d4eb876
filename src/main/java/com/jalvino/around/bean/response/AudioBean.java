package com.jalvino.around.bean.response;

import java.io.Serializable;

public class AudioBean implements Serializable {

    private int audio_id;
    private String audio_url;
    private String label;
    /**
     * Play count as text; it goes straight to setText.
     */
    private String audio_count;
    /**
     * Client-side state, set when a list row starts this audio.
     */
    private boolean is_playing;

    public int getAudio_id() {
        return audio_id;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getLabel() {
        return label;
    }

    public String getAudio_count() {
        return audio_count;
    }

    public void setIs_playing(boolean is_playing) {
        this.is_playing = is_playing;
    }
}
