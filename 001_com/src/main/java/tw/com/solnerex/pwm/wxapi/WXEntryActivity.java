package tw.com.solnerex.pwm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_lib.manager.WeChatShareManager;

/**
 * WeChat starts this activity (its name is fixed: the app's package + ".wxapi.WXEntryActivity")
 * with the result of a share; the result goes to the callback of WeChatShareManager's share.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id comes from the string resource named wx_app_id.
		IWXAPI api = WXAPIFactory.createWXAPI(this, ResourceHelper.getString(this, "wx_app_id"));
		// handleIntent passes WeChat's result to onResp or onReq below; the screen then closes
		// without showing anything.
		api.handleIntent(getIntent(), this);
		finish();
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WeChatShareManager.IWeChatShareCallback callback = WeChatShareManager.getInstance().getCallback();
		// Only share results are passed on; other response types, and results with no callback
		// set, are dropped.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && callback != null) {
			callback.onShareResult(resp.errCode);
		}
	}
}
