/*
 * Shows InfoItem entries as rows, each with a checkbox and a title. A row only displays its item's
 * isSelected state. Taps and long taps report the row's position to the AdapterListener. The
 * adapter never changes selection itself, so a checkbox changes only when the listener updates the
 * item and notifies the adapter.
 */
package com.pritelio.turismo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritelio.turismo.R;
import com.pritelio.turismo.dto.InfoItem;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied; a null list gives zero rows.
     */
    private List<InfoItem> mItems;
    private AdapterListener listener;

    public FilterAdapter(Context context, List<InfoItem> mItems, AdapterListener listener) {
        this.context = context;
        this.mItems = mItems;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InfoItem mItem = mItems.get(position);
        // The checked state comes only from the item, so a recycled row never keeps the previous
        // row's check.
        holder.cbItem.setChecked(mItem.isSelected());
        holder.tvTitle.setText(mItem.getTitle());
    }

    @Override
    public int getItemCount() {
        if (mItems != null) {
            return mItems.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View llItem;
        private CheckBox cbItem;
        private TextView tvTitle;

        public ViewHolder(View view) {
            super(view);
            llItem = view.findViewById(R.id.llItem);
            cbItem = (CheckBox) view.findViewById(R.id.cbItem);
            tvTitle = (TextView) view.findViewById(R.id.tvName);

            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row
                        // is being removed, so the listener can receive -1.
                        listener.onClicked(getAdapterPosition());
                    }
                }
            });

            llItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onLongClicked(getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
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
