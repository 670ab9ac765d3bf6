package com.ralrorio.baseproject.app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.HashMap;

/**
 * Plays sounds named by a URI (file, android.resource:// or URL), each kept under its name until
 * it is stopped or has finished.
 */
public class CustomMediaPlayer {

    private static HashMap<String, MediaPlayer> players = new HashMap<>();

    public static void playAudio(final String name, boolean loop, Context context) {
        stopAudio(name);
        MediaPlayer player = MediaPlayer.create(context, Uri.parse(name));
        if (player == null)
            return;
        player.setLooping(loop);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopAudio(name);
            }
        });
        players.put(name, player);
        player.start();
    }

    public static void stopAudio(String name) {
        MediaPlayer player = players.remove(name);
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
