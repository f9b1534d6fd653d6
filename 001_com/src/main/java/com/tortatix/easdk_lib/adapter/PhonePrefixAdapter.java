/*
 * Lists phone country prefixes with their locations under a single header row. Position 0 is the
 * header, and position n shows prefixes[n-1] and locations[n-1]. The list therefore has one more
 * row than there are prefixes. A tap on an item reports the array index, not the adapter position,
 * to an optional listener.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.common.ResourceHelper;

public class PhonePrefixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * View-type codes are 1 for the header and 2 for prefix rows; onCreateViewHolder treats any
     * value other than 2 as the header.
     */
    private int headerViewType = 1;
    private int itemViewType = 2;

    /**
     * Parallel arrays: prefixes[i] and locations[i] describe the same entry, so locations needs at
     * least as many entries as prefixes.
     */
    private String[] prefixes;
    private String[] locations;

    public PhonePrefixAdapter(Context context, String[] prefixes, String[] locations) {
        this.context = context;
        this.prefixes = prefixes;
        this.locations = locations;
    }

    private OnPrefixClickListener listener;

    public void setListener(OnPrefixClickListener listener) {
        this.listener = listener;
    }

    public interface OnPrefixClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: three prefixes give four rows, and an empty array still
        // shows the header.
        return prefixes.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind, so position 0 is skipped.
        if(position != 0) {
            PrefixViewHolder realHolder = (PrefixViewHolder)holder;
            // Shifts past the header, so position 3 shows and reports index 2.
            int index = position - 1;
            realHolder.prefixText.setText(prefixes[index]);
            realHolder.locationText.setText(locations[index]);
            realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional and read at tap time; a tap before setListener does
                    // nothing.
                    if(listener != null) {
                        listener.onItemClick(view, index);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and prefix rows use separate layouts looked up by name. The header holder keeps
        // no view references.
        if(viewType == itemViewType) {
            return new PrefixViewHolder(LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "ea_lib_phone_prefix_item"), parent, false));
        } else {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "ea_lib_phone_prefix_header"), parent, false));
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class PrefixViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides ViewHolder's own itemView with the same root view, so both names refer
         * to the row.
         */
        View itemView;
        TextView prefixText;
        TextView locationText;

        PrefixViewHolder(@NonNull View view) {
            super(view);
            this.itemView = view;
            this.locationText = view.findViewById(ResourceHelper.getId(context, "ea_phone_location_item"));
            this.prefixText = view.findViewById(ResourceHelper.getId(context, "ea_phone_prefix_item"));
        }
    }
}
