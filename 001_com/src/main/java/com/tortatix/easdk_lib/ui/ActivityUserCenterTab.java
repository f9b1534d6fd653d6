/*
 * Shows a two-tab user center: an account tab and an optional help tab, each rendered by
 * FragmentUserCenter from a bundle holding a list of item texts and a parallel list of drawable
 * ids. refreshItems rebuilds all four lists from the current login bean, the build config and
 * cached settings. setupTabs then shows the account lists, sizes the tab labels and wires the tab
 * and close clicks. When a child screen returns result 10015 for request 10011, refreshAccount
 * fetches fresh login info and rebuilds both the lists and the tabs.
 */
package com.tortatix.easdk_lib.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.PlayerLoginResultBean;
import com.tortatix.easdk_lib.net.AccountApi;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;
import com.tortatix.easdk_lib.event.SdkEventBridge;
import com.tortatix.easdk_lib.utils.XmlConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 有tab的功能中心内容界面
 * Content interface of the function center with tabs
 */
public class ActivityUserCenterTab extends BaseActivity {

    private static final String TAG = ActivityUserCenterTab.class.getSimpleName();
    /**
     * 帐号栏目的item text
     * item text of accounts column
     */
    private List<String> accountItemTexts = new ArrayList<>();
    /**
     * 帐号栏目的item图片
     * item picture of account column
     */
    private List<Integer> accountItemImages = new ArrayList<>();
    /**
     * 帮助栏目的item text
     * item text of help column
     */
    private List<String> helpItemTexts = new ArrayList<>();
    /**
     * 帮助栏目的item图片
     * item picture with help column
     */
    private List<Integer> helpItemImages = new ArrayList<>();
    @ViewMapping(str_ID = "tv_account", type = "id")
    private TextView accountTabTextView;
    @ViewMapping(str_ID = "tv_help", type = "id")
    private TextView helpTabTextView;
    @ViewMapping(str_ID = "img_tab_bar", type = "id")
    private ImageView tabbarImageView;
    @ViewMapping(str_ID = "imgbtn_close", type = "id")
    private ImageButton closeImageButton;

    /**
     * The casts assume ArrayList-backed lists, which the fields are. MODE_REPLACE is passed unchanged to
     * switchFragment.
     */
    private void showFragment(List<String> texts, List<Integer> images) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("bundle_texts", (ArrayList<String>) texts);
        bundle.putIntegerArrayList("bundle_images", (ArrayList<Integer>) images);
        switchFragment(FragmentUserCenter.class, bundle, MODE_REPLACE);
    }

    private void changeSelectItem(int viewId) {
        // The selected tab's label is drawn at size 16 and the other at 14; passing the account
        // id, for example, gives account 16 and help 14.
        accountTabTextView.setTextSize(viewId == accountTabTextView.getId() ? 16 : 14);
        helpTabTextView.setTextSize(viewId == helpTabTextView.getId() ? 16 : 14);
    }

    private void loadHelpTab(){
        helpItemTexts.add(ResourceHelper.getString(this, "ea_lib_help_report"));
        helpItemImages.add(ResourceHelper.getDrawable(this, "ea_help_robot"));
    }

    /**
     * Texts and images are appended by two runs of the same conditions in the same order, so index
     * i of accountItemTexts matches index i of accountItemImages. Any item added to one run must
     * be added at the same spot in the other.
     */
    private void loadAccountTab(){
        accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_info"));
        accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_bind_text"));
        // Example: a Google build with login type "au", a stored agreement and an account help
        // link gives nine items: info, bind, create guest, update phone, set password, agreement,
        // help, switch and delete.
        if (XmlConfig.isGoogle(this)) {
            accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_create_guest_text"));
        }
        // The login bean is checked for null before each type test, so with no login only the
        // unconditional and config-driven items appear.
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_update_phone"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "ge".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_code_text"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_set_password_title"));
        }
        if (!TextUtils.isEmpty(SpCache.getAgreement(this))) {
            accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_agreement_text"));
        }
        if (!TextUtils.isEmpty(SdkCore.getInstance().getAccountHelp())) {
            accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_help"));
        }
        // Switch and delete are appended last for every login type.
        accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_switch_text"));
        accountItemTexts.add(ResourceHelper.getString(this, "ea_lib_account_delete"));

        accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_account_info"));
        accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_bind"));
        if (XmlConfig.isGoogle(this)) {
            accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_create_guest"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_update_phone"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "ge".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_watch_recover"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_set_pwd"));
        }

        // This image matches the agreement text added above; both depend on the same cached
        // agreement value being non-empty.
        if (!TextUtils.isEmpty(SpCache.getAgreement(this)))
            accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_agreement"));

        if (!TextUtils.isEmpty(SdkCore.getInstance().getAccountHelp())) {
            accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_help"));
        }
        accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_sign_out"));
        accountItemImages.add(ResourceHelper.getDrawable(this, "ea_account_delete"));
    }

    private void setupTabs() {
        // The help label is hidden when the help tab is disabled, and the position below is
        // derived from that visibility.
        helpTabTextView.setVisibility(SdkCore.getInstance().isHelpTabEnabled() ? View.VISIBLE : View.GONE);
        // Each call to setupTabs resets the selection to the account tab and shows its lists.
        changeSelectItem(accountTabTextView.getId());
        showFragment(accountItemTexts, accountItemImages);
        // position scales the indicator offset for the help tab: it is 1 when help is visible, so
        // the bar moves one account-label width to the right, and 0 otherwise, leaving the bar at
        // 0.
        final int position = helpTabTextView.getVisibility() == View.VISIBLE ? 1 : 0;
        accountTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(accountItemTexts, accountItemImages);
                // Returning to the account tab slides the indicator back to offset 0 over 100 ms.
                ObjectAnimator.ofFloat(tabbarImageView, "translationX", 0).setDuration(100).start();
                changeSelectItem(accountTabTextView.getId());
            }
        });
        helpTabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A help-tab click is reported to SdkEventBridge before the help lists are shown.
                SdkEventBridge.onHelpTabClick(context);
                showFragment(helpItemTexts, helpItemImages);
                // Example: with a 200-pixel account label and help visible, the bar slides to 200
                // pixels.
                ObjectAnimator.ofFloat(tabbarImageView, "translationX", accountTabTextView.getWidth() * position).setDuration(100).start();
                changeSelectItem(helpTabTextView.getId());
            }
        });
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 刷新tab信息
     * Refresh tab information
     */
    private void refreshItems() {
        // All four lists are cleared first; without this, each refresh would append a second copy
        // of every item.
        accountItemTexts.clear();
        accountItemImages.clear();
        helpItemTexts.clear();
        helpItemImages.clear();
        loadAccountTab();
        loadHelpTab();
    }

    @Override
    protected void parseIntent(Intent intent) {
        // setupTabs shows whatever the account lists hold, so they need to be filled before it
        // runs.
        refreshItems();
    }

    @Override
    protected void initView() {
        // context is set first because the resource lookups and event calls below read it.
        context = this;
        ConstraintLayout layout = (ConstraintLayout) getLayoutInflater().inflate(ResourceHelper.getLayout(context, "ea_activity_function_tab"), null);
        setContentView(layout);
        // setupTabs reads the annotated view fields, so injection on the inflated layout has to
        // happen before it.
        ViewInjector.inject(this, layout);
        containerId = ResourceHelper.getId(context, "tab_content");
        SdkEventBridge.onUserCenterShow(context);
        //setup tabs
        setupTabs();
    }

    /**
     * 请求刷新accoutTab中的信息
     * Request to refresh information in accoutTab
     */
    public void refreshAccount() {
        final CommonLoginBean loginBean = SdkCore.getInstance().getLoginBean();
        final PlayerLoginResultBean playerLoginBean = SdkCore.getInstance().getPlayerLoginResult();

        // Without both a login bean and a player login result there is no player id and token to
        // send, so no request is made.
        if (loginBean == null || playerLoginBean == null) {
            return;
        }

        AccountApi.refreshLoginInfo(this, playerLoginBean.getPlayerId(), playerLoginBean.getToken())
                .subscribe(new ServerCallback(this) {
                    protected void onLoginRefreshed(CommonLoginBean loginBean) {
                        // The fresh login bean is stored before refreshItems so the item
                        // conditions read the new login type. setupTabs then redisplays the
                        // account tab with the rebuilt lists.
                        SdkCore.getInstance().setLoginBean(loginBean);
                        refreshItems();
                        setupTabs();
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // A failed refresh is only logged; the tabs keep their previous items.
                        Logger.error(TAG + " code = " + errorCode + " errorMsg = " + errorMsg);
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        onLoginRefreshed((CommonLoginBean) result);
                    }

                    @Override
                    protected String getTag() {
                        return ActivityUserCenterTab.this.toString();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then request code 10011 is routed by result code; other request codes
        // get only the base handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10011){
            switch (resultCode){
                // Result 10015 re-fetches login info and rebuilds the account items.
                case 10015:
                    Logger.debug(TAG + "bind phone refresh function tab account view");
                    refreshAccount();
                    break;
                // Results 10016 and 10017 both leave the page through exitPage.
                case 10016:
                case 10017:
                    exitPage();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The close button is hidden while paused and restored in onResume; the visibility checks
        // skip the call when it is already in the target state.
        if (closeImageButton.getVisibility() == View.VISIBLE) {
            closeImageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (closeImageButton.getVisibility() == View.GONE) {
            closeImageButton.setVisibility(View.VISIBLE);
        }
    }
}
