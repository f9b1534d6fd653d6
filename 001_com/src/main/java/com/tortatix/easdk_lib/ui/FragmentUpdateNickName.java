/*
 * Shows a screen for changing the user's nickname. The header's back action leaves the screen, and
 * the confirm button checks the length of the typed name before sending it. A name that passes
 * goes to UpdateAvatarTask together with the login id from SdkCore, and the screen closes only
 * when the task reports success. The view fields are filled by ViewInjector from their ViewMapping
 * annotations, so they can be used only after onCreateView has injected them.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;
import com.tortatix.easdk_base.ui.view.SdkHeadTitleView;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.task.UpdateAvatarTask;

public class FragmentUpdateNickName extends BaseFragment {

    /**
     * Bound by ViewInjector to the view whose resource id is named in the annotation; it stays
     * null until onCreateView runs the injection.
     */
    @ViewMapping(str_ID = "ea_account_management_header", type = "id")
    private SdkHeadTitleView headView;

    @ViewMapping(str_ID = "ea_edit_name", type = "id")
    private EditText nickNameEdit;

    @ViewMapping(str_ID = "ea_btn_confirm", type = "id")
    private Button confirmButton;

    @Override
    protected View onCreateView(View parent) {
        ConstraintLayout layout = (ConstraintLayout) activity.getLayoutInflater().inflate(ResourceHelper.getLayout(activity, "ea_fragment_update_name"), null);
        // Injection has to come before initView, which dereferences every mapped field.
        ViewInjector.inject(this, layout);
        initView();

        // Setting even a null listener marks the root clickable, so taps on empty areas are
        // consumed here instead of reaching views beneath the fragment.
        layout.setOnClickListener(null);
        return layout;
    }

    private void initView() {
        headView.setLeftVisibility(View.VISIBLE);
        headView.setTitleText(ResourceHelper.getString(activity, "ea_lib_update_name"));
        headView.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {

            }

            @Override
            public void clickNavBack() {
                goBack();
            }


        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updatedNickName = nickNameEdit.getText().toString();
                // Length counts UTF-16 chars. For example, "abcdefg" (7) is accepted, "abcdefgh"
                // (8) gets the too-long toast, and an empty field gets its own toast. Text made
                // only of spaces passes the check.
                if (updatedNickName.length() > 7) {
                    ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_update_name_len_hint"));
                } else if (updatedNickName.length() == 0) {
                    ToastManager.getInstance(activity).makeCommonToast(ResourceHelper.getString(activity, "ea_lib_update_name_zero_hint"));
                } else {
                    // Only the nickname changes: the avatar argument is null. Assumes a user is
                    // logged in, since getLoginBean() is dereferenced directly.
                    UpdateAvatarTask task = new UpdateAvatarTask(activity, SdkCore.getInstance().getLoginBean().getLoginId(), null, updatedNickName, new UpdateAvatarTask.Listener() {
                        @Override
                        public void onSuccess() {
                            goBack();
                        }

                        @Override
                        public void onError() {
                            // On failure only a log line is written, and the screen stays open
                            // with the typed name.
                            Logger.error("onError");
                        }
                    });
                    task.execute();
                }
            }
        });

    }

    @Override
    protected void initData() {

    }
}
