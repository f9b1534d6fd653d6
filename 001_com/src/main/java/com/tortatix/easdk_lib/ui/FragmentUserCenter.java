package com.tortatix.easdk_lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.adapter.FunctionTabAdapter;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_lib.ea.LoginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer user center's icon grid (ActivityUserCenterTab's tabs; arguments bundle_texts and
 * bundle_images): each icon opens its page in ActivityUserCenterTabChild (10011), logs out, or
 * opens help.
 */
public class FragmentUserCenter extends BaseFragment {
    @ViewMapping(str_ID = "recycler_tab_account", type = "id")
    private RecyclerView recyclerView;
    private List<String> texts = new ArrayList<>();
    private List<Integer> images = new ArrayList<>();

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            texts = args.getStringArrayList("bundle_texts");
            images = args.getIntegerArrayList("bundle_images");
        }
    }

    @Override
    protected View createView(View parent) {
        ConstraintLayout layout = (ConstraintLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_tab_account"), null);
        ViewInjector.inject(this, layout);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        FunctionTabAdapter adapter = new FunctionTabAdapter(activity, texts, images);
        adapter.setListener(new FunctionTabAdapter.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int functionType) {
                onItem(functionType);
            }
        });
        recyclerView.setAdapter(adapter);
        return layout;
    }

    private boolean is(int item, String drawable) {
        return item == ResourceHelper.getDrawable(activity, drawable);
    }

    private void open(Class<? extends Fragment> page, Bundle bundle) {
        activity.startActivityForResult(ActivityUserCenterTabChild.newIntent(activity, page, bundle), 10011);
    }

    private void onItem(int item) {
        if (is(item, "ea_account_account_info")) {
            open(FragmentPersonHome.class, null);
        } else if (is(item, "ea_account_bind")) {
            CommonLoginBean account = SdkCore.getInstance().getLoginBean();
            if (account != null && account.getThirds() != null && account.getThirds().size() > 1) {
                ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_has_bind_all_third_hint"));
            } else {
                open(FragmentUserBind.class, null);
            }
        } else if (is(item, "ea_account_update_phone")) {
            open(FragmentPhoneChange.class, null);
        } else if (is(item, "ea_account_watch_recover")) {
            open(FragmentWatchRecover.class, null);
        } else if (is(item, "ea_account_set_pwd")) {
            open(FragmentChangePassword.class, null);
        } else if (is(item, "ea_account_agreement")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_only_show", true);
            open(FragmentUserAgreement.class, bundle);
        } else if (is(item, "ea_account_help")) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SdkCore.getInstance().getAccountHelp())));
        } else if (is(item, "ea_account_delete")) {
            open(FragmentDeleteAccount.class, null);
        } else if (is(item, "ea_account_sign_out") || is(item, "ea_account_create_guest")) {
            // switching the account and a new guest both start from a logout: the game logs in again
            new AlertDialog.Builder(activity)
                    .setTitle(ResourceHelper.getString(activity, "ea_lib_alert_title"))
                    .setMessage(ResourceHelper.getString(activity, "ea_lib_alert_logout_text"))
                    .setPositiveButton(ResourceHelper.getString(activity, "ea_lib_alert_ok_text"), (dialog, which) -> {
                        LoginHelper.logout();
                        exit();
                    })
                    .setNegativeButton(ResourceHelper.getString(activity, "ea_lib_alert_cancel_text"), null)
                    .show();
        } else if (is(item, "ea_help_robot")) {
            RoleInfoBean role = SdkCore.getInstance().getRoleInfo();
            PlayerBean player = SdkCore.getInstance().getCurrentPlayer();
            if (role != null && player != null) {
                ELvaChatServiceSdk.showElva(player.getUsername(), player.getPlayerId(), role.getGameServerId(),
                        SdkCore.getInstance().isPaidUser() ? "1" : "0");
            } else {
                activity.startActivity(ActivitySetting.newIntent(activity, FragmentCustomService.class));
            }
        }
    }
}
