/*
 * Binds InfoItem entries to tiles of a fixed height, each showing a background drawable, the
 * item's first image and its title. The constructor computes the tile height once from the
 * display, and each ViewHolder applies it when created. Taps and long taps forward the adapter
 * position to AdapterListener.
 */
package com.pritelio.turismo.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelio.turismo.R;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.UtilsApp;

import java.util.List;

public class InicioItemsAdapter extends RecyclerView.Adapter<InicioItemsAdapter.ViewHolder> {

    private Context context;
    private List<InfoItem> items;
    private AdapterListener listener;
    /**
     * One sixth of the display height in pixels, e.g. 1920 / 6 = 320. Integer division drops the
     * remainder, so a height of 1280 gives 213.
     */
    private int sizeItem;

    public InicioItemsAdapter(Context context, List<InfoItem> items, AdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        Point point = UtilsApp.getDimensDisplay(this.context);
        this.sizeItem =  point.y / 6;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_inicio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InfoItem item = items.get(position);
        // Set on every bind, so a recycled tile always shows the same background.
        ImageUtils.setImage(context, R.drawable.back_icon_bottom, holder.ivInicioBack);
        // Only the first image is used. A null or empty image list gives a null URL, which is
        // handed to loadApp as it is.
        String url = (item.getImages() != null && item.getImages().size() > 0) ? item.getImages().get(0).getData() : null;
        ImageUtils.loadApp(context, url, -1, holder.ivInicioItem, null);
        holder.tvInicioItem.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        // A null list shows no tiles.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout flInicioItem;
        private ImageView ivInicioBack;
        private ImageView ivInicioItem;
        private TextView tvInicioItem;

        public ViewHolder(View view) {
            super(view);
            flInicioItem = (FrameLayout) view.findViewById(R.id.flInicioItem);
            // Applied once when the holder is built. Every tile shares this height, so binding
            // does not need to set it again, and requestLayout makes the new height take effect.
            flInicioItem.getLayoutParams().height = sizeItem;
            flInicioItem.requestLayout();
            ivInicioBack = (ImageView) view.findViewById(R.id.ivInicioBack);
            ivInicioItem = (ImageView) view.findViewById(R.id.ivInicioItem);
            tvInicioItem = (TextView) view.findViewById(R.id.tvInicioItem);

            flInicioItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is RecyclerView.NO_POSITION (-1) if the tile is being
                        // removed when it is tapped.
                        listener.onClicked(getAdapterPosition());
                    }
                }
            });

            flInicioItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongClicked(getAdapterPosition());
                    }
                    // Consumes the long press, so the click listener does not also fire.
                    return true;
                }
            });
        }
    }

    public interface AdapterListener {
        void onClicked(int position);
        void onLongClicked(int position);
    }
}
