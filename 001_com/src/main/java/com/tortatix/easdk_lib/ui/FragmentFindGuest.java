/*
 * Recovers a guest account from its numeric player ID and recovery code. The confirm button runs
 * validateInput, which copies both fields into playerId and recoverCode and, if they pass,
 * requests an image or storage permission; once it is granted queryRecoverCode sends them to
 * findGuestAccount. A returned login bean becomes the SDK's current and last login, its first
 * player's recovery code is saved locally, and a dialog shows the remaining times, offering to
 * bind the account or, while times remain, to log in as that player. Either path finishes the
 * activity when it succeeds.
 */
package com.tortatix.easdk_lib.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.NumberUtils;
import com.tortatix.easdk_base.utils.RecoverCodeStore;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.ea.LoginHelper;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.callback.PlayerLoginCallback;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;
import com.tortatix.easdk_lib.ui.bind.PlayerBindPresenter;
import com.tortatix.permission.newapi.PermissionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class FragmentFindGuest extends BaseFragment {
    @ViewMapping(str_ID = "ea_recover_header", type = "id")
    private SdkHeadTitleView headerView;//头部title
    @ViewMapping(str_ID = "ea_player_id", type = "id")
    private EditText playerIdInput;//游客的playerId
    @ViewMapping(str_ID = "ea_code", type = "id")
    private EditText codeInput;//恢复码
    @ViewMapping(str_ID = "ea_find_guest_ensure", type = "id")
    private Button ensureButton;//确定按钮
    private String playerId;
    private String recoverCode;

    /**
     * Not cancelable, so the user must pick a button. Bind is always offered and login only when
     * getResidueTimes() is above zero, so with 0 left the only choice is to bind.
     */
    private void showResidueTimesDialog(final CommonLoginBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceHelper.getString(activity, "ea_lib_alert_title"));
        builder.setMessage(String.format(Locale.getDefault(), ResourceHelper.getString(activity, "ea_lib_recover_code_other_mind"), String.valueOf(bean.getResidueTimes())));
        builder.setCancelable(false);
        builder.setPositiveButton(ResourceHelper.getString(activity, "ea_lib_alert_bind_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUserBind();
            }
        });
        if (bean.getResidueTimes() > 0) {
            builder.setNegativeButton(ResourceHelper.getString(activity, "ea_lib_alert_login_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginWithPlayer(bean);
                }
            });
        }
        builder.show();
    }

    /**
     * Logs in as the first player in the list; onLoginBeanReceived only opens the dialog leading
     * here when that list is non-empty.
     */
    private void loginWithPlayer(CommonLoginBean bean) {
        ApiService.playerLogin(activity, bean.getLoginId(), bean.getLoginType(), bean.getPlayerList().get(0).getPlayerId()
                , bean.getToken(), "user").subscribe(new PlayerLoginCallback(activity) {

            @Override
            protected void onLoginResult(PlayerLoginResultBean playerLoginResultBean) {
                super.onLoginResult(playerLoginResultBean);
                LoginHelper.onLoginSuccess(playerLoginResultBean);
                FragmentFindGuest.this.activity.finish();
            }

            // The server result is cast to PlayerLoginResultBean and routed through onLoginResult,
            // which runs the base handling before LoginHelper records the login and the activity
            // is finished.
            @Override
            protected void onSuccess(Object result) {
                onLoginResult((PlayerLoginResultBean) result);
            }

            @Override
            protected String getTag() {
                return FragmentFindGuest.this.toString();
            }

        });
    }

    private void initHeader() {
        headerView.setLeftVisibility(View.VISIBLE);
        headerView.setTitleText(ResourceHelper.getString(activity, "ea_lib_find_recover_code_text"));
        headerView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavBack() {
                navigateBack();
            }

            // Close does nothing on this screen; only the back arrow leaves it.
            @Override
            public void clickNavClose() {
            }
        });

        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    private void validateInput() {
        // The click is reported before validation, so rejected attempts are reported too.
        SdkEventBridge.reportFindGuestClick(activity);

        playerId = playerIdInput.getText().toString();
        recoverCode = codeInput.getText().toString();
        // Checks run in order and only the first failure shows a toast: ID "123" with an empty
        // code gives the code hint, and ID "12a" is rejected before the code is looked at.
        if (playerId.length() == 0) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_recover_code_player_id_hint_text"));
        } else if (!NumberUtils.isNumeric(playerId)) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_error_player_id_not_num_text"));
        } else if (recoverCode.length() == 0) {
            ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_recover_code_num_hint_text"));
        } else if (NumberUtils.isNumeric(recoverCode)) {
            // 申请存储权限
            requestStoragePermission();
        } else {
            ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_error_player_code_not_num_text"));
        }
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission() {

        String[] body = new String[]{ResourceHelper.getString(activity, "ea_lib_permission_tip_first"),
                ResourceHelper.getString(activity, "ea_lib_permission_tip_second"),
                ResourceHelper.getString(activity, "ea_lib_permission_tip_third")};
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String permission;
        String permissionName = ResourceHelper.getString(activity, "ea_lib_write_permission_text");
        // From API 33 WRITE_EXTERNAL_STORAGE is no longer granted to apps, so read access to media
        // images is requested there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        params.put(permission, permissionName);
        PermissionUtil.requestPermission(activity, false, body, params, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> grantedList, List<String> deniedList, List<String> blockedList) {
                // Only one permission is asked for, so a non-empty granted list means it was
                // granted; a denial or block leaves the query unsent.
                if (grantedList != null && grantedList.size() > 0) {
                    queryRecoverCode();
                } else {
                    ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_not_granted_hint_text"));
                }
            }
        });
    }

    /**
     * 查询恢复码
     */
    private void queryRecoverCode() {
        // Sends the playerId and recoverCode captured by validateInput, so the values are those of
        // the click, not whatever the fields hold when the permission result comes back.
        ApiService.findGuestAccount(activity, playerId, recoverCode).subscribe(new ServerCallback(activity) {

            @Override
            protected String getTag() {
                return FragmentFindGuest.this.toString();
            }

            @Override
            protected void onSuccess(Object bean) {
                onLoginBeanReceived((CommonLoginBean) bean);
            }

            protected void onLoginBeanReceived(CommonLoginBean bean) {
                // Both login beans are replaced even when the returned player list is empty; in
                // that case nothing is saved and no dialog appears.
                SdkCore.getInstance().setLastLoginBean(bean);
                SdkCore.getInstance().setCommonLoginBean(bean);
                if (bean.getPlayerList() != null && !bean.getPlayerList().isEmpty()) {
                    // The first player's recovery code is stored twice: in SpCache, and in
                    // RecoverCodeStore keyed by that player's ID.
                    SpCache.saveRecoverCode(context, bean.getPlayerList().get(0).getRecoverCode());
                    // 保存恢复码
                    RecoverCodeStore.save(context, bean.getPlayerList().get(0).getPlayerId()
                            , bean.getPlayerList().get(0).getRecoverCode());
                    ToastManager.getInstance(context).makeCommonToast(ResourceHelper.getString(context, "ea_base_code_saved"));
                    showResidueTimesDialog(bean);
                }
            }

            @Override
            protected void onError(int err, String errMsg) {
                Logger.info("FragmentFindGuest--- code = " + err + " errorMsg = " + errMsg);
                // Only -1 shows a toast, and it uses a fixed network-error string rather than
                // errMsg; every error is logged.
                if (err == -1) {
                    ToastManager.getInstance(context).makeCommonToast(ResourceHelper.getString(context, "ea_lib_find_guest_net_error_text"));
                }
            }
        });
    }

    /**
     * 绑定账号
     */
    private void openUserBind() {
        // The listener is static on FragmentUserBind and is cleared on both outcomes so it does
        // not keep this screen's activity once the bind screen reports back.
        FragmentUserBind.setBindListener(new FragmentUserBind.BindListener() {
            @Override
            public void onBindSuccess() {
                // 绑定账号成功，销毁游客登录界面
                activity.finish();
                FragmentUserBind.clearBindListener();
            }

            @Override
            public void onBindFailed() {
                FragmentUserBind.clearBindListener();
            }
        });
        Bundle bundle = new Bundle();
        // The bind screen is told, by class name, to use PlayerBindPresenter.
        bundle.putString("presenter_clazz_name", PlayerBindPresenter.class.getName());
        startActivity(ActivityBind.newIntent(activity, FragmentUserBind.class, bundle));
    }

    @Override
    protected View createView(View parentView) {
        // initBase runs before the views are inflated and injected; initHeader then needs the
        // injected header and button.
        initBase();
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout rootView = (LinearLayout) inflater.inflate(ResourceHelper.getLayout(activity, "ea_fragment_find_guest_account"), null);
        ViewInjector.inject(this, rootView);
        initHeader();
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused neither input can take focus, and onResume makes both focusable again, so
        // focus does not land in them while another screen or prompt is in front.
        playerIdInput.setFocusable(false);
        playerIdInput.setFocusableInTouchMode(false);
        codeInput.setFocusable(false);
        codeInput.setFocusableInTouchMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        playerIdInput.setFocusable(true);
        playerIdInput.setFocusableInTouchMode(true);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
    }
}
