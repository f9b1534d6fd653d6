/*
 * Lists the bind options the current account lacks and hands the bind itself to a presenter built
 * in initData, passing the page as the BindView through which the outcome comes back. A tap shows
 * the progress bar and starts the presenter; hideProgress and showPlayerStep only hide the bar,
 * onCancel reports failure to the static listener and exits, and showNextStep reports success,
 * sets result 10015 and exits. The header's close counts as a cancel, while its back arrow stops
 * the presenter and returns without telling the listener.
 */
package com.tortatix.easdk_lib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.bean.ThirdBean;
import com.tortatix.easdk_lib.ui.bind.AccountBindPresenter;
import com.tortatix.easdk_lib.ui.bind.BindPresenterFactory;

/**
 * Binds Facebook, Google or a phone to the account: one button for each that it lacks. The
 * presenter (argument presenter_clazz_name; the account's own by default) does the bind; the
 * screen that opened the page hears the end (setBindListener) and, in the user center, reloads the
 * account (10015).
 */
public class FragmentUserBind extends BaseFragment implements BindPresenterFactory.BindView {
    /**
     * Static, so it outlives the page and is shared by every instance until setBindListener or
     * clearBindListener replaces it; null means no one is told.
     */
    private static BindListener bindListener;

    @ViewMapping(str_ID = "ea_bind_header", type = "id")
    private SdkHeadTitleView headView;
    @ViewMapping(str_ID = "ea_bind_fb", type = "id")
    private Button fbButton;
    @ViewMapping(str_ID = "ea_bind_google", type = "id")
    private Button googleButton;
    @ViewMapping(str_ID = "ea_bind_phone", type = "id")
    private Button phoneButton;
    @ViewMapping(str_ID = "ea_bind_progress", type = "id")
    private ProgressBar progressBar;
    private BindPresenterFactory.BindPresenter presenter;

    public interface BindListener {
        void onBindSuccess();

        void onBindFailed();
    }

    public static void setBindListener(BindListener listener) {
        bindListener = listener;
    }

    public static void clearBindListener() {
        bindListener = null;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        String presenterName = args == null ? null : args.getString("presenter_clazz_name");
        // A missing argument bundle and a missing key both fall back to AccountBindPresenter's
        // class name.
        presenter = BindPresenterFactory.create(presenterName == null ? AccountBindPresenter.class.getName() : presenterName, this);
    }

    @Override
    protected View createView(View parent) {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_user_bind"), null);
        ViewInjector.inject(this, layout);
        headView.setLeftVisibility(View.VISIBLE);
        headView.setTitleText(ResourceHelper.getString(activity, "ea_lib_account_bind_text"));
        headView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {
                onCancel();
            }

            @Override
            public void clickNavBack() {
                presenter.stop();
                navigateBack();
            }
        });
        CommonLoginBean account = SdkCore.getInstance().getCurrentLoginBean();
        bindButton(fbButton, "fb", account);
        bindButton(googleButton, "google", account);
        // a phone for a guest, where phone accounts are offered
        boolean phone = account != null && "ge".equals(account.getLoginType())
                && SdkCore.getInstance().getSdkConfig() != null && SdkCore.getInstance().getSdkConfig().isAuShow();
        phoneButton.setVisibility(phone ? View.VISIBLE : View.GONE);
        phoneButton.setOnClickListener(v -> bind("au"));
        return layout;
    }

    /** The type's button, unless the account has it bound or is of that type. */
    private void bindButton(Button button, final String type, CommonLoginBean account) {
        // Example: a "ge" account with a Facebook third bound hides the fb button and shows
        // google; with no account both are hidden.
        boolean bound = account == null || type.equals(account.getLoginType());
        if (account != null && account.getThirds() != null) {
            for (ThirdBean third : account.getThirds()) {
                // The OR keeps a match found earlier in the list.
                bound |= type.equals(third.getThirdType());
            }
        }
        button.setVisibility(bound ? View.GONE : View.VISIBLE);
        // The listener is set even on hidden buttons; a button that is GONE cannot be tapped.
        button.setOnClickListener(v -> bind(type));
    }

    private void bind(String type) {
        progressBar.setVisibility(View.VISIBLE);
        presenter.bind(activity, type);
    }

    @Override
    public void hideProgress() {
        // progressBar is null until createView injects it, so an early call is ignored.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel() {
        if (bindListener != null) {
            bindListener.onBindFailed();
        }
        exit();
    }

    /** Bound: the account is reloaded where the page was opened, and the page closes. */
    @Override
    public void showNextStep() {
        if (bindListener != null) {
            bindListener.onBindSuccess();
        }
        // Set before exit() so the result is in place if the host activity ends.
        activity.setResult(10015);
        exit();
    }

    @Override
    public void showPlayerStep() {
        hideProgress();
    }

    @Override
    public void onDestroy() {
        // The presenter created in initData is detached after the base class's teardown.
        super.onDestroy();
        presenter.detach();
    }
}
