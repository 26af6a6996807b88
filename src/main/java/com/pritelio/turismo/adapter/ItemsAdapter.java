/*
 * Shows a list of InfoItem rows in a RecyclerView, where position 0 can instead be drawn as a
 * detail header or an audio-guide header for the item at index 0. The adapter keeps two lists:
 * mItems holds everything it was given, and mFilteredItems is the subset that matches the current
 * filter text, in the current sort order. Every position used for binding, counting and click
 * callbacks indexes mFilteredItems. filter() updates that subset item by item with fine-grained
 * notify calls, and it reuses the stored sort option whenever it inserts. The view holders only
 * forward user actions, with their adapter position, to an AdapterListener.
 */
package com.pritelio.turismo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritelio.turismo.MyTagHandler;
import com.pritelio.turismo.R;
import com.pritelio.turismo.activity.Detail_Image;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.NumberUtils;
import com.pritelio.turismo.util.SortUtils;
import com.pritelio.turismo.util.StringUtils;
import com.pritelio.turismo.util.UtilsApp;
import com.pritelio.turismo.util.ViewUtils;

import java.util.ArrayList;

/**
 * Header and separator rows are entries of mFilteredItems like any other, so getItemCount() counts
 * them and getItem(0) returns the header's item.
 */
public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static final int HEADER = 101;
    private static final int HEADER_AUDIOGUIA = 102;
    private static final int ITEM = 103;
    private static final int ITEM_SEPARADOR = 104;

    /**
     * Full source list, replaced by setItems and changed by add, update and delete; filter()
     * derives mFilteredItems from it.
     */
    private ArrayList<InfoItem> mItems = new ArrayList<>();
    /**
     * Visible rows, a filtered and sorted subset of mItems; every position passed to the bind
     * methods, getItem and the listener callbacks is an index into this list.
     */
    private ArrayList<InfoItem> mFilteredItems = new ArrayList<>();
    private AdapterListener listener;
    /**
     * One eighth of the x dimension from UtilsApp.getDimensDisplay, e.g. 1080 / 8 = 135 with
     * integer division; it is set once in constructor().
     */
    private int size;
    private Context context;
    /**
     * Starts as 0, which is ORDER_AZ, until sortItems is called; filter() re-applies it every time
     * it inserts a row.
     */
    private int mCurrentSortOption;
    /**
     * Last text given to filter(); it stays null until the first call, and setItems and the
     * add/update paths re-apply it.
     */
    private String filterString;
    /**
     * When both flags are true, hasHeader wins at position 0 and the audio header is never used.
     */
    private boolean hasHeader;
    private boolean hasAudio;
    /**
     * Values accepted by sortItems; any other value leaves the order unchanged but still triggers
     * a full refresh.
     */
    public static final int ORDER_AZ = 0;
    public static final int ORDER_ZA = 1;
    public static final int ORDER_CERCANIA = 2;

    /**
     * Pixel height of the image pagers, computed as display x times ViewUtils.getRelationAspect()
     * and truncated; e.g. 1080 × 0.5625 gives 607.
     */
    private int heightPager;

    /**
     * Use this form for a detail screen whose first item becomes a header; the two-argument form
     * below gives a plain list.
     */
    public ItemsAdapter(Context context, boolean hasHeader, boolean hasAudio, AdapterListener listener){
        constructor(context, hasHeader, hasAudio, listener);
    }
    public ItemsAdapter(Context context, AdapterListener listener){
        constructor(context, false, false, listener);
    }
    /**
     * Returns the adapter's own list rather than a copy, so changes made through it are not
     * followed by any notify call.
     */
    public ArrayList<InfoItem> getItems() {
        return mItems;
    }
    /**
     * Both lists are refilled with the same contents and fully refreshed first. Only then is a
     * non-blank previous filter re-applied, so filter()'s remove notifications run against the
     * refreshed full list.
     */
    public void setItems(ArrayList<InfoItem> items) {
        mItems.clear();
        mFilteredItems.clear();
        mItems.addAll(items);
        mFilteredItems.addAll(items);
        notifyDataSetChanged();
        if(listener != null)
            listener.onChangeSizeList();
        // A whitespace-only filter string is not re-applied here, so all rows stay visible after
        // setItems.
        if(filterString != null && filterString.trim().length() > 0)
            filter(filterString);
    }
    /**
     * Also the live list, in display order; positions from the listener callbacks index into it.
     */
    public ArrayList<InfoItem> getFilteredItems() {
        return mFilteredItems;
    }


    /**
     * Shared by both public constructors. The display dimensions are read once here, so size and
     * heightPager do not follow later rotations.
     */
    private void constructor(Context context, boolean hasHeader, boolean hasAudio, AdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.size = UtilsApp.getDimensDisplay(context).x / 8;
        this.hasHeader = hasHeader;
        this.hasAudio = hasAudio;
        this.heightPager = (int) (UtilsApp.getDimensDisplay(context).x * ViewUtils.getRelationAspect());
    }

    /**
     * Only the three special codes get their own layouts; ITEM, and any other code, falls through
     * to adapter_info_item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_header_info, parent, false);
            return new HeaderSimpleViewHolder(view);
        }
        if (viewType == HEADER_AUDIOGUIA) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_header_play, parent, false);
            return new HeaderAudioViewHolder(view);
        }
        if (viewType == ITEM_SEPARADOR) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_info_item_separator, parent, false);
            return new ItemSeparatorViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_info_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Each holder class comes from exactly one view type in onCreateViewHolder, so dispatching on
     * the holder's class picks the same binder the type chose.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderSimpleViewHolder)
            this.onBindHeader((HeaderSimpleViewHolder) viewHolder, position);
        else if (viewHolder instanceof HeaderAudioViewHolder)
            this.onBindHeaderAudio((HeaderAudioViewHolder) viewHolder, position);
        else if (viewHolder instanceof ItemSeparatorViewHolder)
            this.onBindItemSeparator((ItemSeparatorViewHolder) viewHolder, position);
        else
            this.onBindItem((ItemViewHolder) viewHolder, position);
    }

    /**
     * Examples: with hasHeader=false and hasAudio=true, position 0 gives HEADER_AUDIOGUIA whatever
     * the item is; at any other position, an item whose isSeparator() is true gives
     * ITEM_SEPARADOR, and otherwise ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader)
            return HEADER;
        else if (position == 0 && hasAudio)
            return HEADER_AUDIOGUIA;
        else{
            if(mFilteredItems != null && mFilteredItems.size() > 0 && mFilteredItems.get(position).isSeparator()){
                return ITEM_SEPARADOR;
            }else{
                return ITEM;
            }
        }
    }

    /**
     * Holders are recycled, so every optional section below sets its visibility in both branches;
     * a branch that skipped this would show values left over from another item.
     */
    protected void onBindHeader(HeaderSimpleViewHolder viewHolder, int position) {
        InfoItem item = mFilteredItems.get(position);

        // imagenes
        if (item.getImages() != null && item.getImages().size() > 0) {
            viewHolder.viewPager.setAdapter(new CustomPagerAdapter(context, viewHolder.viewPager, item.getImages()));
        } else {
            // With no images, the pager gets a single attribute with empty data, so it still shows
            // one page, loaded with the place_holder_image resource.
            ArrayList<InfoAttribute> mDummyImages = new ArrayList<>();
            InfoAttribute mDummy = new InfoAttribute();
            mDummy.setData("");
            mDummyImages.add(mDummy);
            viewHolder.viewPager.setAdapter(new CustomPagerAdapter(context, viewHolder.viewPager, mDummyImages));
        }

        // boton agencia turismo
        if (item.isCategoryAtractivosCercanosYDeLaRegion()) {
            viewHolder.btnTurismo.setText(InfoItemBo.getTitleAgenciasDeTurismo(context));
            viewHolder.btnTurismo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnTurismo.setVisibility(View.GONE);
        }

        // Counts the shown email, phone, web and address sections to decide whether vSeparator
        // appears. GPS is not counted: an item with only GPS data gets 0 and no separator, while
        // one with only a phone gets 1.
        int countDatosHead = 0;

        if (item.getGps() != null && item.getGps().size() > 0) {
            viewHolder.flUbicacion.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flUbicacion.setVisibility(View.GONE);
        }

        if (item.getEmails() != null && item.getEmails().size() > 0) {
            countDatosHead++;
            viewHolder.flEmail.setVisibility(View.VISIBLE);
            viewHolder.tvCorreoTitle.setVisibility(View.VISIBLE);
            viewHolder.tvCorreo.setVisibility(View.VISIBLE);
            // Entries are joined with newlines and no trailing one, e.g. two emails "a" and "b"
            // give "a\nb".
            StringBuilder emails = new StringBuilder();
            // This local size hides the size field for the rest of the loop.
            int size = item.getEmails().size();
            for (int i = 0; i < size; i++) {
                emails.append(item.getEmails().get(i).getData());
                if (i != (size - 1)) {
                    emails.append("\n");
                }
            }
            viewHolder.tvCorreo.setText(emails);
        } else {
            viewHolder.flEmail.setVisibility(View.GONE);
            viewHolder.tvCorreoTitle.setVisibility(View.GONE);
            viewHolder.tvCorreo.setVisibility(View.GONE);
        }


        if (item.getPhones() != null && item.getPhones().size() > 0) {
            countDatosHead++;
            viewHolder.flPhone.setVisibility(View.VISIBLE);
            viewHolder.tvTelefonoTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTelefono.setVisibility(View.VISIBLE);
            StringBuilder phones = new StringBuilder();
            int size = item.getPhones().size();
            for (int i = 0; i < size; i++) {
                phones.append(item.getPhones().get(i).getData());
                if (i != (size - 1)) {
                    phones.append("\n");
                }
            }
            viewHolder.tvTelefono.setText(phones);
        } else {
            viewHolder.flPhone.setVisibility(View.GONE);
            viewHolder.tvTelefonoTitle.setVisibility(View.GONE);
            viewHolder.tvTelefono.setVisibility(View.GONE);
        }

        if (item.getWeb() != null && item.getWeb().trim().length() > 0) {
            countDatosHead++;
            viewHolder.flWeb.setVisibility(View.VISIBLE);
            viewHolder.tvWebTitle.setVisibility(View.VISIBLE);
            viewHolder.tvWeb.setVisibility(View.VISIBLE);
            viewHolder.tvWeb.setText(item.getWeb());
        } else {
            viewHolder.flWeb.setVisibility(View.GONE);
            viewHolder.tvWebTitle.setVisibility(View.GONE);
            viewHolder.tvWeb.setVisibility(View.GONE);
        }

        if (item.getAddress() != null && item.getAddress().trim().length() > 0) {
            countDatosHead++;
            viewHolder.tvDireccionTitle.setVisibility(View.VISIBLE);
            viewHolder.tvDireccion.setVisibility(View.VISIBLE);
            viewHolder.tvDireccion.setText(item.getAddress());
        } else {
            viewHolder.tvDireccionTitle.setVisibility(View.GONE);
            viewHolder.tvDireccion.setVisibility(View.GONE);
        }

        if (countDatosHead > 0) {
            viewHolder.vSeparator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vSeparator.setVisibility(View.GONE);
        }

        // The first matching branch wins: a stars parent with a numeric value shows the RatingBar,
        // and a residential parent with any value shows formatted text instead. Otherwise the
        // whole rating block and its separator are hidden.
        if (item.isParentShowStars() && item.hasValueNumber()) {
            viewHolder.llValoracion.setVisibility(View.VISIBLE);
            viewHolder.rbValoracion.setVisibility(View.VISIBLE);
            viewHolder.rbValoracion.setRating(Integer.valueOf(item.getValue()));
            viewHolder.vSeparatorValoracion.setVisibility(View.VISIBLE);
        } else if (item.isParentResidenciales() && item.hasValue()) {
            viewHolder.llValoracion.setVisibility(View.VISIBLE);
            String value = context.getResources().getString(R.string.category_value, item.getValue());
            viewHolder.tvTextValoracion.setText(value);
            viewHolder.rbValoracion.setVisibility(View.GONE);
            viewHolder.vSeparatorValoracion.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llValoracion.setVisibility(View.GONE);
            viewHolder.vSeparatorValoracion.setVisibility(View.GONE);
        }

        // descripcion
        if (item.getDesc() != null && item.getDesc().trim().length() > 0) {
            viewHolder.tvDescripcion.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the description markup into styled text, and MyTagHandler
            // receives the tags the framework does not handle itself.
            viewHolder.tvDescripcion.setText(Html.fromHtml(
                    item.getDesc(),
                    null,
                    new MyTagHandler()
            ));
        } else {
            viewHolder.tvDescripcion.setVisibility(View.GONE);
        }

        // dependencias
        viewHolder.tvDependencias.setVisibility(View.GONE);
    }

    /**
     * Builds the same image pager as the simple header, then shows play or pause from isPlaying().
     * The seek bar and time text are only set when getDuration() is positive.
     */
    protected void onBindHeaderAudio(HeaderAudioViewHolder viewHolder, int position) {
        InfoItem item = mFilteredItems.get(position);

        // imagenes
        if (item.getImages() != null && item.getImages().size() > 0) {
            viewHolder.viewPager.setAdapter(new CustomPagerAdapter(context, viewHolder.viewPager, item.getImages()));
        } else {
            ArrayList<InfoAttribute> mDummyImages = new ArrayList<>();
            InfoAttribute mDummy = new InfoAttribute();
            mDummy.setData("");
            mDummyImages.add(mDummy);
            viewHolder.viewPager.setAdapter(new CustomPagerAdapter(context, viewHolder.viewPager, mDummyImages));
        }

        if (item.isPlaying()) {
            viewHolder.ivPlayPause.setImageResource(R.drawable.ic_pause_24dp);
        } else {
            viewHolder.ivPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
        }

        // audio
        if (item.getDuration() > 0) {
            // setMax comes before setProgress because SeekBar clamps progress to the current max;
            // reversed, a position beyond an earlier, smaller max would be cut down.
            viewHolder.skAudio.setMax(item.getDuration());
            viewHolder.skAudio.setProgress(item.getCurrentPosition());

            // The text reads current position, " / ", duration, each converted by
            // NumberUtils.millisecondsToMinuteSecond.
            StringBuilder time = new StringBuilder();
            time.append(NumberUtils.millisecondsToMinuteSecond(item.getCurrentPosition()));
            time.append(" / ");
            time.append(NumberUtils.millisecondsToMinuteSecond(item.getDuration()));
            viewHolder.tvCurrentTimeAndDuration.setText(time);
        }

        // Unlike the simple header, this separator is always shown.
        viewHolder.vSeparator.setVisibility(View.VISIBLE);

        // descripcion
        if (item.getDesc() != null && item.getDesc().trim().length() > 0) {
            viewHolder.tvDescripcion.setVisibility(View.VISIBLE);
            viewHolder.tvDescripcion.setText(Html.fromHtml(
                    item.getDesc(),
                    null,
                    new MyTagHandler()
            ));
        } else {
            viewHolder.tvDescripcion.setVisibility(View.GONE);
        }

        // dependencias
        viewHolder.tvDependencias.setVisibility(View.GONE);
    }

    /**
     * Binds a list row: icon from the first image, title, a rating area for lodging items without
     * children, an optional subtitle and an approximate distance.
     */
    protected void onBindItem(ItemViewHolder viewHolder, int position) {
        InfoItem itemInfo = mFilteredItems.get(position);

        String urlIcon = null;
        if (itemInfo.getImages() != null && itemInfo.getImages().size() > 0) {
            // urlIcon stays null when there are no images, so ImageUtils.loadApp below gets null
            // with place_holder_thumb.
            urlIcon = itemInfo.getImages().get(0).getData();
        }

        viewHolder.tvTitle.setText(itemInfo.getTitle());

        // Only lodging items with no children show the rating area, and they drop the title's
        // minimum to one line; every other row keeps two lines and hides the area.
        if (itemInfo.isCategoryAlojamiento() && itemInfo.hasNoChilds()) {
            viewHolder.flValoracion.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setMinLines(1);

            // These branches are tried in order. The last one still shows tvTextValoracion, but
            // empty, so the rating area keeps its space without any text in it.
            if (itemInfo.isParentShowStars() && itemInfo.hasValueNumber()) {
                viewHolder.tvTextValoracion.setVisibility(View.GONE);
                viewHolder.rbValoracion.setVisibility(View.VISIBLE);
                viewHolder.rbValoracion.setRating(Integer.valueOf(itemInfo.getValue()));
            } else if (itemInfo.isParentResidenciales() && itemInfo.hasValue()) {
                viewHolder.tvTextValoracion.setVisibility(View.VISIBLE);
                String value = context.getResources().getString(R.string.category_value, itemInfo.getValue());
                viewHolder.tvTextValoracion.setText(value);
                viewHolder.rbValoracion.setVisibility(View.GONE);
            } else if (itemInfo.isParentApartHotel()) {
                viewHolder.tvTextValoracion.setVisibility(View.VISIBLE);
                viewHolder.tvTextValoracion.setText(R.string.apart_hotel);
                viewHolder.rbValoracion.setVisibility(View.GONE);
            } else if (itemInfo.isParentHostel()) {
                viewHolder.tvTextValoracion.setVisibility(View.VISIBLE);
                viewHolder.tvTextValoracion.setText(R.string.hostel);
                viewHolder.rbValoracion.setVisibility(View.GONE);
            } else if (itemInfo.isParentCatDat()) {
                viewHolder.tvTextValoracion.setVisibility(View.VISIBLE);
                viewHolder.tvTextValoracion.setText(R.string.catdat);
                viewHolder.rbValoracion.setVisibility(View.GONE);
            } else {
                viewHolder.tvTextValoracion.setVisibility(View.VISIBLE);
                viewHolder.tvTextValoracion.setText("");
                viewHolder.rbValoracion.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvTitle.setMinLines(2);
            viewHolder.flValoracion.setVisibility(View.GONE);
        }

        // Separator rows lose the icon and the subtitle; other rows load the icon and show the
        // subtitle only when it is non-empty.
        if (itemInfo.isSeparator()) {
            viewHolder.ivIcon.setVisibility(View.GONE);
            viewHolder.tvSubtitle.setVisibility(View.GONE);
            viewHolder.tvSubtitle.setText("");
        } else {
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
            ImageUtils.loadApp(context, urlIcon, R.drawable.place_holder_thumb, viewHolder.ivIcon, null);
            if (itemInfo.getSubTitle() != null && !itemInfo.getSubTitle().isEmpty()) {
                viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
                viewHolder.tvSubtitle.setText(itemInfo.getSubTitle());
            } else {
                viewHolder.tvSubtitle.setVisibility(View.GONE);
                viewHolder.tvSubtitle.setText("");
            }
        }

        // The distance shows only when latitude and longitude are both non-zero and the distance
        // is positive. This block runs after the subtitle block, so its branch sets the final
        // visibility of tvSubtitle: with no distance, the subtitle is hidden even when it has
        // text.
        if (itemInfo.getLatitude() != 0 && itemInfo.getLongitude() != 0 && itemInfo.getDistancia() > 0) {
            String value = context.getResources().getString(R.string.aprox, itemInfo.getDistanciaString());
            viewHolder.tvDistancia.setText(value);
            viewHolder.tvSubtitle.setVisibility(View.VISIBLE);
            viewHolder.tvDistancia.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDistancia.setText("");
            viewHolder.tvSubtitle.setVisibility(View.GONE);
            viewHolder.tvDistancia.setVisibility(View.GONE);
        }
    }

    /**
     * Separator rows show only the item's title.
     */
    protected void onBindItemSeparator(ItemSeparatorViewHolder viewHolder, int position){
        InfoItem itemInfo = mFilteredItems.get(position);
        viewHolder.tvTitle.setText(itemInfo.getTitle());
    }
    public InfoItem getItem(int position) {
        // getAdapterPosition() can hand NO_POSITION to the click listeners while an update is
        // pending. Here it maps to null instead of an index error.
        if (position != RecyclerView.NO_POSITION) {
            return mFilteredItems.get(position);
        }
        return null;
    }

    /**
     * The header, when there is one, is counted as the row at index 0.
     */
    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Sorts mFilteredItems in place and leaves mItems in its own order. Any row may move, so a
     * full refresh follows. The stored option is what filter() re-applies.
     */
    public void sortItems(int currentSortOption) {
        mCurrentSortOption = currentSortOption;
        if (mCurrentSortOption == ORDER_AZ) {
            SortUtils.sortAz(mFilteredItems);
        } else if (mCurrentSortOption == ORDER_ZA) {
            SortUtils.sortZa(mFilteredItems);
        }else if(mCurrentSortOption == ORDER_CERCANIA){
            SortUtils.sortMasCercano(mFilteredItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Membership uses indexOf, so it depends on InfoItem.equals: an equal item already in mItems
     * is replaced, and anything else is appended.
     */
    public void addOrUpdateItem(InfoItem mInfoItem) {
        if (mItems.indexOf(mInfoItem) > -1) {
            updateItem(mInfoItem);
        } else {
            addItem(mInfoItem);
        }
    }

    /**
     * The new item reaches the screen through filter(), which inserts it at its sorted place only
     * if it matches the current text. The scroll is requested only when it ends up visible.
     */
    private void addItem(InfoItem mInfoItem) {
        mItems.add(mInfoItem);
        filter(filterString);
        int posicion = mFilteredItems.indexOf(mInfoItem);
        if (posicion > -1) {
            listener.scrollToPosition(posicion);
        }
    }

    /**
     * The index is read before removal so notifyItemRemoved gets the old position. An item that
     * was filtered out is removed from mItems with no notification.
     */
    public void deleteItem(InfoItem item) {
        mItems.remove(item);
        int index = mFilteredItems.indexOf(item);
        mFilteredItems.remove(item);

        if (index > -1) {
            notifyItemRemoved(index);
        }
    }

    /**
     * Replaces the equal item at its index in mItems. filter() then swaps it into mFilteredItems
     * and notifies a change, or inserts or removes the row if its match status changed.
     */
    private void updateItem(InfoItem mInfoItem) {
        int posicion = mItems.indexOf(mInfoItem);
        mItems.set(posicion, mInfoItem);
        filter(filterString);
    }

    /**
     * Walks mItems once and fixes mFilteredItems row by row instead of rebuilding it: a new match
     * is added, then re-sorted, then notified at its sorted index; an existing match is replaced
     * and notified as changed; a row that no longer matches is removed and notified.
     */
    public void filter(String filtro) {
        // sin filtro previo se trata como texto vacio
        if (filtro == null) {
            filtro = "";
        }
        filterString = filtro;
        // The listener gets true when the filter text is empty.
        if (listener != null) {
            listener.onChangeFilterText(filterString.isEmpty());
        }
        // Lowercased here, then passed through StringUtils.getOutAccents in filterCondition, the
        // same treatment each item's fields get, e.g. "MAR" matches a title "Mar del Plata".
        filtro = filtro.toLowerCase();
        for (InfoItem item : mItems) {
            if (filterCondition(item, filtro)) {
                if (!mFilteredItems.contains(item)) {
                    mFilteredItems.add(item);
                    // sortItems also calls notifyDataSetChanged, and the index for
                    // notifyItemInserted is read after sorting so it points at the row's sorted
                    // position.
                    sortItems(mCurrentSortOption);
                    notifyItemInserted(mFilteredItems.indexOf(item));
                } else {
                    // The row is already visible; set swaps in the current instance so its latest
                    // data is bound.
                    int idx = mFilteredItems.indexOf(item);
                    mFilteredItems.set(idx, item);
                    if (idx > -1) {
                        notifyItemChanged(idx);
                    }
                }
            } else {
                if (mFilteredItems.contains(item)) {
                    // The index is read before removal, for the same reason as in deleteItem.
                    int idx = mFilteredItems.indexOf(item);
                    mFilteredItems.remove(item);
                    notifyItemRemoved(idx);
                }
            }
        }
    }

    /**
     * Matches when the filter is empty or is a substring of the title, subtitle or description,
     * each lowercased and passed through getOutAccents. A null field counts as "", so it only
     * matches an empty filter.
     */
    private boolean filterCondition(InfoItem item, String filtro) {
        String nombre = "";
        String subtitle = "";
        String desc = "";
        if (item.getTitle() != null) {
            nombre = StringUtils.getOutAccents(item.getTitle().toLowerCase());
        }
        if (item.getSubTitle() != null) {
            subtitle = StringUtils.getOutAccents(item.getSubTitle().toLowerCase());
        }
        if (item.getDesc() != null) {
            desc = StringUtils.getOutAccents(item.getDesc().toLowerCase());
        }

        String filtroSinAcento = StringUtils.getOutAccents(filtro);
        return nombre.contains(filtroSinAcento) || filtroSinAcento.length() == 0
                || subtitle.contains(filtroSinAcento) || filtroSinAcento.length() == 0
                || desc.contains(filtroSinAcento) || filtroSinAcento.length() == 0;
    }

    /**
     * One pager page per InfoAttribute, each showing the image given by getData(). Tapping a page
     * puts that value in Detail_Image.image and then opens Detail_Image.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context context;
        private ViewPager viewPager;
        private ArrayList<InfoAttribute> mImages;

        public CustomPagerAdapter(Context context, ViewPager viewPager, ArrayList<InfoAttribute> images) {
            this.context = context;
            this.viewPager = viewPager;
            this.mImages = images;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.adapter_images_inside_recycler, collection, false);
            ImageView ivImage = (ImageView) layout.findViewById(R.id.ivIcon);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The static field is set before startActivity so that it already holds this
                    // page's image when the activity starts.
                    Detail_Image.image = mImages.get(position).getData();
                    context.startActivity(new Intent(context, Detail_Image.class));
                }
            });

            int width = UtilsApp.getDimensDisplay(context).x;
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.ivIconProgress);
            // Loads at the display width and the outer adapter's heightPager, the same height the
            // header holders give the pager, with a progress bar shown while it loads.
            ImageUtils.loadApp(ItemsAdapter.this.context, mImages.get(position).getData(), R.drawable.place_holder_image, ivImage, width, ItemsAdapter.this.heightPager, progressBar);
            // The inflated page is both added to the container and returned as the key, which is
            // why isViewFromObject compares identity and destroyItem removes that same view.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages rather than an exception.
            if (mImages != null)
                return mImages.size();
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * Row holder. Click and long click pass getAdapterPosition(), which can be NO_POSITION during
     * pending updates; getItem maps that to null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvTitle;
        private LinearLayout llContainerItem;
        private FrameLayout flValoracion;
        private TextView tvTextValoracion;
        private RatingBar rbValoracion;
        private TextView tvSubtitle;
        private TextView tvDistancia;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llContainerItem = (LinearLayout) itemView.findViewById(R.id.llContainerItem);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            flValoracion = (FrameLayout) itemView.findViewById(R.id.flValoracion);
            tvTextValoracion = (TextView) itemView.findViewById(R.id.tvTextValoracion);
            rbValoracion = (RatingBar) itemView.findViewById(R.id.rbValoracion);
            tvSubtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
            tvDistancia = (TextView) itemView.findViewById(R.id.tvDistancia);
            llContainerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClicked(v, getAdapterPosition());
                    }
                }
            });
            llContainerItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongClicked(v, getAdapterPosition());
                    }
                    // Returns true, consuming the long press even when no listener is set, so it
                    // never also fires a normal click.
                    return true;
                }
            });
        }
    }


    /**
     * Holder for the detail header. The pager height is fixed to heightPager once, when the holder
     * is created, not on each bind.
     */
    public class HeaderSimpleViewHolder extends RecyclerView.ViewHolder {

        private ViewPager viewPager;
        private Button btnTurismo;
        private FrameLayout flUbicacion;
        private FrameLayout flEmail;
        private FrameLayout flPhone;
        private FrameLayout flWeb;
        private FrameLayout flShare;
        private View vSeparatorValoracion;
        private LinearLayout llValoracion;
        private TextView tvTextValoracion;
        private RatingBar rbValoracion;
        private TextView tvTelefonoTitle;
        private TextView tvTelefono;
        private TextView tvCorreoTitle;
        private TextView tvCorreo;
        private TextView tvWebTitle;
        private TextView tvWeb;
        private TextView tvDireccionTitle;
        private TextView tvDireccion;
        private View vSeparator;
        private TextView tvDescripcion;
        private TextView tvDependencias;

        public HeaderSimpleViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPagerImages);
            // The pager gets FrameLayout.LayoutParams with full width and heightPager height, and
            // requestLayout applies them.
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPager));
            viewPager.requestLayout();
            btnTurismo = (Button) itemView.findViewById(R.id.btnTurismo);
            flUbicacion = (FrameLayout) itemView.findViewById(R.id.ivUbicacion);
            flEmail = (FrameLayout) itemView.findViewById(R.id.ivEmail);
            flPhone = (FrameLayout) itemView.findViewById(R.id.ivPhone);
            flWeb = (FrameLayout) itemView.findViewById(R.id.ivWeb);
            flShare = (FrameLayout) itemView.findViewById(R.id.ivShare);
            vSeparatorValoracion = itemView.findViewById(R.id.separator_valoracion);
            llValoracion = (LinearLayout) itemView.findViewById(R.id.llValoracion);
            tvTextValoracion = (TextView) itemView.findViewById(R.id.tvTextValoracion);
            rbValoracion = (RatingBar) itemView.findViewById(R.id.rbValoracion);
            tvTelefonoTitle = (TextView) itemView.findViewById(R.id.tvTelefonoTitle);
            tvTelefono = (TextView) itemView.findViewById(R.id.tvTelefono);
            tvCorreoTitle = (TextView) itemView.findViewById(R.id.tvCorreoTitle);
            tvCorreo = (TextView) itemView.findViewById(R.id.tvCorreo);
            tvWebTitle = (TextView) itemView.findViewById(R.id.tvWebTitle);
            tvWeb = (TextView) itemView.findViewById(R.id.tvWeb);
            tvDireccionTitle = (TextView) itemView.findViewById(R.id.tvDireccionTitle);
            tvDireccion = (TextView) itemView.findViewById(R.id.tvDireccion);
            vSeparator = itemView.findViewById(R.id.separator);
            tvDescripcion = (TextView) itemView.findViewById(R.id.tvDescripcion);
            tvDependencias = (TextView) itemView.findViewById(R.id.tvDependenciasTitle);

            // Each contact and action button forwards the header's adapter position to its own
            // listener callback; they do nothing while the listener is null.
            btnTurismo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedTurismo(view, getAdapterPosition());
                    }

                }
            });
            flUbicacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedUbicacion(view, getAdapterPosition());
                    }

                }
            });
            flEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedEmail(view, getAdapterPosition());
                    }
                }
            });
            flPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedPhone(view, getAdapterPosition());
                    }
                }
            });
            flWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedWeb(view, getAdapterPosition());
                    }
                }
            });
            flShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedShare(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Holder for the audio header. Play, stop, share and seek events are forwarded to the listener
     * with this holder's adapter position.
     */
    public class HeaderAudioViewHolder extends RecyclerView.ViewHolder {

        private ViewPager viewPager;
        private FrameLayout ivShare;
        private LinearLayout llPlayPause;
        private ImageView ivPlayPause;
        private LinearLayout llStop;
        private SeekBar skAudio;
        private TextView tvCurrentTimeAndDuration;
        private View vSeparator;
        private TextView tvDescripcion;
        private TextView tvDependencias;

        public HeaderAudioViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPagerImages);
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPager));
            viewPager.requestLayout();
            ivShare = (FrameLayout) itemView.findViewById(R.id.ivShare);

            vSeparator = itemView.findViewById(R.id.separator);

            llPlayPause = (LinearLayout) itemView.findViewById(R.id.llPlayPause);
            ivPlayPause = (ImageView) itemView.findViewById(R.id.ivPlayPause);
            llStop = (LinearLayout) itemView.findViewById(R.id.llStop);
            skAudio = (SeekBar) itemView.findViewById(R.id.sbPlay);
            tvCurrentTimeAndDuration = (TextView) itemView.findViewById(R.id.tvCurrentTimeAndDuration);
            tvDescripcion = (TextView) itemView.findViewById(R.id.tvDescripcion);
            tvDependencias = (TextView) itemView.findViewById(R.id.tvDependenciasTitle);
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedShare(view, getAdapterPosition());
                    }

                }
            });
            llPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedPlay(view, getAdapterPosition());
                    }

                }
            });
            llStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickedStop(view, getAdapterPosition());
                    }

                }
            });
            skAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only touches by the user are forwarded, so setProgress calls from
                    // onBindHeaderAudio do not report back to the listener as seeks.
                    if (listener != null && fromUser) {
                        listener.onProgressChangedSeekBar(seekBar, progress, getAdapterPosition());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Holder for separator rows, which show only a title.
     */
    public class ItemSeparatorViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public ItemSeparatorViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Callbacks from the adapter to its host. Positions index getFilteredItems();
     * onChangeFilterText gets true for empty filter text; scrollToPosition comes from addItem;
     * onChangeSizeList comes from setItems.
     */
    public interface AdapterListener {
        public void onClicked(View v, int position);

        public void onLongClicked(View v, int position);

        public void onChangeFilterText(boolean isVacio);

        public void onClickedShare(View v, int position);

        public void onClickedPlay(View v, int position);

        public void onClickedStop(View v, int position);

        /**
         * progress is in the same units as the seek bar's max, which onBindHeaderAudio sets from
         * getDuration().
         */
        public void onProgressChangedSeekBar(SeekBar seekBar, int progress, int position);

        public void onClickedTurismo(View v, int position);

        public void onClickedUbicacion(View v, int position);

        public void onClickedEmail(View v, int position);

        public void onClickedPhone(View v, int position);

        public void onClickedWeb(View v, int position);

        /**
         * Called only when a newly added item passes the current filter, with its index after
         * sorting.
         */
        public void scrollToPosition(int position);

        public void onChangeSizeList();

    }
}
