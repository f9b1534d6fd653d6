/*
 * Builds a WeChat API object from the app id resource and passes each intent that arrives to it.
 * The pay response's code is then sent to WechatPayManager's callback, and the screen closes.
 */
package tw.com.solnerex.pwm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_pay.wechat.WechatPayManager;

/**
 * Where WeChat returns after a pay request (the WeChat SDK looks for <package>.wxapi.WXPayEntryActivity):
 * the pay result's code goes to the pay screen's callback in WechatPayManager.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created once in onCreate and reused for the intents that arrive later through onNewIntent.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, ResourceHelper.getString(this, "wx_app_id"));
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newest intent rather than the one that first started the
        // activity.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When handleIntent returns false, the intent is not one WeChat can handle, so the screen
        // closes at once instead of waiting for a response.
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug("WXPayEntryActivity: type " + resp.getType() + ", errCode " + resp.errCode);
        WechatPayManager.WXPayCallback callback = WechatPayManager.getInstance().getPayCallback();
        // Only pay responses go to the callback; any other type, or a missing callback, is
        // dropped, and the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && callback != null) {
            callback.wxPayResult(resp.errCode);
        }
        finish();
    }
}
