/*
 * Shows one InfoItem as a header row followed by its sorted children, and plays or downloads the
 * item's first audio. onStart binds the player service, and only once it is bound does
 * onServicePlayerBound fill the list and prepare the header's track. Player callbacks that arrive
 * before that are ignored while items is null. Play uses the local audio file when one exists and
 * otherwise downloads it. A local broadcast reports the download result, and downloadReceiver
 * matches it against row 0's audio before playing or showing an error.
 */
package com.pritelio.turismo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.pritelio.turismo.R;
import com.pritelio.turismo.adapter.ItemsAdapter;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.player.PlayerActivity;
import com.pritelio.turismo.player.PlayerService;
import com.pritelio.turismo.player.PlayerTrack;
import com.pritelio.turismo.request.InfoRequest;
import com.pritelio.turismo.request.ManagerRequest;
import com.pritelio.turismo.util.FileUtils;
import com.pritelio.turismo.util.SortUtils;

import java.util.ArrayList;

public class InfoDetailActivity extends PlayerActivity {

    //DEBUG
    private static final String TAG = "InfoDetailActivity";

    public interface DoFillViewsListener {
        void onEnd();
    }

    //PARAMETROS
    private static final String INFO_ITEM = "info_item";

    /**
     * Set by the first play, or by addAudioTrack when the service is already on this track; once
     * set, later plays call playSong instead of selecting the track again.
     */
    private boolean trackSelected = false;//Indica si se selecciono un track

    //VARIABLES
    private Context context;
    private InfoItem infoItem;

    // RecyclerView
    private RecyclerView rvPrincipal;
    private ItemsAdapter mAdapter;

    private ProgressBar pbProgress;

    /**
     * Created once by addAudioTrack and then kept, so later plays reuse the same track.
     */
    private PlayerTrack playerTrack;

    public static Intent newIntent(Context context, InfoItem infoItem) {
        Intent intent = new Intent(context, InfoDetailActivity.class);
        intent.putExtra(INFO_ITEM, infoItem);
        return intent;
    }


    /**
     * Registers the player receiver and binds PlayerService; onStop undoes both, unbinding only
     * while mBound is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        mIntentFilterReceiver.addAction("com.pritelio.turismo.player.PlayerService.player_action");
        this.registerReceiver(mPlayerReceiver, mIntentFilterReceiver);

        Intent intent = new Intent(this, PlayerService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mIntentFilterReceiver.addAction("com.pritelio.turismo.player.PlayerService.player_action");
        this.unregisterReceiver(mPlayerReceiver);

        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Builds the views only; the list is filled later, from onServicePlayerBound. The download
     * receiver registered at the end stays active until onDestroy, so a result that arrives while
     * the activity is stopped is still handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);

        context = this;

        if (getIntent().getExtras() != null) {
            this.infoItem = (InfoItem) getIntent().getSerializableExtra(INFO_ITEM);
        }

        // The toolbar gets the parents' titles from InfoItemBo as well as the item's own title.
        this.setMyToolbar(InfoItemBo.getTitleParents(context, infoItem),
                infoItem.getTitle());

        rvPrincipal = (RecyclerView) findViewById(R.id.rvPrincipal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvPrincipal.setLayoutManager(layoutManager);
        // Not fixed size, so changes in adapter contents may trigger a full layout pass.
        rvPrincipal.setHasFixedSize(false);

        // With a zero change duration, the frequent notifyItemChanged(0) calls from the player
        // callbacks redraw row 0 without a change animation.
        rvPrincipal.getItemAnimator().setChangeDuration(0);

        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        pbProgress.setVisibility(View.GONE);

        //Registramos para recibir mensajes de descarga
        LocalBroadcastManager
                .getInstance(context).registerReceiver(downloadReceiver,
                new IntentFilter(ACTION_DOWNLOAD_FILE));
    }

    private void fillViews(DoFillViewsListener listener) {
        new DoFillViews(listener).execute();
    }

    /**
     * Row 0 is always infoItem itself and the rest are its sorted children. Click positions index
     * into this list, and the player callbacks update row 0.
     */
    private ArrayList<InfoItem> items;

    private class DoFillViews extends AsyncTask<Void, Void, Void> {
        private DoFillViewsListener listener;

        public DoFillViews(DoFillViewsListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (pbProgress != null) {
                pbProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (infoItem != null) {

                // A fresh list is built on each run, so filling again replaces the rows instead of
                // appending to them.
                items = new ArrayList<>();

                ArrayList<InfoItem> childs = InfoItemBo.getByParentId(context, infoItem.getId());
                SortUtils.sortByOrder(childs);

                boolean isWithAudio = false;
                boolean noAudio = true;

                // The flag is set only when children exist and is never cleared here.
                if (childs.size() > 0) {
                    infoItem.setHasChilds(true);
                }


                // Only the first audio is used: its data becomes the header's urlAudio, which
                // checkExistsMp3 and addAudioTrack read. The two flags are always opposites;
                // without audio they stay false and true.
                if (infoItem.getAudios() != null && infoItem.getAudios().size() > 0) {
                    infoItem.setUrlAudio(infoItem.getAudios().get(0).getData());
                    isWithAudio = true;
                    noAudio = false;
                }

                items.add(infoItem);
                items.addAll(childs);

                mAdapter = new ItemsAdapter(context, noAudio, isWithAudio, adapterListener);
                mAdapter.setItems(items);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (mAdapter != null) {
                rvPrincipal.setAdapter(mAdapter);
            }

            if (listener != null) {
                listener.onEnd();
            }

            if (pbProgress != null) {
                pbProgress.setVisibility(View.GONE);
            }
        }
    }

    private ItemsAdapter.AdapterListener adapterListener = new ItemsAdapter.AdapterListener() {
        @Override
        public void onClicked(View view, int pos) {
            // Reads the row from items, so pos must index this list, where 0 is the header item.
            final InfoItem infoItem = items.get(pos);

            if (!infoItem.isSeparator()) {
                openInfoDetail(infoItem, view);
            }
        }

        @Override
        public void onLongClicked(View view, int pos) {

        }

        @Override
        public void onClickedTurismo(View view, int pos) {
            // Ignores pos and opens a list for an item fetched by a constant id; nothing opens if
            // the lookup returns null.
            final InfoItem infoItem = InfoItemBo.get(context, "189");
            if (infoItem != null) {
                openInfo(infoItem, view);
            }
        }

        @Override
        public void onClickedUbicacion(View view, int pos) {
            InfoItem infoItem = items.get(pos);

            openUbicacion(infoItem, view);
        }

        @Override
        public void onChangeSizeList() {

        }

        @Override
        public void onChangeFilterText(boolean isEmpty) {

        }

        @Override
        public void onClickedEmail(View view, int pos) {
            InfoItem infoItem = mAdapter.getItem(pos);

            if (infoItem != null) {
                openEmail(infoItem, view);
            }
        }

        @Override
        public void onClickedPhone(View view, int pos) {
            InfoItem infoItem = mAdapter.getItem(pos);

            if (infoItem != null) {
                openPhone(infoItem, view);
            }
        }

        @Override
        public void onClickedWeb(View view, int pos) {
            InfoItem infoItem = items.get(pos);

            openWeb(infoItem, view);
        }

        @Override
        public void onClickedShare(View view, int pos) {
            // Shares the activity's own item, whichever row was tapped.
            share(infoItem, view);
        }

        @Override
        public void scrollToPosition(int position) {

        }

        @Override
        public void onClickedPlay(View view, int pos) {
            playInfoItem(pos);
        }

        @Override
        public void onClickedStop(View view, int pos) {
            stopPlayer();
        }

        @Override
        public void onProgressChangedSeekBar(SeekBar seekBar, int seekTo, int tag) {
            // Only seekTo is used; the seek bar and the tag are ignored.
            seekSong(seekTo);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                // Unlike the list screen, the category id is passed as is, with no fallback to the
                // item's id.
                startActivity(BusquedaActivity.newIntent(context, infoItem.getCategoryId()));
                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onConnectedOrConnecting() {

    }

    @Override
    public void onNoConnection() {

    }

    //--------------------------------------- DESCARGA DE ARCHIVOS ----------------------------------

    private void playInfoItem(final int position) {

        // With a local file, the track is created on first use; the first play selects it as track
        // 0 and later plays resume it with playSong. Without a local file the audio is downloaded,
        // and on success downloadReceiver calls back here with position 0. Example: on the first
        // tap with the file present, addAudioTrack runs, then onTrackSelected(0), and
        // trackSelected becomes true; on the second tap only playSong runs.
        if (checkExistsMp3(position)) {

            if (playerTrack == null) {
                addAudioTrack(position);
            }

            if (trackSelected) {
                playSong();
            } else {
                onTrackSelected(0);
                trackSelected = true;
            }

        } else {
            downloadMp3(position);
        }
    }

    /**
     * Returns false when the row has no urlAudio. Otherwise it builds the remote address from
     * urlAudio and asks FileUtils whether a local copy for that address exists.
     */
    private boolean checkExistsMp3(int position) {
        InfoItem infoItemFromList = items.get(position);
        boolean isExistsFile = false;

        if (infoItemFromList.getUrlAudio() != null) {

            //Busco el audio mp3
            String audio = infoItemFromList.getUrlAudio();
            String url = "https://storage.example/audios/" + audio;

            isExistsFile = FileUtils.existsAudioFileFromUrl(context, url);
        }

        return isExistsFile;
    }

    /**
     * Builds a PlayerTrack from the row's title, its parent's title and a file name derived from
     * the remote address. The parent is looked up by parentId and stored on the row first, because
     * the track needs its title.
     */
    private void addAudioTrack(int position) {
        InfoItem infoItemFromList = items.get(position);

        if (infoItemFromList.getUrlAudio() != null) {

            String audio = infoItemFromList.getUrlAudio();
            String url = "https://storage.example/audios/" + audio;

            String audioFileName = FileUtils.getAudioFileNameFromUrl(url);

            infoItemFromList.setParent(InfoItemBo.get(context, infoItemFromList.getParentId()));
            playerTrack = new PlayerTrack(infoItemFromList.getTitle(),
                    infoItemFromList.getParent().getTitle(),
                    audioFileName,
                    null);

            // Matching by track id shows whether the service is already on this audio. If it is,
            // the screen adopts the service's state: play button, duration and position. If not,
            // the player is stopped and the new track is added.
            if (playerTrack.getId().equals(getCurrentTrackId())) {
                //La misma cancion que se esta reproduciendo en la lista
                trackSelected = true;
                togglePlayButton(isPlaying());
                updateDuration(getDuration());
                updateCurrentPosition(getCurrentPosition());
            } else {
                //Cancion diferente , detenemos el reproductor
                stopPlayer();
                addPlayerTrack(playerTrack);
            }
            Log.i(TAG, "Audio Added");
        }
    }

    /**
     * Downloads the first audio's data as stored, not the address built in checkExistsMp3. Nothing
     * happens when the row has no audio list. The progress indicator stays up until
     * downloadReceiver handles the result.
     */
    private void downloadMp3(final int position) {
        InfoItem infoItemFromList = items.get(position);

        if (infoItemFromList.getAudios() != null) {
            final String url = infoItemFromList.getAudios().get(0).getData();

            Log.i(TAG, "Descargando Mp3");
            showProgress();

            // Both outcomes are reported as local broadcasts rather than handled here, so
            // downloadReceiver alone decides what to do with them.
            InfoRequest.getFile(context, url, new ManagerRequest.ManagerRequestListener() {
                @Override
                public void downloaded() {
                    sendMessageDownloadSucess(context, url);
                }

                @Override
                public void downloadFailed() {
                    sendMessageDownloadFail(context, url);
                }
            });
        }
    }

    /**
     * Extra keys and status values carried by the download broadcast. ACTION_DOWNLOAD_FILE is both
     * the action that is sent and the filter used in onCreate.
     */
    public static final String URL = "InfoDetailActivity.URL";
    public static final String STATUS = "InfoDetailActivity.STATUS";
    public static final String STATUS_SUCCESS = "InfoDetailActivity.SUCCESS";
    public static final String STATUS_FAIL = "InfoDetailActivity.FAIL";
    public static final String ACTION_DOWNLOAD_FILE
            = "InfoDetailActivity.ACTION_DOWNLOAD_FILE";

    /**
     * Static, so the download callback can send with any context; the URL extra lets the receiver
     * match the result to an audio.
     */
    public static void sendMessageDownloadSucess(Context context, String url) {
        Log.i(TAG, "Broadcasting message");
        Intent intent = new Intent(ACTION_DOWNLOAD_FILE);
        intent.putExtra(URL, url);
        intent.putExtra(STATUS, STATUS_SUCCESS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMessageDownloadFail(Context context, String url) {
        Log.i(TAG, "Broadcasting message");
        Intent intent = new Intent(ACTION_DOWNLOAD_FILE);
        intent.putExtra(URL, url);
        intent.putExtra(STATUS, STATUS_FAIL);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Acts only when the broadcast URL equals row 0's first audio data, ignoring case; any other
     * result is ignored and the progress stays shown. Success plays row 0, failure shows the error
     * alert, and both hide the progress first.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ACTION_DOWNLOAD_FILE)) {

                String url = intent.getStringExtra(URL);
                String status = intent.getStringExtra(STATUS);

                if (items != null) {

                    InfoItem infoItem = items.get(0);

                    if (infoItem.getAudios() != null && infoItem.getAudios().size() > 0
                            && url.equalsIgnoreCase(infoItem.getAudios().get(0).getData())) {
                        if (status.equalsIgnoreCase(STATUS_SUCCESS)) {
                            dismissProgress();

                            playInfoItem(0);
                        } else {
                            dismissProgress();

                            showAlert(R.string.error);
                        }
                    }
                }
            }
        }
    };

    /**
     * Unregisters the download receiver before the superclass teardown, pairing the registration
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        //Sacamos el receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);

        super.onDestroy();
    }

    @Override
    public void togglePlayButton(boolean isPlaying) {
        // Player callbacks can arrive before the list is loaded, so they do nothing while items is
        // null or empty, or its adapter is not built yet.
        if (items != null && items.size() > 0 && mAdapter != null) {
            // Row 0 carries the player state, so only that row is changed and redrawn.
            items.get(0).setIsPlaying(isPlaying);
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onServicePlayerBound() {
        // The list is filled first, and row 0's track is prepared only in onEnd, after the adapter
        // is set, since addAudioTrack reads from items.
        fillViews(new DoFillViewsListener() {
            @Override
            public void onEnd() {
                checkExistsMp3(0);
                addAudioTrack(0);
            }
        });
    }

    @Override
    public void updateCurrentTrackPosition(int trackPosition) {

    }

    @Override
    public void updateDuration(int duration) {
        // Same guard as togglePlayButton; stores the duration on the header row and redraws it.
        if (items != null && items.size() > 0 && mAdapter != null) {
            items.get(0).setDuration(duration);
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void updateCurrentPosition(int currentPosition) {
        // Same guard; stores the playback position on the header row so its seek bar and time
        // update.
        if (items != null && items.size() > 0 && mAdapter != null) {
            items.get(0).setCurrentPosition(currentPosition);
            mAdapter.notifyItemChanged(0);
        }
    }
}
