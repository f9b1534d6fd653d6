/*
 * Shows a third-party payment page in a WebView, built from order details carried in the launching
 * intent. initView inflates the layout and binds the views, then initWebView sets up the WebView,
 * adds the page and progress clients, loads the URL from buildPayUrl and wires up the close button
 * and the back key. The WebViewClient shows the progress bar as each page starts and hides it when
 * the page finishes. When a started URL contains the success marker, it fires a one-time toast and
 * purchase event, guarded by the paySucceeded flag. The back key steps through the page history
 * before it closes the activity.
 */
package com.tortatix.easdk_pay.tw_official_pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tortatix.ad_statistics.AdTrackerHub;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_lib.SdkCore;
import com.tortatix.easdk_lib.bean.Header;
import com.tortatix.easdk_lib.cache.SpCache;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_base.utils.ViewInjector;
import com.tortatix.easdk_base.ui.BaseActivity;

import java.util.HashMap;

public class ActivityPayWeb extends BaseActivity{

	/**
	 * Bound by ViewInjector.inject from the layout id, so this and the two fields below stay null
	 * until initView has run.
	 */
	@ViewMapping(str_ID="ea_pay_webview",type="id")
	private WebView webView;
	
	@ViewMapping(str_ID="ea_pay_delete",type="id")
	private ImageButton closeButton;
	
	@ViewMapping(str_ID="ea_tw_progressbar",type="id")
	private ProgressBar progressBar;

	/** Set once the success page has been seen, so that its toast and event come once. */
	private boolean paySucceeded;
	
	
	/**
	 * Left empty because the intent extras are read through getIntent() when the URL is built and
	 * again when success is seen.
	 */
	@Override
	protected void handleIntent(Intent intent) {
	}
	

	@Override
	protected void initView() {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				ResourceHelper.getLayout(mContext,
						"ea_activity_third_pay_web"), null);
		this.setContentView(layout);
		// This must run before initWebView, which uses webView, closeButton and progressBar
		// without null checks on the first two.
		ViewInjector.inject(this, layout);
		
		initWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		final WebSettings settings = webView.getSettings();  
        //支持缩放
        settings.setSupportZoom(true);  
        settings.setBuiltInZoomControls(true);// 设置显示缩放按钮  
        settings.setDisplayZoomControls(false);// 隐藏原生的缩放控件  
        //缩放至屏幕的大小  
        settings.setLoadWithOverviewMode(true);  
        // 将网页的大小自适应屏幕  
        settings.setUseWideViewPort(true);  
        //支持自动加载图片  
        settings.setLoadsImagesAutomatically(true);  
		webView.getSettings().setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
        // The WebView saves no passwords, form data or DOM storage and uses no cache, so each
        // visit loads the page fresh and keeps nothing typed into it.
        settings.setSavePassword(false);  
        settings.setSaveFormData(false);  
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
        settings.setDomStorageEnabled(false);  
        
        webView.requestFocus();  
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
        //设置WebViewClient
        webView.setWebViewClient(new WebViewClient(){  
            @SuppressLint("NewApi")
			@Override  
            public boolean shouldOverrideUrlLoading(WebView view,  
            		WebResourceRequest request) {  
                // Returning the default lets the WebView follow every link and redirect itself, so
                // all navigation stays inside this view.
                return super.shouldOverrideUrlLoading(view, request);  
            }  
  
            @Override  
            public void doUpdateVisitedHistory(WebView view, String url,  
                    boolean isReload) {  
                super.doUpdateVisitedHistory(view, url, isReload);  
                Logger.debug("doUpdateVisitedHistory");  
            }  
  
            @Override  
            public void onFormResubmission(WebView view, Message dontResend,  
                    Message resend) {  
                super.onFormResubmission(view, dontResend, resend);  
                Logger.debug("onFormResubmission");  
                resend.sendToTarget();  
            }  
  
            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);  
                // The bar is hidden only from the VISIBLE state, and onPageStarted shows it only
                // from GONE, so the two callbacks switch it between the same two states.
                if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
                	webView.setClickable(false);
                    progressBar.setVisibility(View.GONE);  
                }
                Logger.debug("onPageFinished");
            }  
  
            @Override  
            public void onPageStarted(WebView view, String url,  
                    Bitmap favicon) {  
                super.onPageStarted(view, url, favicon);  
                if(progressBar != null && progressBar.getVisibility() == View.GONE){
                	webView.setClickable(true);
                    progressBar.setVisibility(View.VISIBLE);  
                }
                
                // Success is detected from the URL as a page starts loading; the toast and the
                // purchase event come once, not again on a reload or a way back to that page.
                if(url.contains("gamepaysuccess") && !paySucceeded){
                	paySucceeded = true;
                	// Calling equals on the literal handles a missing extra, so a null or any
                	// other login type skips the hint toast.
                	if("ge".equals(getIntent().getStringExtra("loginType"))){
                        ToastManager.getInstance(ActivityPayWeb.this).makeCommonToast(ResourceHelper.getString(ActivityPayWeb.this, "ea_pay_ge_hint_text"));
                	}
                	
            		// The purchase event is sent only when a tracker is registered, and "client"
            		// marks it as found by this page. getStringExtra gives null for an absent
            		// extra, so such a field goes into the map as null.
            		if(AdTrackerHub.getInstance().getTracker()!=null){
            			HashMap<String, Object> ext = new HashMap<String, Object>();
            			ext.put("goodsType", getIntent().getStringExtra("goodsType"));
            			ext.put("orderNum", getIntent().getStringExtra("orderNum"));
            			ext.put("productId", getIntent().getStringExtra("productId"));
            			ext.put("user", getIntent().getStringExtra("playerId"));
            			ext.put("from", "client");
            			ext.put("channel", SpCache.getChannel(ActivityPayWeb.this));
            			AdTrackerHub.getInstance().getTracker().trackEvent("Third_Purchase", ext);
            			Logger.debug("recordEvent");
            		}
            	}
                Logger.debug("onPageStarted url = "+url);
                
            }

            @Override  
            public void onReceivedError(WebView view,  
            		WebResourceRequest request,  
            		WebResourceError error) {  
                super.onReceivedError(view, request, error);  
                Logger.debug("onReceivedError");  
            }  
        });  
        webView.setWebChromeClient(new WebChromeClient(){  
            @Override  
            public void onProgressChanged(WebView view, int newProgress) {  
                super.onProgressChanged(view, newProgress);  
                // newProgress runs from 0 to 100 and is written to the bar unscaled.
                progressBar.setProgress(newProgress);
            }  
        });  
		
       
		webView.loadUrl(buildPayUrl());
		initListeners();
	}
	
	/**
	 * The URL is built from the game id from SdkCore, the order fields from the intent and the SDK
	 * header JSON. Each value except the game id goes through query, so an & or = inside a value
	 * cannot split the query string. For example, a roleId of "a b" becomes roleid=a%20b.
	 */
	private String buildPayUrl(){
		String url = "https://events.example/eventm/game_apkpay?wtype=1"
				+ "&game="+SdkCore.getInstance().getGameId()
				+ "&roleid=" + query(getIntent().getStringExtra("roleId"))
				+ "&zone=" + query(getIntent().getStringExtra("serverId"))
				+ "&user=" + query(getIntent().getStringExtra("playerId"))
				+ "&goodsType=" + query(getIntent().getStringExtra("goodsType"))
				+ "&orderNum=" + query(getIntent().getStringExtra("orderNum"))
				+ "&productId=" + query(getIntent().getStringExtra("productId"))
				+ "&headerdata=" + query(Header.getHeaderJson(mContext));
		// The whole URL, header data included, is written to the debug log.
		Logger.debug(url);
		return url;
	}

	/** A query value as the page's server reads it back; an absent one is empty. */
	private static String query(String value){
		return value == null ? "" : Uri.encode(value);
	}
	
	@SuppressLint("NewApi") 
	private void initListeners(){
		// The close button ends the page at once, whatever its load state, and this class passes
		// no result back.
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityPayWeb.this.finish();
			}
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {//webview可以后退
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of Back is handled here. Every other key or action returns
                // false, so the WebView handles it as usual.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        // While a page is loading, the first Back only hides the bar and is
                        // consumed. The load itself is not stopped here.
                        if(progressBar!=null&&progressBar.getVisibility()== View.VISIBLE) {
                        	webView.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                            return true;
                        }
                        // If there is history, Back shows the bar for the coming load and goes
                        // back one page. If there is none, the activity finishes.
                        if(webView.canGoBack()){
                            if(progressBar!=null&&progressBar.getVisibility()== View.GONE) {
                            	webView.setClickable(false);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            webView.goBack();
                            return true;
                        }else{
                            ActivityPayWeb.this.finish();
                            return false;
                        }
                    }
                }
                return false;
            }
        });
	}
	
}
