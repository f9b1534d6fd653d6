/*
 * Abstract base for phone-number screens: it inflates ea_fragment_phone, binds its views and hands
 * each one to a subclass styling hook, then runs an area-code picker and a 60-second countdown on
 * the get-code button. Area codes are fetched in initData and kept as parallel arrays of names and
 * codes. A click on the prefix row shows them in a popup, or starts a fresh fetch if none are
 * stored yet. sendCode validates the typed number, asks the server to text a code for it and the
 * shown prefix, and starts the countdown on success.
 */
package com.tortatix.easdk_lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ResUtils;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.PhoneUtils;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_lib.adapter.PhonePrefixAdapter;
import com.tortatix.easdk_lib.bean.LocationBean;
import com.tortatix.easdk_lib.bean.LocationListBean;
import com.tortatix.easdk_lib.net.ApiService;
import com.tortatix.easdk_lib.net.AccountApi;
import com.tortatix.easdk_lib.net.callback.base.ServerCallback;

import java.util.List;

/**
 * Subclasses implement the styling and context hooks and read phoneNumberInput, passwordInput and
 * phoneCodeView directly.
 */
public abstract class BasePhoneFragment extends BaseFragment {

    @ViewMapping(str_ID = "ea_phone_registered_title_view", type = "id")
    private SdkHeadTitleView titleView;
    @ViewMapping(str_ID = "ea_phone_top_text", type = "id")
    private TextView topText;
    @ViewMapping(str_ID = "ea_get_phone_layout", type = "id")
    private LinearLayout phoneLayout;
    @ViewMapping(str_ID = "ea_get_phone_code", type = "id")
    protected TextView phoneCodeView;
    @ViewMapping(str_ID = "ea_input_phone_num", type = "id")
    protected EditText phoneNumberInput;
    @ViewMapping(str_ID = "ea_get_password", type = "id")
    private Button getPasswordButton;
    @ViewMapping(str_ID = "ea_input_password", type = "id")
    protected EditText passwordInput;
    @ViewMapping(str_ID = "ea_phone_login_post", type = "id")
    private Button loginButton;
    @ViewMapping(str_ID = "ea_phone_forget_pass", type = "id")
    private TextView forgetPassView;

    /**
     * Built once by setupPrefixPicker and reused for every popup.
     */
    private RecyclerView prefixRecycler;
    private PopupWindow prefixPopup;
    /**
     * prefixNames and prefixCodes are parallel: index i of both comes from the same location
     * entry.
     */
    private String[] prefixNames;
    private String[] prefixCodes;

    /**
     * Seconds left on the get-code button; reset to 60 whenever the countdown finishes.
     */
    private int countdownSeconds = 60;
    /**
     * One 60-second timer with one-second ticks, shared by every countdown this fragment starts.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            // The getActivity check skips view and resource work once the fragment has no
            // activity.
            if (getActivity() != null) {
                countdownSeconds = 60;
                showResendButton();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                // Each tick takes one second off the label: after the first decrement it reads "59
                // s".
                countdownSeconds--;
                showCountdown();
            }
        }
    };

    /**
     * The arrays are sized to each loaded list.
     */
    private void storeLocations(List<LocationBean> locations) {
        // Arrays are reallocated only when the list size changes: a second load of 200 entries
        // reuses both arrays, while 180 entries allocates new ones. locations must not be null.
        if (prefixNames == null || prefixNames.length != locations.size()) {
            prefixNames = new String[locations.size()];
        }
        if (prefixCodes == null || prefixCodes.length != locations.size()) {
            prefixCodes = new String[locations.size()];
        }

        // Each entry's name and number are written at the same index, keeping the two arrays
        // aligned.
        for (int i = 0; i < locations.size(); i++) {
            prefixNames[i] = locations.get(i).getName();
            prefixCodes[i] = locations.get(i).getNum();
        }
    }

    /**
     * The popup lists codes and names, while a click reads prefixNames and prefixCodes by position, so
     * they must stay index-aligned with them.
     */
    private void showPrefixPopup(String[] codes, String[] names) {
        PhonePrefixAdapter prefixAdapter = new PhonePrefixAdapter(hostActivity, codes, names);
        prefixAdapter.setListener(new PhonePrefixAdapter.OnPrefixClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the fields, not the arrays passed in; they match only because
                // showPrefixes passes those same fields.
                Logger.debug("location chose: " + prefixNames[position]);
                phoneCodeView.setText(prefixCodes[position]);
                prefixPopup.dismiss();
            }
        });
        prefixRecycler.setAdapter(prefixAdapter);
        // The popup takes focus and gets a solid light background, then opens below the whole
        // phone row.
        prefixPopup.setFocusable(true);
        prefixPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f3f3f3")));
        prefixPopup.showAsDropDown(phoneLayout);
    }

    private void initViews(View view) {
        // Views are bound before the hooks run, and onFragmentContext is called before any styling
        // hook receives a view.
        bindViews(view);
        onFragmentContext(hostActivity);
        styleTitleView(titleView);
        styleTextView(topText);
        setupPrefixPicker(phoneLayout);
        styleActionButton(getPasswordButton);
        styleLoginButton(loginButton);
        styleHintView(forgetPassView);
    }

    private void bindViews(View view) {
        // Each view is looked up by the same id name its annotation carries, using the host
        // activity's resources.
        titleView = view.findViewById(ResourceHelper.getId(hostActivity, "ea_phone_registered_title_view"));
        topText = view.findViewById(ResourceHelper.getId(hostActivity, "ea_phone_top_text"));
        phoneLayout = view.findViewById(ResourceHelper.getId(hostActivity, "ea_get_phone_layout"));
        phoneCodeView = view.findViewById(ResourceHelper.getId(hostActivity, "ea_get_phone_code"));
        phoneNumberInput = view.findViewById(ResourceHelper.getId(hostActivity, "ea_input_phone_num"));
        getPasswordButton = view.findViewById(ResourceHelper.getId(hostActivity, "ea_get_password"));
        passwordInput = view.findViewById(ResourceHelper.getId(hostActivity, "ea_input_password"));
        loginButton = view.findViewById(ResourceHelper.getId(hostActivity, "ea_phone_login_post"));
        forgetPassView = view.findViewById(ResourceHelper.getId(hostActivity, "ea_phone_forget_pass"));
    }

    private void showCountdown() {
        // The button shows the seconds left, turns gray and stops taking clicks until the
        // countdown ends.
        getPasswordButton.setText((countdownSeconds + " s").toLowerCase());
        getPasswordButton.setTextColor(ResUtils.getColor(getActivity(), ResourceHelper.getColor(hostActivity, "ea_lib_light_gray_color")));
        getPasswordButton.setBackground(ResUtils.getDrawable(getActivity(), ResourceHelper.getDrawable(hostActivity, "ea_login_type_bg_normal")));
        getPasswordButton.setClickable(false);
    }

    private void showResendButton() {
        // The button turns red with the send-again text and accepts clicks again.
        countdownSeconds = 60;

        getPasswordButton.setTextColor(ResUtils.getColor(getActivity(), ResourceHelper.getColor(hostActivity, "ea_lib_sdk_text_color_red")));
        getPasswordButton.setText(ResourceHelper.getString(hostActivity, "ea_lib_phone_get_pass_again_text"));
        getPasswordButton.setBackground(ResUtils.getDrawable(getActivity(), ResourceHelper.getDrawable(hostActivity, "ea_sdk_login_red_white_selector")));
        getPasswordButton.setClickable(true);
    }

    /**
     * 获取手机号前缀popup window
     * Get the cell phone number prefix popup window
     */
    private void showPrefixes() {
        // With no stored codes, this click only starts a fetch; the popup can open on a later
        // click once the arrays are filled.
        if (prefixNames != null && prefixNames.length != 0) {
            showPrefixPopup(prefixCodes, prefixNames);
        } else {
            loadLocations();
        }
    }

    private void loadLocations() {
        AccountApi.getLocationList(hostActivity)
                .subscribe(new ServerCallback(hostActivity) {
                    protected void onLocationsLoaded(LocationListBean locationBean) {
                        // A null location list leaves any stored arrays unchanged.
                        if (locationBean.getLocationList() != null) {
                            storeLocations(locationBean.getLocationList());
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        // Load failures are only logged, so the picker stays empty until a later
                        // fetch succeeds.
                        Logger.error("-BasePhoneFragment- code = " + errorCode + " errorMsg = " + errorMsg);
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        onLocationsLoaded((LocationListBean) result);
                    }

                    @Override
                    protected String getTag() {
                        return BasePhoneFragment.this.toString();
                    }
                });
    }


    /**
     * 配置fragment的上下文
     * context of configuration fragment
     *
     * @param fragmentContext Fragment的context
     */
    protected abstract void onFragmentContext(Context fragmentContext);


    /**
     * 点击区号选择view时回调
     * Called when the area code view is clicked
     *
     * @param loginContext 上下文
     */
    protected abstract void onLoginContext(Context loginContext);


    /**
     * 设置手机号码区号选择的view
     * Set up a view to select area code for mobile number
     *
     * @param phonePrefixView 需要触发的view
     */
    protected void setupPrefixPicker(View phonePrefixView) {
        // The popup, its list view and the click listener are created here once; each click reuses
        // them.
        View view = LayoutInflater.from(hostActivity).inflate(ResourceHelper.getLayout(hostActivity, "ea_lib_phone_prefix_list_view"), null);
        prefixPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prefixRecycler = view.findViewById(ResourceHelper.getId(hostActivity, "ea_phone_prefix_recycler"));
        prefixRecycler.setLayoutManager(new LinearLayoutManager(hostActivity));

        phonePrefixView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onLoginContext runs before the popup logic on every click of the prefix view.
                onLoginContext(hostActivity);
                showPrefixes();
            }
        });
    }

    /**
     * 负责设置SdkHeadTitleView的样式
     * responsible for setting SdkHeadTitleView styles
     *
     * @param titleView 标题view
     *                  Title view
     */
    protected abstract void styleTitleView(SdkHeadTitleView titleView);

    /**
     * 负责设置头部的提示TextView的样式
     * responsible for setting reminder with TextView style
     *
     * @param tipTextView 提示默认信息
     *                    Prompt default information
     */
    protected abstract void styleTextView(TextView tipTextView);

    /**
     * 设置 button 的样式
     * set button style
     *
     * @param actionButton 普通按钮 button
     */
    protected abstract void styleActionButton(Button actionButton);

    /**
     * 设置登录 button 的样式
     * set up and log into button style
     *
     * @param loginButton 登录按钮button
     */
    protected abstract void styleLoginButton(Button loginButton);


    /**
     * 设置提示view的样式
     * Set the style of the hint view
     *
     * @param hintView 提示view
     */
    protected abstract void styleHintView(TextView hintView);

    /**
     * 开始获取验证码按钮的倒计时
     * Start the countdown of the get-code button
     */
    protected void startCountdown() {
        countDownTimer.start();
    }

    /**
     * 检测手机好是否合法
     * Check whether the cell phone number is legal or not
     *
     * @param phoneNum 手机号
     */
    protected boolean checkPhoneNumber(String phoneNum) {
        // Valid means non-empty, 3 to 15 characters long and accepted by PhoneUtils.isPhoneNumber.
        // "12" fails on length, and so does a 16-digit string; on failure a toast explains and
        // false is returned.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() >= 3 && phoneNum.length() <= 15 && PhoneUtils.isPhoneNumber(phoneNum)) {
            return true;
        }

        ToastManager.getInstance(hostActivity).makeCommonToast(ResourceHelper.getString(hostActivity, "ea_lib_phone_error_text"));
        return false;
    }

    @Override
    protected View createView(View v) {
        prepare();
        View view = hostActivity.getLayoutInflater().inflate(ResourceHelper.getLayout(hostActivity, "ea_fragment_phone"), null);
        ViewInjector.inject(this, view);
        initViews(view);
        return view;
    }

    @Override
    protected void initData() {
        // Area codes are fetched as soon as data is initialised, so a click after the fetch
        // completes shows them directly.
        loadLocations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating the button after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /** The number checked, then the texted code: an empty one is shown as such. */
    protected boolean checkPhoneAndCode(String phone, String code) {
        // An invalid number returns after its own toast, so the code is not checked or reported.
        if (!checkPhoneNumber(phone)) {
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastManager.getInstance(hostActivity).makeCommonToast(ResourceHelper.getString(hostActivity, "ea_lib_phone_code_empty_text"));
            return false;
        }
        return true;
    }

    /** Get code: the number checked, the server texts the code, the button counts down. */
    protected void sendCode() {
        // An invalid number sends nothing and starts no countdown; the selected prefix text is
        // sent alongside the number.
        if (checkPhoneNumber(phoneNumberInput.getText().toString())) {
            ApiService.sendPhoneCode(hostActivity, phoneNumberInput.getText().toString(), phoneCodeView.getText().toString())
                    .subscribe(new PhoneCallback(this) {
                        @Override
                        protected void onSuccess(Object o) {
                            // The countdown starts only after the server accepts the request, so a
                            // failed send leaves the button as it was.
                            startCountdown();
                        }
                    });
        }
    }

    /** The phone requests' errors: the server's message; the page stays for another try. */
    abstract static class PhoneCallback extends ServerCallback {
        /**
         * Kept so getTag can name the request after the fragment instance.
         */
        private final BasePhoneFragment page;

        PhoneCallback(BasePhoneFragment page) {
            // The context passed up is the fragment's current activity, taken when the callback is
            // built.
            super(page.getActivity());
            this.page = page;
        }

        @Override
        protected void onError(int code, String msg) {
            ToastManager.getInstance(callbackContext).makeCommonToast(msg);
        }

        @Override
        protected String getTag() {
            return page.toString();
        }
    }
}
