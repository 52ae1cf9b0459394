/*
 * Plays one sound at a time through a single MediaPlayer held in a static field, from either a raw
 * resource id or a URI string. Both play methods release the current player through stopPlayback
 * before creating a new one, so starting a sound ends whatever was playing.
 * setOnCompletionListener attaches to whichever player is current, so it has to be called after
 * the play call it is meant for.
 */
package com.BelraRen.prayerPro.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class MusicPlayer {
    /**
     * Shared by every static method. It is null before the first play call, after stopPlayback,
     * and when playUri could not create a player.
     */
    static MediaPlayer player = null;
    /**
     * Holds the music stream volume read at the latest play call, taken before playUri raises it.
     * The code shown only logs it.
     */
    private static int volumeLevel;

    public MusicPlayer() {

    }

    public static void playResource(Context cx, int id, boolean loop) {
        stopPlayback(cx);
        AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
        volumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("Music", "sound level = " + volumeLevel);
        player = MediaPlayer.create(cx, id);
        player.setLooping(loop);
        player.start();
    }

    public static void playUri(Context cx, String soundFile) {
        Log.d("tag2", "soundFile=" + soundFile);

        AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
        int amStreamMusicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("Music", "sound level = " + volumeLevel);
        // Integer division sets the floor. With a maximum of 15 the floor is 3, so a volume of 2
        // is raised to 3 and a volume of 3 or more is left alone. FLAG_SHOW_UI shows the system
        // volume bar when the level changes.
        if (volumeLevel < (amStreamMusicMaxVol / 4)) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicMaxVol / 4, AudioManager.FLAG_SHOW_UI);
            Log.d("Music", "sound level changed to " + amStreamMusicMaxVol / 4);
        }
        // Releases any earlier player, as playResource does, before creating this one.
        stopPlayback(cx);
        Uri uri = Uri.parse(soundFile);
        Log.d("tag2", "sounduri=" + uri);

        try {
            // MediaPlayer.create returns null when the URI cannot be opened. The next line then
            // throws NullPointerException, the catch logs it, and player stays null.
            player = MediaPlayer.create(cx, uri);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(false);
                    mp.start();
                }
            });

        } catch (Exception e) {
            Log.d("tag2", "errorOnMediaPlayer=" + e);
        }

    }

    /**
     * Does nothing while no player is set, as when playUri could not open its file.
     */
    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        if (player != null) player.setOnCompletionListener(onCompletionListener);
    }

    public static void stopPlayback(Context cx) {
        // Stop and release the previous MediaPlayer object to free up resources
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field means a second stopPlayback call skips the already released
            // player.
            player = null;
        }
    }

}
