/*
 * Hosts a tabbed function panel. Once the layout is inflated and its views injected, each tab
 * click shows a page in the content area, slides the tab-bar indicator under that tab and enlarges
 * the selected tab's text. The account, help and social tabs share one list fragment. It is fed
 * parallel lists of labels and icon resource ids, which the load methods build from SdkCore state
 * and cached values. reloadItems clears and refills all six lists; setupTabs then reattaches the
 * listeners and reopens the account page. A bind-phone result starts an account-info request whose
 * success runs that same reload and setup.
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

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.view.FloatWindow;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.task.AccountInfoTask;

import java.util.ArrayList;
import java.util.List;

public class ActivityFunctionTab extends BaseActivity {
    private static final String TAG = "ActivityFunctionTab";
    @ViewMapping(str_ID = "tv_account", type = "id")
    private TextView             accountTab;
    @ViewMapping(str_ID = "tv_order", type = "id")
    private TextView             orderTab;
    @ViewMapping(str_ID = "tv_social", type = "id")
    private TextView             socialTab;
    @ViewMapping(str_ID = "tv_help", type = "id")
    private TextView             helpTab;
    @ViewMapping(str_ID = "tv_activity", type = "id")
    private TextView             activityTab;
    @ViewMapping(str_ID = "img_tab_bar", type = "id")
    private ImageView            tabBarImage;
    @ViewMapping(str_ID = "imgbtn_close", type = "id")
    private ImageButton          closeButton;

    /**
     * These are parallel lists: entry i of a texts list is the label for icon resource i of the
     * matching images list, so both must be appended in the same order and count.
     */
    private List<String>         accountTexts;
    private List<Integer>        accountImages;
    private List<String>         helpTexts;
    private List<Integer>        helpImages;
    private List<String>         socialTexts;
    private List<Integer>        socialImages;


    {
        // The lists are created once per instance as ArrayList, which the casts in
        // showRecycleFragment depend on; reloadItems empties and refills these same objects rather
        // than replacing them.
        accountTexts = new ArrayList<>();
        accountImages = new ArrayList<>();
        helpTexts = new ArrayList<>();
        helpImages = new ArrayList<>();
        socialTexts = new ArrayList<>();
        socialImages = new ArrayList<>();

    }

    /**
     * 设置页面Fragment 显示传入的文本集合及对应的小图标
     *
     * @param texts  文本集合
     * @param images 对应的资源id集合
     */
    private void showRecycleFragment(List<String> texts, List<Integer> images) {
        // The casts succeed only because the fields are created as ArrayList; MODE_REPLACE
        // replaces whatever fragment currently fills the container.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("bundle_texts", (ArrayList<String>) texts);
        bundle.putIntegerArrayList("bundle_images", (ArrayList<Integer>) images);
        switchFragment(FragmentFunctionRecycle.class, bundle, MODE_REPLACE);
    }

    /**
     * 根据已选择的Tab的ID改变其余Tab的状态
     */
    private void highlightTab(int selectedTabId) {
        // 账户Tab
        accountTab.setTextSize(selectedTabId == accountTab.getId() ? 16 : 14);

        // 订单Tab
        orderTab.setTextSize(selectedTabId == orderTab.getId() ? 16 : 14);

        // 社交Tab
        socialTab.setTextSize(selectedTabId == socialTab.getId() ? 16 : 14);

        // 帮助Tab
        helpTab.setTextSize(selectedTabId == helpTab.getId() ? 16 : 14);

        // 活动Tab
        activityTab.setTextSize(selectedTabId == activityTab.getId() ? 16 : 14);
    }

    /**
     * Appends three fixed social entries without clearing first, so calling it twice without
     * reloadItems would duplicate them.
     */
    private void loadSocialItems() {

        socialTexts.add(ResourceHelper.getString(this, "ea_lib_social_invite"));
        socialTexts.add(ResourceHelper.getString(this, "ea_lib_social_invite_rank"));
        socialTexts.add(ResourceHelper.getString(this, "ea_lib_social_award_rank"));

        socialImages.add(ResourceHelper.getDrawable(this, "ea_social_invite"));
        socialImages.add(ResourceHelper.getDrawable(this, "ea_social_invite_rank"));
        socialImages.add(ResourceHelper.getDrawable(this, "ea_social_award_rank"));


    }

    /**
     * With full help enabled the help page gets three entries; otherwise it gets a single report
     * entry that reuses the robot icon, keeping both lists the same length.
     */
    private void loadHelpItems() {

        if (SdkCore.getInstance().isFullHelpEnabled()) {
            helpTexts.add(ResourceHelper.getString(this, "ea_lib_help_faq"));
            helpTexts.add(ResourceHelper.getString(this, "ea_lib_help_robot"));
            helpTexts.add(ResourceHelper.getString(this, "ea_lib_help_person"));
            helpImages.add(ResourceHelper.getDrawable(this, "ea_help_faq"));
            helpImages.add(ResourceHelper.getDrawable(this, "ea_help_robot"));
            helpImages.add(ResourceHelper.getDrawable(this, "ea_help_person"));
        } else {
            helpTexts.add(ResourceHelper.getString(this, "ea_lib_help_report"));
            helpImages.add(ResourceHelper.getDrawable(this, "ea_help_robot"));
        }

    }

    /**
     * Builds the account page in a fixed order: info, bind, update phone, recovery code, set
     * password, agreement, exit; the middle five are conditional. For example, with a non-null
     * config whose isAuShow is false, login type "au" and an empty stored agreement, the lists
     * hold four entries: info, update phone, set password, exit.
     */
    private void loadAccountItems() {

        accountTexts.add(ResourceHelper.getString(this, "ea_lib_account_info"));
        // The conditions here must match the image conditions below one for one, or texts and
        // icons drift out of step.
        if (SdkCore.getInstance().getSdkConfig() != null && (SdkCore.getInstance().getSdkConfig().isAuShow() || SdkCore.getInstance().getLoginBean() != null && "ge".equals(SdkCore.getInstance().getLoginBean().getLoginType()))) {
            accountTexts.add(ResourceHelper.getString(this, "ea_lib_account_bind_text"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountTexts.add(ResourceHelper.getString(this, "ea_lib_account_update_phone"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "ge".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountTexts.add(ResourceHelper.getString(this, "ea_lib_account_code_text"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            accountTexts.add(ResourceHelper.getString(this, "ea_lib_set_password_title"));
        }
        // TextUtils.isEmpty treats null as empty, so a missing or blank cached agreement hides the
        // agreement entry.
        if (!TextUtils.isEmpty(SpCache.getAgreement(this))) {
            accountTexts.add(ResourceHelper.getString(this, "ea_lib_account_agreement_text"));
        }

        accountTexts.add(ResourceHelper.getString(this, "ea_lib_account_exit_text"));
        //账号信息
        accountImages.add(ResourceHelper.getDrawable(this, "ea_account_account_info"));
        if (SdkCore.getInstance().getSdkConfig() != null && (SdkCore.getInstance().getSdkConfig().isAuShow() || SdkCore.getInstance().getLoginBean() != null && "ge".equals(SdkCore.getInstance().getLoginBean().getLoginType()))) {
            //绑定账号
            accountImages.add(ResourceHelper.getDrawable(this, "ea_account_bind"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            //变更手机号
            accountImages.add(ResourceHelper.getDrawable(this, "ea_account_update_phone"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "ge".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            //观察者模式重绑账号
            accountImages.add(ResourceHelper.getDrawable(this, "ea_account_watch_recover"));
        }
        if (SdkCore.getInstance().getLoginBean() != null && "au".equals(SdkCore.getInstance().getLoginBean().getLoginType())) {
            //设置密码
            accountImages.add(ResourceHelper.getDrawable(this, "ea_account_set_pwd"));
        }
        if (!TextUtils.isEmpty(SpCache.getAgreement(this))) {
            //协议与条款
            accountImages.add(ResourceHelper.getDrawable(this, "ea_account_agreement"));
        }
        //退出登陆
        accountImages.add(ResourceHelper.getDrawable(this, "ea_account_sign_out"));

    }

    /**
     * 初始化各Tab并设置Tab选中状态
     */
    private void setupTabs() {

        // Help follows an SDK setting, and orders appear only when role info exists; visibility is
        // set before the offsets below are counted because they depend on it.
        helpTab.setVisibility(SdkCore.getInstance().isHelpTabEnabled() ? View.VISIBLE : View.GONE);
        orderTab.setVisibility(SdkCore.getInstance().getRoleInfo() != null ? View.VISIBLE : View.GONE);

        // Each offset is the tab's slot among visible tabs, with account at slot 0, and the
        // indicator later moves by slot times the account tab's width. Example: with orders
        // hidden, social shown, help hidden and activity shown, the code gives orderX 0, socialX
        // 1, helpX 1, activityX 2.
        int orderX = 0;
        int socialX = 0;
        int helpX = 0;
        int activityX = 0;
        final int accountX = 0;
        orderX += orderTab.getVisibility() == View.VISIBLE ? 1 : 0;
        socialX += orderX;
        socialX += socialTab.getVisibility() == View.VISIBLE ? 1 : 0;
        helpX += socialX;
        helpX += helpTab.getVisibility() == View.VISIBLE ? 1 : 0;
        activityX += helpX;
        activityX += activityTab.getVisibility() == View.VISIBLE ? 1 : 0;

        // The offsets are copied into finals so the anonymous click listeners can capture them.
        final int finalOrderX = orderX;
        final int finalSocialX = socialX;
        final int finalHelpX = helpX;
        final int finalActivityX = activityX;

        // 设置页面加载完成时第一页为选中状态,并设置第一页的页面信息
        highlightTab(accountTab.getId());
        // This runs on every setup, including after reloadAccountInfo succeeds, so a reload
        // returns the panel to the account page.
        showRecycleFragment(accountTexts, accountImages);
        /* 设置底部TabBar跟随展示Fragment滑动 */

        // 账户Tab
        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置页面Fragment
                showRecycleFragment(accountTexts, accountImages);

                // 为底部Tab控件执行ToX平移动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(tabBarImage, "translationX",
                        new float[]{accountX * accountTab.getWidth()});
                // Every tab click uses the same 100 ms slide, and the width is read at click time,
                // when the tab has already been laid out.
                animator.setDuration(100);
                animator.start();
                highlightTab(accountTab.getId());
            }
        });
        // 订单Tab
        orderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 设置页面Fragment
                switchFragment(FragmentOrder.class, null, MODE_REPLACE);

                // 为底部Tab控件执行ToX平移动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(tabBarImage, "translationX",
                        new float[]{finalOrderX * accountTab.getWidth()});
                animator.setDuration(100);
                animator.start();
                highlightTab(orderTab.getId());
            }
        });
        // 社交Tab
        socialTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置页面Fragment
                showRecycleFragment(socialTexts, socialImages);

                // 为底部Tab控件执行ToX平移动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(tabBarImage, "translationX",
                        new float[]{finalSocialX * accountTab.getWidth()});
                animator.setDuration(100);
                animator.start();
                highlightTab(socialTab.getId());
            }
        });
        // 帮助Tab
        helpTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 设置页面Fragment
                showRecycleFragment(helpTexts, helpImages);

                // 为底部Tab控件执行ToX平移动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(tabBarImage, "translationX",
                        new float[]{finalHelpX * accountTab.getWidth()});
                animator.setDuration(100);
                animator.start();
                highlightTab(helpTab.getId());
            }
        });
        // 活动Tab
        activityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 为底部Tab控件执行ToX平移动画
                ObjectAnimator animator = ObjectAnimator.ofFloat(tabBarImage, "translationX",
                        new float[]{finalActivityX * accountTab.getWidth()});
                animator.setDuration(100);
                animator.start();
                highlightTab(activityTab.getId());
            }
        });


        // 关闭按钮退出页面
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes first and then updates the floating window, the same step onBackPressed
                // takes after the default back handling.
                finish();
                refreshFloatWindow();
            }
        });


    }

    /**
     * Clearing before refilling keeps each texts list in step with its images list and stops
     * entries piling up across reloads; the list objects themselves are kept, so the next
     * showRecycleFragment passes the same instances.
     */
    private void reloadItems() {
        accountTexts.clear();
        accountImages.clear();
        helpTexts.clear();
        helpImages.clear();
        socialTexts.clear();
        socialImages.clear();
        loadAccountItems();
        loadHelpItems();
        loadSocialItems();
    }

    private void refreshFloatWindow() {
        // flag is 0 only when the floating window is enabled, and only then is FloatWindow asked
        // to update its layout visibility.
        int flag = SdkCore.getInstance().isFloatWindowEnabled() ? 0 : 1;
        if (flag == 0) {
            FloatWindow.getInstance().setFloatLayoutVisibility();
        }
    }

    /**
     * 获取账号信息
     */
    private void reloadAccountInfo() {
        // On success the lists are reloaded and the tabs rebuilt; on failure nothing happens, so
        // the current pages stay as they are.
        new AccountInfoTask(this, new AccountInfoTask.AccountInfoCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(CommonLoginBean commonLoginBean) {
                reloadItems();
                setupTabs();


            }
        }).execute();
    }

    /* ==================================开放接口(BaseActivity)========================================= */

    /**
     * 处理Intent，重新加载各Tab的数据
     *
     * @param intent Intent
     */
    @Override
    protected void handleIntent(Intent intent) {

        // Refills every list from current SDK state; nothing is shown from here.
        reloadItems();

    }

    /**
     * 展示布局，及初始化设置部分View
     */
    @Override
    protected void initView() {
        // activity is set before the ResourceHelper lookups below, which take it as their context.
        activity = this;
        ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_activity_function_tab"), null);
        setContentView(rootView);
        // ViewInjector将通过find和反射等方式，给View的成员变量所以赋值
        ViewInjector.inject(this, rootView);
        // containerId is assigned before setupTabs shows the first page.
        containerId = ResourceHelper.getId(activity, "tab_content");
        // 设置各Tab并设置选中项
        setupTabs();
    }

    /**
     * 回调返回
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request and result code pair refreshes the account data; any other result gets
        // nothing beyond the super call.
        if (requestCode == 10011 && resultCode == 10015) {
            Logger.debug(TAG + "bind phone refresh function tab account view");
            reloadAccountInfo();


        }

    }


    /* ==================================自有部分(生命周期等)================================== */

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        refreshFloatWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The close button is hidden while the activity is paused and shown again by onResume.
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (closeButton.getVisibility() == View.GONE) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
