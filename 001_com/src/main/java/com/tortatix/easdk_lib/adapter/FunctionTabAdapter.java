/*
 * Shows function buttons, each with an icon and a title taken from two parallel lists at the same
 * index. Tapping an icon sends that icon's resource id to the listener as the function type.
 * Callers therefore tell functions apart by icon id. The row count follows the icon list.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.common.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class FunctionTabAdapter extends RecyclerView.Adapter  {
    /**
     * titles and icons are parallel: entry i of each describes the same button.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();

    private Context context;

    public FunctionTabAdapter(Context context, List<String> titles, List<Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFunctionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FunctionViewHolder functionViewHolder = (FunctionViewHolder)holder;
        bindFunctionViewHolder(functionViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from icons only, so titles.get(position) needs a title for each icon.
        return icons.size();
    }

    public FunctionViewHolder createFunctionViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceHelper.getLayout(context, "item_function"), parent, false);
        return new FunctionViewHolder(view);
    }

    /**
     * Read when a tap happens, so a listener set after rows are bound still receives later taps.
     */
    private OnFunctionClickListener listener;

    public void setListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }


    public interface OnFunctionClickListener {
        void onFunctionClick(int functionType);
    }

    public void bindFunctionViewHolder(final FunctionViewHolder holder, final int position) {
        // icons holds drawable resource ids, which are set directly as the button image.
        holder.iconButton.setImageResource(icons.get(position));
        holder.titleText.setText(titles.get(position));
        // A new click listener replaces the one from the holder's previous binding and captures
        // this row's position.
        holder.iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's resource id doubles as the function type; a tap at position 2 sends
                // icons.get(2).
                listener.onFunctionClick(icons.get(position));
            }
        });
    }

    /**
     * Views are found once per holder, by id names resolved through ResourceHelper.
     */
    class FunctionViewHolder extends RecyclerView.ViewHolder {
        ImageButton iconButton;
        TextView titleText;

        FunctionViewHolder(View view) {
            super(view);
            iconButton = view.findViewById(ResourceHelper.getId(context, "imgbtn_function"));
            titleText = view.findViewById(ResourceHelper.getId(context, "tv_function"));
        }
    }
}
