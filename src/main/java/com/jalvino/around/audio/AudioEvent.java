package com.jalvino.around.audio;

/**
 * Player state change posted on the default EventBus by AudioThread; screens receive it in
 * onEventMainThread(AudioEvent). type: 1 scenic intro, 2 spot, 3 ask-way audio.
 */
public class AudioEvent {
    public static final int READY_PLAY = 1;   // a new track is loading
    public static final int NEW_PLAY = 2;     // the new track is prepared and started
    public static final int REPLAY = 3;       // resumed after a pause
    public static final int PAUSE_PLAY = 4;
    public static final int END_PLAY = 5;
    public static final int PLAYING = 6;      // periodic progress while playing
    public static final int PLAY_ERROR = 7;
    public static final int BUFFRING = 8;     // buffer percentage changed (SMMediaPlayer.getBuffer)

    private final int code;
    private final String image_url;
    private final int scenicId;
    private final int spotId;
    private final int type;
    private final int broadCastId;

    public AudioEvent(int code, String image_url, int scenicId, int spotId, int type, int broadCastId) {
        this.code = code;
        this.image_url = image_url;
        this.scenicId = scenicId;
        this.spotId = spotId;
        this.type = type;
        this.broadCastId = broadCastId;
    }

    public int getCode() {
        return code;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getScenicId() {
        return scenicId;
    }

    public int getSpotId() {
        return spotId;
    }

    public int getType() {
        return type;
    }

    public int getBroadCastId() {
        return broadCastId;
    }
}
