/*
 * Shows player accounts in a RecyclerView, one row per PlayerBean, with a round avatar, player id
 * and name. The row layout, its views, drawables and colours are all looked up by name through
 * ResourceHelper. A row whose player id equals the logged-in player's id from SdkCore gets an
 * online icon and one name colour. Every other row is reset to no icon and another colour.
 */
package com.tortatix.easdk_lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.ResUtils;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.PlayerBean;

import java.util.ArrayList;
import java.util.List;

public class AccountCareerAdapter extends RecyclerView.Adapter {
    /**
     * The empty starting list is replaced by the constructor's list, which is kept by reference,
     * so changes to the caller's list show once the adapter is notified.
     */
    private List<PlayerBean> players = new ArrayList<>();

    /**
     * Used for every resource lookup by name and as the Glide context for avatar loads.
     */
    private Context context;

    public AccountCareerAdapter(Context context, List<PlayerBean> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAccountViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only AccountViewHolder instances are created, so this cast holds for every row.
        AccountViewHolder accountViewHolder = (AccountViewHolder)holder;
        bindAccountViewHolder(accountViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size; an empty list shows no rows.
        return players.size();
    }

    public AccountViewHolder createAccountViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is found by the name item_account_career through ResourceHelper rather than
        // by a generated R constant.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceHelper.getLayout(context, "item_account_career"), parent, false);
        return new AccountViewHolder(view);
    }

    public void bindAccountViewHolder(final AccountViewHolder holder, final int position) {
        // One drawable serves both as the placeholder while loading and as the error image.
        // circleCrop makes the avatar round. Loading into the holder's view replaces any load
        // still pending from the view's earlier row.
        Glide.with(context)
                .load(players.get(position).getAvatar())
                .apply(RequestOptions.errorOf(ResourceHelper.getDrawable(context, "ea_account_career")))
                .apply(RequestOptions.placeholderOf(ResourceHelper.getDrawable(context, "ea_account_career")))
                .apply(RequestOptions.circleCropTransform())
                .into(holder.avatarView);
        holder.playerIdText.setText(players.get(position).getPlayerId());
        holder.nameText.setText(players.get(position).getUsername());
        // The logged-in player's id is read again on every bind and compared by value with this
        // row's player id.
        if(SdkCore.getInstance().getPlayerLoginResult().getPlayerId().equals(players.get(position).getPlayerId())) {
            // Only the matching row is styled; other rows get the layout's look back, as a
            // recycled holder may have shown the match.
            holder.onlineIcon.setImageResource(ResourceHelper.getDrawable(context, "ea_account_big_online"));
            holder.nameText.setTextColor(ResUtils.getColor(context, ResourceHelper.getColor(context, "ea_lib_sdk_text_color_black")));
        } else {
            holder.onlineIcon.setImageDrawable(null);
            holder.nameText.setTextColor(ResUtils.getColor(context, ResourceHelper.getColor(context, "ea_lib_token_bg_color")));
        }
    }

    /**
     * Holds the four views of one row. They are looked up once when the holder is created, using
     * the adapter's context for the id names.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView onlineIcon;
        TextView playerIdText;
        TextView nameText;

        AccountViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(ResourceHelper.getId(context, "ea_third_avatar"));
            onlineIcon = view.findViewById(ResourceHelper.getId(context, "ea_third_line"));
            playerIdText = view.findViewById(ResourceHelper.getId(context, "ea_third_player_id"));
            nameText = view.findViewById(ResourceHelper.getId(context, "ea_third_player_name"));
        }
    }
}
