/*
 * Shows a four-column grid of function icons built from labels and drawable ids passed in the
 * fragment arguments, and routes each tap to an account, help or social action. initData fills the
 * two lists, and createView hands them to FunctionTabAdapter. The adapter reports the tapped id
 * back, and handleItemClick compares it with drawables looked up by name. Depending on the match,
 * it opens a page in ActivityFunctionTabItem, starts an ELvaChatServiceSdk screen, shows a dialog
 * or shows a toast. Account actions read the shared login, role and player state held by SdkCore.
 */
package com.tortatix.easdk_lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerBean;
import com.tortatix.easdk_lib.bean.RoleInfoBean;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.adapter.FunctionTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 该页面用来 展示 recycler view
 */
public class FragmentFunctionRecycle extends BaseFragment {
    private CommonLoginBean loginBean;
    @ViewMapping(str_ID = "recycler_tab_account", type = "id")
    private RecyclerView recyclerTab;
    /**
     * Both lists start empty, so that with no arguments the grid is built from empty lists rather
     * than null.
     */
    private List<String> texts = new ArrayList<>();
    private List<Integer> images = new ArrayList<>();

    @Override
    protected View createView(View mainView) {
        // prepareView runs before inflation. initRecycler needs recyclerTab, which is only set
        // once ViewInjector.inject has bound it from the inflated layout.
        prepareView();
        ConstraintLayout rootLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(
                ResourceHelper.getLayout(activity, "ea_fragment_tab_account"), null);
        ViewInjector.inject(this, rootLayout);

        initRecycler();
        return rootLayout;
    }

    @Override
    protected void initData() {
        // Without arguments, the empty lists stay. A bundle that lacks either key yields null for
        // that list, because Bundle returns null for a missing key. The lists go to the adapter by
        // reference in initRecycler, so reassigning these fields after that point would not reach
        // the grid.
        Bundle argus = getArguments();
        if (argus != null) {
            texts = argus.getStringArrayList("bundle_texts");
            images = argus.getIntegerArrayList("bundle_images");
        }
    }

    private void initRecycler() {
        // Four columns, so nine icons lay out as rows of 4, 4 and 1.
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        recyclerTab.setLayoutManager(manager);
        FunctionTabAdapter adapter = new FunctionTabAdapter(activity, texts, images);
        // The value passed back is compared with drawable ids in handleItemClick, so it has to be
        // the tapped item's image id from images.
        adapter.setListener(new FunctionTabAdapter.OnFunctionClickListener() {
            @Override
            public void onFunctionClick(int iconId) {
                handleItemClick(iconId);
            }
        });
        recyclerTab.setAdapter(adapter);
    }

    /**
     * 跳转到 指定的页面
     */
    public void openTabItem(Class<? extends Fragment> cls, Bundle bd) {
        // Pages open inside ActivityFunctionTabItem with the given fragment class and bundle. Any
        // result goes to the host activity under request code 10011.
        Intent targetIntent = ActivityFunctionTabItem.newIntent(activity, cls, bd);
        activity.startActivityForResult(targetIntent, 10011);
    }

    /**
     * 绑定账号信息
     */
    private void bindAccount() {
        // Nothing happens when there is no login. For login type "ge" or "au", more than one
        // third-party entry only shows the all-bound toast: two entries give the toast, while one
        // or none opens FragmentUserBind. Any other login type opens FragmentPhoneLogin with
        // ea_bind true and ea_need_login false.
        loginBean = SdkCore.getInstance().getLoginBean();
        if (null != loginBean) {
            if ("ge".equals(loginBean.getLoginType()) || "au".equals(loginBean.getLoginType())) {
                if (loginBean.getThirds() != null && loginBean.getThirds().size() > 1) {
                    ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity,
                            "ea_lib_has_bind_all_third_hint"));
                } else {
                    openTabItem(FragmentUserBind.class, null);
                }
            } else {
                Bundle bdNeedLogin = new Bundle();
                bdNeedLogin.putBoolean("ea_bind", true);
                bdNeedLogin.putBoolean("ea_need_login", false);
                openTabItem(FragmentPhoneLogin.class, bdNeedLogin);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 点击了 各个 功能项
     */
    private void handleItemClick(int iconId) {
        // Each check is a separate if, and every drawable id is looked up by name on each call, so
        // a click runs every branch whose drawable id equals iconId.
        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_account_info")) {
            //账号信息
            openTabItem(FragmentPersonHome.class, null);
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_bind")) {
            //绑定账号
            bindAccount();
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_update_phone")) {
            //更改手机号
            openTabItem(FragmentPhoneChange.class, null);
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_find_guest")) {
            //找回游戏号
            openTabItem(FragmentFindGuest.class, null);
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_watch_recover")) {
            //观战找回
            openTabItem(FragmentWatchRecover.class, null);
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_set_pwd")) {
            //修改密码
            openTabItem(FragmentChangePassword.class, null);
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_agreement")) {
            //用户条款
            Bundle userAgreementBd = new Bundle();
            userAgreementBd.putBoolean("extra_only_show", true);
            openTabItem(FragmentUserAgreement.class, userAgreementBd);
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_account_sign_out")) {
            // Signing out only happens after the user confirms. The cancel button's handler is
            // empty, so it just closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(ResourceHelper.getString(activity, "ea_lib_alert_title"))
                    .setMessage(ResourceHelper.getString(activity, "ea_lib_alert_logout_text"))
                    .setPositiveButton(ResourceHelper.getString(activity, "ea_lib_alert_ok_text"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The session is cleared before the logout callback fires, so
                                    // the host sees a logged-out SdkCore when notified. The
                                    // account screens are then finished, and the float window is
                                    // hidden if it is showing.
                                    SdkCore.getInstance().clearSession();
                                    if (SdkCore.getInstance().getLogoutCallback() != null) {
                                        SdkCore.getInstance().getLogoutCallback().onLogoutSuccess();
                                    }
                                    finishAccount();

                                    if (SdkCore.getInstance().isFloatWindowShown()) {
                                        FloatWindow.getInstance().hideFloatWindow();
                                    }
                                }
                            })
                    .setNegativeButton(ResourceHelper.getString(activity, "ea_lib_alert_cancel_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_help_faq")) {
            //常见问题
            ELvaChatServiceSdk.showFAQs();
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_help_robot")) {

            // With a role ready, the chat opens with the username, player id, game server id, and
            // "1" for a paid user or "0" otherwise. A missing role or player makes the tap do
            // nothing. Without a role, FragmentCustomService opens in ActivitySetting, started
            // without expecting a result.
            if (SdkCore.getInstance().isRoleReady()) {
                //在线客服
                RoleInfoBean roleInfoBean = SdkCore.getInstance().getRoleInfo();
                PlayerBean playerBean = SdkCore.getInstance().getCurrentPlayer();
                if (roleInfoBean != null && playerBean != null) {
                    ELvaChatServiceSdk.showElva(playerBean.getUsername(), playerBean.getPlayerId(), roleInfoBean.getGameServerId(),
                            SdkCore.getInstance().isPaidUser() ? "1" : "0");
                }
            } else {
                //联系客服
                Intent intent = ActivitySetting.newIntent(activity, FragmentCustomService.class);
                activity.startActivity(intent);
            }
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_help_person")) {
            //联系客服
            RoleInfoBean roleInfoBean = SdkCore.getInstance().getRoleInfo();
            PlayerBean playerBean = SdkCore.getInstance().getCurrentPlayer();
            // Both role info and player must be present; otherwise the tap is ignored.
            if (roleInfoBean != null && playerBean != null) {
                ELvaChatServiceSdk.showConversation(playerBean.getPlayerId(), roleInfoBean.getGameServerId());
            }
        }


        if (iconId == ResourceHelper.getDrawable(activity, "ea_social_invite_rank")) {
            //邀请榜
            ToastManager.getInstance(activity).makeCommonToast("邀请榜");
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_social_award_rank")) {
            //奖励榜
            ToastManager.getInstance(activity).makeCommonToast("奖励榜");
        }

        if (iconId == ResourceHelper.getDrawable(activity, "ea_social_invite")) {
            //好友邀请
            ToastManager.getInstance(activity).makeCommonToast("好友邀请");
        }
    }

}
