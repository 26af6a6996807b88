/*
 * Playback controls and state queries for a player screen; PlayerActivity implements them on top
 * of PlayerService.
 */
package com.pritelio.turismo.player;

public interface PlayerInterface {

    void stopPlayer();

    void playSong();

    void nextSong();

    void previousSong();

    void seekSong(int progress);

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    String getCurrentTrackId();

}
