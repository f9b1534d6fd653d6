/*
 * Builds one clickable row by inflating a named layout into itself and caching its avatar and id
 * views. updateView then fills those views from a PlayerBean and binds a click that reports that
 * bean and its position. The listener field is read at click time, so it may be set before or
 * after updateView.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_base.utils.Logger;

/**
 * This is one row showing a player's avatar and player id. Views and resources are looked up by
 * name through ResourceHelper, so those names must exist in the packaged resources.
 */
public class CareerItem extends LinearLayout {
    private final static String TAG = "CareerItem---";
    private ImageView icon;
    TextView playerId;
    private Context mContext;
    private OnClickCareerItemListener onClickCareerItemListener;

    public CareerItem(Context context) {
        super(context);
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        int layoutId = ResourceHelper.getLayout(context, "ea_au_career_item_view");
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below can find them.
        mInflater.inflate(layoutId, this, true);
        icon = findViewById(ResourceHelper.getId(context,"ea_third_avatar"));
        playerId = findViewById(ResourceHelper.getId(context,"ea_career_player_id_text"));
    }

    public void setOnClickCareerItemListener(OnClickCareerItemListener listener) {
        this.onClickCareerItemListener = listener;
    }

    /**
     * data must not be null, because getPlayerId is called on it directly.
     */
    public void updateView(final PlayerBean data, final int index) {
        playerId.setText(data.getPlayerId());
        // With no avatar URL no load is started, so the icon keeps whatever image it already
        // shows, whether the layout's default or one set by an earlier call.
        if (data.getAvatar() != null) {
            Glide.with(mContext).load(data.getAvatar())
                    .apply(RequestOptions.errorOf(ResourceHelper.getDrawable(mContext, "ea_career_icon")))
                    .apply(RequestOptions.placeholderOf(ResourceHelper.getDrawable(mContext, "ea_career_icon"))) //设置占位图
                    .apply(RequestOptions.circleCropTransform()) //设置圆形裁剪
                    .into(icon);
        }

        Logger.log(TAG+"avatatURL = " +data.getAvatar());

        // Each call replaces the previous click listener, so the row always reports the data and
        // index from the latest call.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCareerItemListener != null) {
                    onClickCareerItemListener.onClickItem(data, index);
                }
            }
        });
    }

    public interface OnClickCareerItemListener {
        public void onClickItem(PlayerBean data, int index);
    }
}
