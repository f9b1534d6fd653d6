package com.tortatix.easdk_lib.ui.bind;

import android.content.Context;
import android.text.TextUtils;

/**
 * <p>
 * 账号绑定POImpl类工厂类.用来创建不同坏境下的视图控制类
 * </p>
 */

public final class BindPresenterFactory {

    /**
     * Returned for unknown or empty class names so callers never get null; every call is a no-op.
     */
    private static final BindPresenter EMPTY_PRESENTER = new BindPresenter() {

        @Override
        public void start() {

        }

        @Override
        public void bind(Context context, String type) {

        }

        @Override
        public void detach() {

        }

        @Override
        public void stop() {

        }
    };


    /**
     * 根据类名创建相对应的绑定POImpl
     *
     * @param presenterClassName 绑定POImpl的类名
     * @param bindView  view
     */
    public static BindPresenter create(String presenterClassName, BindView bindView) {
        // Selection is by full class name of the presenter, not by a short key; renaming or moving
        // either presenter class changes the string callers must pass.
        if (TextUtils.isEmpty(presenterClassName)) {
            return EMPTY_PRESENTER;
        }

        if (presenterClassName.equals(AccountBindPresenter.class.getName())) {
            return new AccountBindPresenter(bindView);
        } else if (presenterClassName.equals(PlayerBindPresenter.class.getName())) {
            return new PlayerBindPresenter(bindView);
        } else {
            return EMPTY_PRESENTER;
        }
    }

    public interface BindPresenter {
        /**
         * 开始绑定
         */
        void start();

        /**
         * 绑定账号
         *
         * @param context 上下文
         * @param type    绑定类型
         */
        void bind(Context context, String type);

        /**
         * 停止
         */
        void stop();

        /**
         * 解绑定 view
         */
        void detach();
    }

    public interface BindView {

        /**
         * 隐藏正在处理中界面
         */
        void hideProgress();

        void onCancel();

        void showNextStep();

        void showPlayerStep();
    }
}
