/*
 * A base activity that drives PlayerService from the UI. Transport commands go out as Intents
 * through startService, carrying action strings and track extras, while reads such as play state,
 * duration, position and track id go straight to the bound service object. When the service
 * connects, mConnection copies the service's track position and play state into the activity and
 * then calls onServicePlayerBound. Updates flow back through PlayerReceiver, which turns
 * player_action broadcasts into calls to the abstract update and toggle hooks. Tracks must be
 * added with addPlayerTrack before a selection or a first play, because those commands send the
 * whole list.
 */
package com.pritelio.turismo.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pritelio.turismo.activity.AppBaseActivity;

import java.util.ArrayList;

public abstract class PlayerActivity extends AppBaseActivity implements PlayerInterface {

    /**
     * This is null until onServiceConnected; each method that reads it checks for null first and
     * falls back to a default.
     */
    protected PlayerService mPlayerService;

    protected boolean mBound = false;

    /**
     * The filter starts with no actions. PlayerReceiver only reacts to the player_action
     * broadcast, so that action must be added before registering.
     */
    protected IntentFilter mIntentFilterReceiver = new IntentFilter();

    protected PlayerReceiver mPlayerReceiver = new PlayerReceiver();
    private ArrayList<PlayerTrack> playerTracks = new ArrayList<>();

    /**
     * Index into playerTracks of the selected track. It is kept in step with the service on bind
     * and on every broadcast that carries track_list_position.
     */
    private int mCurrentTrackPosition;

    /**
     * Sends the full track list with the chosen index as new_song_selected; for example, position
     * 3 asks for the fourth track.
     */
    public void onTrackSelected(int position){
        mCurrentTrackPosition = position;
        Intent intent = new Intent(this,PlayerService.class);
        intent.putParcelableArrayListExtra("player_tracks",getPlayerTracks());
        intent.putExtra("track_list_position",position);
        intent.setAction("new_song_selected");
        startService(intent);
    }

    private ArrayList<PlayerTrack> getPlayerTracks(){
        return playerTracks;
    }

    public void addPlayerTrack(PlayerTrack track){
        playerTracks.add(track);
    }

    @Override
    public void stopPlayer() {
        if (mPlayerService != null && mPlayerService.isPlaying()) {
            mPlayerService.stopPlayer();
        }
        // The UI position is reset to 0 even when nothing was playing or no service is bound.
        updateCurrentPosition(0);
    }


    /**
     * Playing pauses. If the service holds no tracks, or is not bound yet, the list is sent as a
     * new selection at the current position. Otherwise playback resumes.
     */
    @Override
    public void playSong() {
        Intent intent = new Intent(this,PlayerService.class);
        if (isPlaying()) {
            intent.setAction("action_pause");
        } else if (mPlayerService == null || !mPlayerService.hasData()) {
            intent.putParcelableArrayListExtra("player_tracks", getPlayerTracks());
            intent.putExtra("track_list_position", mCurrentTrackPosition);
            intent.setAction("new_song_selected");
        } else {
            intent.setAction("action_play");
        }
        startService(intent);
    }

    @Override
    public void nextSong() {
        // Only the activity's last known index is sent; the service decides which track comes
        // next.
        Intent intent = new Intent(this,PlayerService.class);
        intent.setAction("action_next");
        intent.putExtra("track_list_position", mCurrentTrackPosition);
        startService(intent);
    }

    @Override
    public void previousSong() {
        Intent intent = new Intent(this,PlayerService.class);
        intent.setAction("action_previous");
        intent.putExtra("track_list_position", mCurrentTrackPosition);
        startService(intent);
    }

    @Override
    public void seekSong(int progress) {
        if (mPlayerService != null) mPlayerService.seekSong(progress);
    }

    @Override
    public boolean isPlaying() {
        return mPlayerService != null && mPlayerService.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 means no service is bound, the same sentinel the receiver uses for absent extras.
        return (mPlayerService != null) ? mPlayerService.getDuration() : -1;

    }

    @Override
    public int getCurrentPosition() {
        return (mPlayerService != null) ? mPlayerService.getCurrentPosition() : -1;
    }

    @Override
    public String getCurrentTrackId() {
        return (mPlayerService != null) ? mPlayerService.getCurrentTrackId() : null;
    }

    public abstract void onServicePlayerBound();

    protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            mPlayerService = binder.getService();
            mBound = true;

            // Set initial state
            mCurrentTrackPosition = mPlayerService.getCurrentTrackPosition();
            // State is copied before onServicePlayerBound, so the subclass hook runs after the UI
            // already reflects the service.
            togglePlayButton(mPlayerService.isPlaying());

            updateCurrentTrackPosition(mCurrentTrackPosition);

            onServicePlayerBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only mBound changes here; mPlayerService keeps its last reference.
            mBound = false;
        }
    };

    public abstract void updateCurrentTrackPosition(int position);

    public abstract void updateDuration(int duration);

    public abstract void updateCurrentPosition(int position);

    public abstract void togglePlayButton(boolean isPlaying);

    /**
     * These connectivity callbacks come from the superclass chain and do nothing here.
     */
    @Override
    public void onConnectedOrConnecting() {

    }

    @Override
    public void onNoConnection() {

    }

    /**
     * Receiver that receive the change events in the player service
     */
    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "com.pritelio.turismo.player.PlayerService.player_action":
                        if (intent.hasExtra("is_playing")) {
                            togglePlayButton(intent.getBooleanExtra("is_playing",false));
                        }
                        // -1 marks an absent extra, so each field is applied only when the
                        // broadcast carries it. One broadcast may update any mix of button, track,
                        // duration and position.
                        int newPosition = intent.getIntExtra("track_list_position",-1);
                        if(newPosition != -1) {
                            mCurrentTrackPosition = newPosition;
                            updateCurrentTrackPosition(newPosition);
                        }
                        int duration = intent.getIntExtra("track_duration",-1);
                        if(duration != -1) updateDuration(duration);
                        int currentPosition = intent.getIntExtra("track_currrent_position",-1);
                        if(currentPosition != -1) updateCurrentPosition(currentPosition);
                        // A player_state of 100 rebuilds the options menu; any other value leaves
                        // the menu alone.
                        if(intent.getIntExtra("player_state", -1) == 100) {
                            supportInvalidateOptionsMenu();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
