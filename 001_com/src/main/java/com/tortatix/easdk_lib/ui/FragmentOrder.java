/*
 * Hosts two child fragments in one container and switches between the done and undone order lists
 * with two text tabs. initData creates and adds both children. createView then injects the views
 * and calls bindTabs, which needs those children to already exist. bindTabs shows the done list
 * first and wires each tab to recolor both tabs, swap the shared background, and show one child
 * while hiding the other.
 */
package com.tortatix.easdk_lib.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseFragment;

/**
 * 订单 tab 页
 */
public class FragmentOrder extends BaseFragment {
    @ViewMapping(str_ID = "cc_tab_bg", type = "id")
    private ConstraintLayout bgLayout;
    @ViewMapping(str_ID = "tv_order_done", type = "id")
    private TextView doneTab;
    @ViewMapping(str_ID = "tv_order_undone", type = "id")
    private TextView undoneTab;
    /**
     * Created once in initData; tab clicks only show or hide these two, never add or replace them.
     */
    private FragmentOrderDone doneFragment;
    private FragmentOrderUnDone undoneFragment;


    private void bindTabs() {
        // Both children sit in order_content, so one has to be hidden or both are visible at once.
        getChildFragmentManager().beginTransaction()
                .show(doneFragment)
                .hide(undoneFragment)
                .commit();

        doneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets white text and the other gets the red color, and the
                // background drawable matches the selection.
                bgLayout.setBackgroundResource(ResourceHelper.getDrawable(activity, "ea_order_done_bg"));
                doneTab.setTextColor(getResources().getColor(ResourceHelper.getColor(activity, "ea_lib_sdk_color_white")));
                undoneTab.setTextColor(getResources().getColor(ResourceHelper.getColor(activity, "ea_lib_account_red_color")));

                getChildFragmentManager().beginTransaction()
                        .show(doneFragment)
                        .hide(undoneFragment)
                        .commit();
            }
        });

        undoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgLayout.setBackgroundResource(ResourceHelper.getDrawable(activity, "ea_order_undone_bg"));
                doneTab.setTextColor(getResources().getColor(ResourceHelper.getColor(activity, "ea_lib_account_red_color")));
                undoneTab.setTextColor(getResources().getColor(ResourceHelper.getColor(activity, "ea_lib_sdk_color_white")));

                getChildFragmentManager().beginTransaction()
                        .show(undoneFragment)
                        .hide(doneFragment)
                        .commit();
            }
        });
    }

    @Override
    protected View createView(View mainView) {
        ConstraintLayout rootLayout = (ConstraintLayout) activity.getLayoutInflater().inflate(
                ResourceHelper.getLayout(activity, "ea_fragment_tab_order"), null);
        ViewInjector.inject(this, rootLayout);
        bindTabs();
        return rootLayout;
    }

    @Override
    protected void initData() {
        doneFragment = new FragmentOrderDone();
        undoneFragment = new FragmentOrderUnDone();
        // Each child is tagged with its class's canonical name, so findFragmentByTag with that
        // name returns it.
        getChildFragmentManager().beginTransaction()
                .add(ResourceHelper.getId(activity, "order_content"), doneFragment, FragmentOrderDone.class.getCanonicalName())
                .add(ResourceHelper.getId(activity, "order_content"), undoneFragment, FragmentOrderUnDone.class.getCanonicalName())
                .commit();
    }
}
