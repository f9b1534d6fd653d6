/*
 * Shows one player as a row with a round avatar, player id and name, built from a layout and view
 * ids looked up by resource name. setData fills the row from a PlayerBean and its list position,
 * and tapping the avatar reports that position to the registered listener.
 */
package com.tortatix.easdk_lib.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.bean.PlayerBean;

public class LoginCareerView extends RelativeLayout {

    private Context context;
    ImageView iconView;
    TextView playerIdView;
    TextView nameView;
    private OnClickItemListener onClickItemListener;

    public LoginCareerView(Context context) {
        super(context);
        initView(context);
    }

     private void initView(Context context) {
        this.context = context;
        // The layout must be inflated into this view before the child views can be found.
        View.inflate(context, ResourceHelper.getLayout(context, "ea_login_career_item_view"), this);
        iconView = findViewById(ResourceHelper.getId(context, "ea_career_icon"));
        playerIdView = findViewById(ResourceHelper.getId(context, "ea_career_player_id"));
        nameView = findViewById(ResourceHelper.getId(context, "ea_career_name"));
    }

    public void setData(final PlayerBean bean, final int position){
        nameView.setText(bean.getUsername());
        playerIdView.setText(bean.getPlayerId());
        // The same drawable serves as the placeholder while loading and as the fallback on
        // failure, and the image is cropped to a circle.
        Glide.with(context).load(bean.getAvatar()).apply(RequestOptions.errorOf(ResourceHelper.getDrawable(context, "ea_career_icon"))).apply(RequestOptions.placeholderOf(ResourceHelper.getDrawable(context, "ea_career_icon"))).apply(RequestOptions.circleCropTransform()).into(iconView);
        Logger.debug("LoginCareerView" + "---player_id = "+bean.getPlayerId()+"    username = "+bean.getUsername());
        // Each setData call replaces the click listener so that it carries the latest position.
        // Only the avatar is clickable, and a tap with no listener set does nothing.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null){
                    onClickItemListener.onItemClick(position);
                }
            }
        });

    }

    public interface OnClickItemListener{
        void onItemClick(int position);
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener){
        this.onClickItemListener = onClickItemListener;
    }
}
