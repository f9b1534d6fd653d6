package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;

/**
 * A guest's recover code: the player id and the code that find-guest takes to get the guest
 * account back on another device.
 */
public class FragmentWatchRecover extends BaseFragment {
    @ViewMapping(str_ID = "ea_recover_header", type = "id")
    private SdkHeadTitleView headView;
    @ViewMapping(str_ID = "ea_recover_player_id", type = "id")
    private TextView playerIdText;
    @ViewMapping(str_ID = "ea_recover_code", type = "id")
    private TextView codeText;

    @Override
    protected void initData() {
    }

    @Override
    protected View createView(View parent) {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_watch_recover"), null);
        ViewInjector.inject(this, layout);
        headView.setLeftVisibility(View.VISIBLE);
        headView.setTitleText(ResourceHelper.getString(activity, "ea_lib_account_code_text"));
        headView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
                exit();
            }

            @Override
            public void clickNavBack() {
                navigateBack();
            }
        });
        // the player the game logged in with, else the account's first
        PlayerBean player = SdkCore.getInstance().getCurrentPlayer();
        CommonLoginBean account = SdkCore.getInstance().getLoginBean();
        if (player == null && account != null && account.getPlayerList() != null && !account.getPlayerList().isEmpty()) {
            player = account.getPlayerList().get(0);
        }
        if (player != null) {
            playerIdText.setText(ResourceHelper.getString(activity, "ea_lib_account_game_id_text") + player.getPlayerId());
            codeText.setText(ResourceHelper.getString(activity, "ea_lib_recover_code_label") + player.getRecoverCode());
        }
        return layout;
    }
}
