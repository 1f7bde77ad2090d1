/*
 * Plays one of seven fixed alert sounds, and separately runs a fixed vibration pattern. Each play
 * method builds its MediaPlayer from a raw resource on its first call, caches it in a static field
 * and reuses it after that. The Context passed on that first call is the one the player is built
 * with, and later Contexts are ignored for that sound. The cached players are kept for as long as
 * the class stays loaded.
 */
package com.velrinix.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.velrinix.R;

public class MediaUtils {
    private static MediaPlayer urgentMessageMediaPlayer = null;
    private static MediaPlayer lineUpMediaPlayer = null;
    private static MediaPlayer majorLineMoveMediaPlayer = null;
    private static MediaPlayer pitchingChangeMediaPlayer = null;
    private static MediaPlayer finalMediaPlayer = null;
    private static MediaPlayer steamPlayMediaPlayer = null;
    private static MediaPlayer halftimeMediaPlayer = null;

    /**
     * Later calls reuse the same player, so at most one instance of this sound exists at a time.
     */
    public static void playUrgentMessage(Context ctx) {
        if (urgentMessageMediaPlayer == null) {
            urgentMessageMediaPlayer = MediaPlayer.create(ctx, R.raw.urgent_message);
        }
        urgentMessageMediaPlayer.start();
    }

    public static void playLineup(Context ctx) {
        if (lineUpMediaPlayer == null) {
            lineUpMediaPlayer = MediaPlayer.create(ctx, R.raw.lineup);
        }
        lineUpMediaPlayer.start();
    }

    public static void playMajorLineMove(Context ctx) {
        if (majorLineMoveMediaPlayer == null) {
            majorLineMoveMediaPlayer = MediaPlayer.create(ctx, R.raw.major_line_move);
        }
        majorLineMoveMediaPlayer.start();
    }

    public static void playPitchingChange(Context ctx) {
        if (pitchingChangeMediaPlayer == null) {
            pitchingChangeMediaPlayer = MediaPlayer.create(ctx, R.raw.pitching_change);
        }
        pitchingChangeMediaPlayer.start();
    }

    public static void playFinal(Context ctx) {
        if (finalMediaPlayer == null) {
            finalMediaPlayer = MediaPlayer.create(ctx, R.raw.game_final);
        }
        finalMediaPlayer.start();
    }

    public static void playSteamPlay(Context ctx) {
        if (steamPlayMediaPlayer == null) {
            steamPlayMediaPlayer = MediaPlayer.create(ctx, R.raw.steam_play);
        }
        steamPlayMediaPlayer.start();
    }

    public static void playHalftime(Context ctx) {
        if (halftimeMediaPlayer == null) {
            halftimeMediaPlayer = MediaPlayer.create(ctx, R.raw.halftime);
        }
        halftimeMediaPlayer.start();
    }

    public static void vibrateForSound(Context ctx) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // Off and on times in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
        long[] pattern = { 0, 1000, 500, 1000 };
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                // Repeat index -1 plays the pattern once; with no vibrator service or no vibration
                // hardware, nothing happens.
                vibrator.vibrate(pattern, -1);
            }
        }
    }
}
