/*
 * Finishes the account bind flow for one view: a completed bind moves the view to its next step,
 * stopping returns it to the player step, and detaching stops any later view updates.
 */
package com.tortatix.easdk_lib.ui.bind;

import android.content.Context;

public class AccountBindPresenter extends BaseBindPresenter {

    private BindPresenterFactory.BindView view;

    public AccountBindPresenter(BindPresenterFactory.BindView view) {
        this.view = view;
    }

    @Override
    protected void bindFinished(Context context) {
        if (view != null) {
            view.showNextStep();
            view.hideProgress();
        }
    }

    @Override
    public void stop() {
        if (view != null) {
            view.showPlayerStep();
            view.hideProgress();
        }
    }

    @Override
    public void detach() {
        view = null;
    }
}
