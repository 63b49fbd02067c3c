package com.peltetia.realpiano;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

/**
 * Holds the 88 key sounds in one SoundPool for the whole process. Sound i is res/raw/key{i}:
 * 0..51 the white keys A0..C8, 52..87 the black keys from A#0 up, as Piano tags its keys.
 */
public class SoundsManager {

    public interface LoadSoundsListener {
        void onLoadProgress(String formatedString);

        void onFinishLoading();
    }

    private static final int SOUNDS_COUNT = 88;
    private static SoundsManager instance;

    private final int[] soundIds = new int[SOUNDS_COUNT];
    private SoundPool soundPool;
    private boolean isLoaded;

    private SoundsManager() {
    }

    public static SoundsManager getInstance() {
        if (instance == null) {
            instance = new SoundsManager();
        }
        return instance;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Loads every sound off the main thread; the listener hears the progress and the end on the
     * main thread. When the sounds are already in, it hears the end at once.
     */
    public void loadSounds(final Context context, final LoadSoundsListener listener) {
        if (isLoaded) {
            listener.onFinishLoading();
            return;
        }
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                for (int i = 0; i < SOUNDS_COUNT; i++) {
                    int resId = appContext.getResources().getIdentifier("key" + i, "raw", appContext.getPackageName());
                    soundIds[i] = soundPool.load(appContext, resId, 1);
                    publishProgress(i + 1);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onLoadProgress("Loading " + (values[0] * 100 / SOUNDS_COUNT) + "%");
            }

            @Override
            protected void onPostExecute(Void result) {
                isLoaded = true;
                listener.onFinishLoading();
            }
        }.execute();
    }

    /**
     * Plays the key's sound at the media volume.
     */
    public void playSound(Context context, int soundID) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(soundIds[soundID], volume, volume, 1, 0, 1f);
    }
}
