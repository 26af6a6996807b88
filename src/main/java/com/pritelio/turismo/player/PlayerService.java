package com.pritelio.turismo.player;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.pritelio.turismo.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays downloaded audio files. Commands arrive as startService actions, activities bind to read
 * the state, and every change is broadcast as PLAYER_ACTION for PlayerActivity.PlayerReceiver.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String PLAYER_ACTION =
            "com.pritelio.turismo.player.PlayerService.player_action";

    // Only STATE_STOPPED matters to PlayerActivity: it rebuilds the options menu.
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 100;

    private final IBinder mBinder = new PlayerBinder();

    /**
     * Null when nothing is loaded. Set only once a track is prepared.
     */
    private MediaPlayer mMediaPlayer;

    private ArrayList<PlayerTrack> mPlayerTracks;

    private int mCurrentTrackPosition;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Broadcasts the playing state, then again every second until removed on pause or stop.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            sendPlayerAction(getDuration(), getCurrentPosition(), STATE_PLAYING);
            mHandler.postDelayed(this, 1000);
        }
    };

    public class PlayerBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is a restart by the system, with no track to resume.
        if (intent != null) {
            switch (intent.getAction()) {
                case "new_song_selected":
                    mPlayerTracks = intent.getParcelableArrayListExtra("player_tracks");
                    playTrack(intent.getIntExtra("track_list_position", 0));
                    break;
                case "action_play":
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                        mProgressRunnable.run();
                    }
                    break;
                case "action_pause":
                    if (isPlaying()) {
                        mMediaPlayer.pause();
                        mHandler.removeCallbacks(mProgressRunnable);
                        sendPlayerAction(getDuration(), getCurrentPosition(), STATE_PAUSED);
                    }
                    break;
                case "action_next":
                    stepTrack(intent.getIntExtra("track_list_position", mCurrentTrackPosition) + 1);
                    break;
                case "action_previous":
                    stepTrack(intent.getIntExtra("track_list_position", mCurrentTrackPosition) - 1);
                    break;
                case "action_stop":
                    stopPlayer();
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void stepTrack(int position) {
        if (mPlayerTracks != null && position >= 0 && position < mPlayerTracks.size()) {
            playTrack(position);
        }
    }

    /**
     * Prepares the file of the track synchronously and starts it. A file that cannot be read is
     * reported as stopped.
     */
    private void playTrack(int position) {
        releasePlayer();
        mCurrentTrackPosition = position;
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(FileUtils.getAudioFile(this,
                    mPlayerTracks.get(position).getFileName()).getAbsolutePath());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            sendPlayerAction(0, 0, STATE_STOPPED);
            return;
        }
        mMediaPlayer = player;
        mMediaPlayer.start();
        mProgressRunnable.run();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayer();
    }

    /**
     * Releases the track and reports position 0, keeping the duration so the header still shows
     * it.
     */
    public void stopPlayer() {
        int duration = getDuration();
        releasePlayer();
        sendPlayerAction(duration, 0, STATE_STOPPED);
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void sendPlayerAction(int duration, int currentPosition, int playerState) {
        Intent intent = new Intent(PLAYER_ACTION);
        intent.putExtra("is_playing", isPlaying());
        intent.putExtra("track_list_position", mCurrentTrackPosition);
        intent.putExtra("track_duration", duration);
        intent.putExtra("track_currrent_position", currentPosition);
        intent.putExtra("player_state", playerState);
        sendBroadcast(intent);
    }

    /**
     * Reports the asked position at once, since the player may still be seeking.
     */
    public void seekSong(int progress) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(progress);
            sendPlayerAction(getDuration(), progress, isPlaying() ? STATE_PLAYING : STATE_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * True while a track is loaded, playing or paused.
     */
    public boolean hasData() {
        return mMediaPlayer != null;
    }

    public int getDuration() {
        return (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return (mMediaPlayer != null) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Null when no track is loaded, so a screen then adds its own track instead of syncing.
     */
    public String getCurrentTrackId() {
        return hasData() ? mPlayerTracks.get(mCurrentTrackPosition).getId() : null;
    }

    public int getCurrentTrackPosition() {
        return mCurrentTrackPosition;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
