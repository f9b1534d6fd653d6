/*
 * Inflates a named layout into itself and keeps its avatar, name and id views. setData fills those
 * views from a PlayerBean and wires a click that reports only the index. Clicks are taken from the
 * avatar view alone, not the whole entry, and the listener is read at click time, so the two can
 * be set in either order.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_base.utils.Logger;

/**
 * This is a career entry showing a name, player id and avatar. Its resources are resolved by name
 * through ResourceHelper.
 */
public class LoginCareerView extends RelativeLayout {
    private static final String TAG = "LoginCareerView---";
    private Context mContext;
    ImageView mAvatarView;
    TextView mNameView;
    TextView mPlayerIDView;
    private ClickItemListener mClickItemListener;
    public LoginCareerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        int layoutId = ResourceHelper.getLayout(context, "ea_login_career_item_view");
        // attachToRoot is true, so the inflated layout becomes this RelativeLayout's child tree
        // and the lookups below search it.
        mInflater.inflate(layoutId, this, true);

        mAvatarView = findViewById(ResourceHelper.getId(context,"ea_career_icon"));
        mPlayerIDView = findViewById(ResourceHelper.getId(context,"ea_career_player_id"));
        mNameView = findViewById(ResourceHelper.getId(context,"ea_career_name"));
    }

    public void setData(PlayerBean data, final int index) {
        mNameView.setText(data.getUsername());
        mPlayerIDView.setText(data.getPlayerId());
        // The load starts even when the avatar is null. Glide then treats the request as failed,
        // so the ea_career_icon error drawable replaces any earlier image.
        Glide.with(mContext).load(data.getAvatar())
                .apply(RequestOptions.errorOf(ResourceHelper.getDrawable(mContext, "ea_career_icon")))
                .apply(RequestOptions.placeholderOf(ResourceHelper.getDrawable(mContext, "ea_career_icon"))) //设置占位图
                .apply(RequestOptions.circleCropTransform()) //设置圆形裁剪
                .into(mAvatarView);

        Logger.log(TAG+"player_id = "+data.getPlayerId()+"    username = "+data.getUsername());

        // The listener is replaced on every setData call, so a click reports the index from the
        // latest call.
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickItemListener != null) {
                    mClickItemListener.onClickItem(index);
                }
            }
        });
    }

    public void setOnClickItemListener(ClickItemListener listener) {
        this.mClickItemListener = listener;
    }

    public interface ClickItemListener {
        public void onClickItem(int index);
    }
}
