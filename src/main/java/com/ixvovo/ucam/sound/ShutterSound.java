package com.ixvovo.ucam.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;

import java.util.Locale;

/**
 * Plays the capture sounds through the platform's camera sounds. When the user mutes the shutter,
 * the system stream (where some devices play their own shutter click) is muted until
 * restoreSystemShutterSound().
 */
public class ShutterSound {
    private final Context mContext;
    private MediaActionSound mSound;
    private boolean mMute;
    private boolean mSystemMuted;

    public ShutterSound(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Devices sold where the shutter sound is required by law (Japan, Korea) can't mute it.
     */
    public static boolean isSoundEnforcedDeives() {
        String country = Locale.getDefault().getCountry();
        return "JP".equals(country) || "KR".equals(country);
    }

    public void loadSounds(Context context) {
        if (mSound == null) {
            mSound = new MediaActionSound();
            mSound.load(MediaActionSound.SHUTTER_CLICK);
            mSound.load(MediaActionSound.FOCUS_COMPLETE);
        }
    }

    public boolean isMute() {
        return mMute;
    }

    public void setupShutterSound(boolean mute) {
        mMute = mute && !isSoundEnforcedDeives();
        setSystemMute(mMute);
    }

    public void restoreSystemShutterSound() {
        setSystemMute(false);
    }

    public void playNormal() {
        play(MediaActionSound.SHUTTER_CLICK);
    }

    public void playBurst() {
        play(MediaActionSound.SHUTTER_CLICK);
    }

    public void playPanorama() {
        play(MediaActionSound.FOCUS_COMPLETE);
    }

    private void play(int sound) {
        if (mMute) {
            return;
        }
        loadSounds(mContext);
        mSound.play(sound);
    }

    private void setSystemMute(boolean mute) {
        if (mute == mSystemMuted) {
            return;
        }
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            mSystemMuted = mute;
        }
    }
}
