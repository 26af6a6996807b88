/*
 * Binds InfoItem entries to navigation rows with an icon and a title. The icon comes from the
 * item's first image at a size fixed once from the display width. Row taps and long taps forward
 * the adapter position to AdapterListener.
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

public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.ViewHolder> {

    private Context context;
    private List<InfoItem> items;
    private AdapterListener listener;
    /**
     * Icon size in pixels, one eighth of the display width: a display 1080 pixels wide gives 135,
     * and integer division makes 720 give 90.
     */
    private int size;

    public MenuItemsAdapter(Context context, List<InfoItem> items, AdapterListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        Point point = UtilsApp.getDimensDisplay(this.context);
        size = point.x / 8;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_nav_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InfoItem item = items.get(position);
        // First image only; a null or empty image list gives a null URL, which is passed on to
        // loadApp.
        String url = (item.getImages() != null && item.getImages().size() > 0) ? item.getImages().get(0).getData() : null;
        // This loadApp overload takes the view before the size, the reverse of the order in the
        // call in InicioItemsAdapter.
        ImageUtils.loadApp(context, url, holder.ivIcon, size, null);
        holder.tvMenu.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        // A null list shows no rows.
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout flItem;
        private ImageView ivIcon;
        private TextView tvMenu;

        public ViewHolder(View view) {
            super(view);
            flItem = (FrameLayout) view.findViewById(R.id.flItem);
            ivIcon = (ImageView) view.findViewById(R.id.ivNavigationView);
            tvMenu = (TextView) view.findViewById(R.id.tvNavigationView);

            flItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is
                        // being removed when it is tapped.
                        listener.onClicked(getAdapterPosition());
                    }
                }
            });

            flItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongClicked(getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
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
