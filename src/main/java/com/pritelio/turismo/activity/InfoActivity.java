/*
 * Shows the children of one InfoItem as a list and sends taps on to a deeper list or to a detail
 * screen. The item arrives as an extra set by newIntent. onCreate reads it back, sets the toolbar
 * title and starts DoFillViews. DoFillViews loads and sorts the children off the main thread,
 * builds the adapter there, and attaches it on the main thread. adapterListener handles taps: it
 * checks whether the tapped row has children of its own to choose the next screen.
 */
package com.pritelio.turismo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.pritelio.turismo.R;
import com.pritelio.turismo.adapter.ItemsAdapter;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.SortUtils;

import java.util.ArrayList;

public class InfoActivity extends AppBaseActivity {

    /**
     * Optional callback that DoFillViews runs on the main thread after the adapter is attached;
     * fillViews here passes null, so no callback runs on this screen.
     */
    public interface DoFillViewsListener {
        void onEnd();
    }

    //PARAMETROS
    private static final String INFO_ITEM = "info_item";

    //VARIABLES
    private Context context;
    private InfoItem infoItem;

    // RecyclerView
    private RecyclerView rvPrincipal;
    private ItemsAdapter mAdapter;

    private ProgressBar pbProgress;

    /**
     * onCreate reads the item back with getSerializableExtra under the same INFO_ITEM key, so both
     * sides must keep using this key.
     */
    public static Intent newIntent(Context context, InfoItem infoItem) {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra(INFO_ITEM, infoItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_info);

        if (getIntent().getExtras() != null) {
            this.infoItem = (InfoItem) getIntent().getSerializableExtra(INFO_ITEM);
        }

        this.setMyToolbar(this.infoItem.getTitle());

        rvPrincipal = (RecyclerView) findViewById(R.id.rvPrincipal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvPrincipal.setLayoutManager(layoutManager);
        rvPrincipal.setHasFixedSize(true);

        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        // Hidden until DoFillViews.onPreExecute shows it for the duration of the load.
        pbProgress.setVisibility(View.GONE);

        fillViews();
    }

    private void fillViews() {
        new DoFillViews(null).execute();
    }

    /**
     * Written by DoFillViews on the background thread. The click handler does not read it; it
     * takes rows from the adapter instead.
     */
    private ArrayList<InfoItem> items;

    /**
     * Shows the progress bar, then queries and sorts the children and builds the adapter in the
     * background, then attaches the adapter, runs the listener and hides the bar on the main
     * thread. If infoItem is null no adapter is built and the list stays empty.
     */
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

                items = InfoItemBo.getByParentId(context, infoItem.getId());

                SortUtils.sortByOrder(items);

                // Only the first child's flags choose the extra sorting, so the whole list is
                // treated as one kind of lodging. The alphabetical pass runs before the second
                // sort, and that second sort sets the final order; names decide ties only if that
                // sort leaves equal items in their current order.
                if (items.size() > 0) {
                    InfoItem infoItem = items.get(0);
                    if (infoItem.isCategoryAlojamiento()) {

                        //Ordenamos Hoteles
                        if (infoItem.isParentShowStars()) {
                            SortUtils.sortAz(items);
                            SortUtils.sortByValueDescending(items);//Estrellas
                        }

                        //Ordenamos Residenciales
                        if (infoItem.isParentResidenciales()) {
                            SortUtils.sortAz(items);
                            SortUtils.sortAzValue(items);
                        }
                    }
                }

                // The adapter is created here but attached only in onPostExecute, because views
                // may be touched only on the main thread.
                mAdapter = new ItemsAdapter(context, adapterListener);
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
            // Queries the tapped item's own children on the main thread. With at least one child
            // it opens another list; with none, or a null result, it opens the detail screen.
            // Separator rows and null items do nothing.
            final InfoItem infoItem = mAdapter.getItem(pos);

            if (infoItem != null) {
                if (!infoItem.isSeparator()) {
                    ArrayList<InfoItem> items = InfoItemBo.getByParentId(context, infoItem.getId());
                    if (items != null && items.size() > 0) {
                        openInfo(infoItem, view);
                    } else {
                        openInfoDetail(infoItem, view);
                    }
                }
            }
        }

        @Override
        public void onLongClicked(View view, int pos) {

        }

        @Override
        public void onClickedTurismo(View view, int pos) {

        }

        @Override
        public void onChangeSizeList() {

        }

        @Override
        public void onChangeFilterText(boolean isEmpty) {

        }

        @Override
        public void onClickedEmail(View view, int pos) {

        }

        @Override
        public void onClickedPhone(View view, int pos) {

        }

        @Override
        public void onClickedWeb(View view, int pos) {

        }

        @Override
        public void onClickedShare(View view, int pos) {

        }

        @Override
        public void scrollToPosition(int position) {

        }

        @Override
        public void onClickedPlay(View view, int pos) {

        }

        @Override
        public void onClickedStop(View view, int pos) {

        }

        @Override
        public void onProgressChangedSeekBar(SeekBar seekBar, int seekTo, int tag) {

        }

        @Override
        public void onClickedUbicacion(View view, int position) {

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
            // Scopes the search by the item's category id, falling back to the item's own id when
            // the category is null.
            case R.id.action_search:
                String parentId = infoItem.getCategoryId();
                if (parentId == null) {
                    parentId = infoItem.getId();
                }

                startActivity(BusquedaActivity.newIntent(context, parentId));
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
}
