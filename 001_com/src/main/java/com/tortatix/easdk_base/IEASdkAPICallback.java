/*
 * Groups the callback interfaces a caller implements to receive results of SDK init, login,
 * payment, two kinds of sharing, logout and product lookup; nested interfaces are implicitly
 * public and static.
 */
package com.tortatix.easdk_base;

import com.tortatix.easdk_base.common.Proguard;
import com.tortatix.easdk_lib.bean.SkuDetailsBean;

import java.util.List;

public interface IEASdkAPICallback extends Proguard{
    interface ISdkInitCallback{
        void onInitFinish();
    }

    interface ISdkLoginCallback{

        /**
         * Success reports two strings, phoneId and uuid; cancel and failure carry no detail.
         */
        void onLoginSuccess(String phoneId,String uuid);

        void onLoginCancel();

        void onLoginFail();

    }

    interface ISdkPayCallback {

        void onPaySuccess(String orderId);

        void onPayCancel();

        void onPayFail();
    }

    interface ISdkFbShareCallback{
        void onShareSuccess();
        void onShareCancel();
        void onShareError();
    }

    interface ISdkLogoutCallback{
        void onLogoutSuccess();
    }

    /**
     * Success delivers a list of SkuDetailsBean; failure carries no reason.
     */
    interface ISdkGetPurchaseProductCallback{
        void onGetSuccess(List<SkuDetailsBean> bean);
        void onGetFailed();
    }


    //恢复至client与微信通信的结果，返回int类型的错误码
    interface ISdkWeChatShareCallback{
        //调用微信时会出现未安装的情况
        void onNotInstallWeChat();

        void onShareResult(int errCode);


}


}
