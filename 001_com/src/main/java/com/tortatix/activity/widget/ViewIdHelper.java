package com.tortatix.activity.widget;

import android.view.View;

/** Gives the views built in code the fixed ids their layout rules refer to. */
final class ViewIdHelper {
    private ViewIdHelper() {
    }

    /**
     * Layout rules that name this id find the view only once it is set.
     */
    static void setViewId(View view, int id) {
        view.setId(id);
    }
}
