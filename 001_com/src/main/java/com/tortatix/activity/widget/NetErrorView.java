/*
 * Builds an error panel entirely in code: an image, a tip line and a retry button stacked down the
 * horizontal centre, plus an underlined close link pinned to the bottom. The panel starts
 * invisible, and show() reveals it, optionally swaps the image and adjusts margins. A retry tap
 * hides the upper content and then calls the listener's onReload. A close tap calls onErrorClose.
 * Both taps do nothing until setListener has supplied a listener, and the view never hides itself
 * on close.
 */
package com.tortatix.activity.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.activity.manager.ResourceProvider;
import com.brimemex.tool.console.manager.ScreenManager;
import com.tortatix.activity.utils.LogUtils;

class NetErrorView extends RelativeLayout {

    ImageView imageView;

    TextView tipText;

    TextView retryButton;

    TextView closeButton;

    /**
     * Stays null until setListener is called; while it is null, both click handlers return without
     * doing anything.
     */
    ErrorActionListener listener;

    public NetErrorView(Context context) {
        this(context, null);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NetErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Only in portrait (width < height) is the dp value scaled by width/1080, and the scale always
     * shrinks it. For example, width 720 gives scale 0.667, so 20dp becomes 13.3dp. Width 1440
     * gives scale 1.333, which is inverted to 0.75, so 20dp becomes 15dp. In landscape or on a
     * square screen the value passes to dip2px unchanged.
     */
    private int dpToPx(float dpValue) {
        int height = ScreenManager.getInstance().getScreenHeight();
        int width = ScreenManager.getInstance().getScreenWidth();
        if (width < height) {
            final float scale = width / 1080f;
            dpValue = scale > 1.0f ? (1.0f / scale) * dpValue : scale * dpValue;
        }
        return ScreenManager.getInstance().dip2px(getContext(), dpValue);
    }

    private void initViews(Context context) {
        imageView = new ImageView(context);
        // A fixed id is needed because tipText's BELOW rule refers to imageView.getId(). Without
        // an id, that rule would have no anchor.
        ViewIdHelper.setViewId(imageView, 10200);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns on a rule that takes no anchor view.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // This is the only margin here that goes through the screen-scaled dpToPx. The other
        // margins use plain dip2px.
        layoutParams.topMargin = dpToPx(20);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(ResourceProvider.getErrorImageRes(getContext()));
        addView(imageView);


        tipText = new TextView(context);
        ViewIdHelper.setViewId(tipText, 10201);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
        layoutParams.topMargin = ScreenManager.getInstance().dip2px(context, 15);
        tipText.setLayoutParams(layoutParams);
        tipText.setTextSize(14);
        tipText.setTextColor(ResourceProvider.getTipTextColor(context));
        tipText.setText(ResourceProvider.getString(context, "wp_act_net_error_tip"));
        tipText.setSingleLine();
        addView(tipText);


        retryButton = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams.topMargin = ScreenManager.getInstance().dip2px(context, 15);
        LogUtils.debug("retry id = " + imageView.getId());
        // The retry button is anchored under the tip text, which is why tipText was given an id.
        // The retry button itself gets no id because nothing is anchored to it.
        layoutParams.addRule(RelativeLayout.BELOW, tipText.getId());
        retryButton.setLayoutParams(layoutParams);
        final int retryPadding_H = ScreenManager.getInstance().dip2px(context, 15);
        final int retryPadding_V = ScreenManager.getInstance().dip2px(context, 5);
        retryButton.setPadding(retryPadding_H, retryPadding_V, retryPadding_H, retryPadding_V);
        final int retryButtonDrawableRes = ResourceProvider.getRetryBackgroundRes(context);
        // A positive resource id is used directly. Otherwise a drawable object supplied by
        // ResourceProvider becomes the background.
        if (retryButtonDrawableRes > 0) {
            retryButton.setBackgroundResource(retryButtonDrawableRes);
        } else {
            retryButton.setBackground(ResourceProvider.getRetryBackgroundDrawable(context));
        }
        retryButton.setText(ResourceProvider.getString(context, "wp_act_net_error_retry"));
        retryButton.setTextSize(16);
        retryButton.setTextColor(0xFFFFFFFF);
        retryButton.setSingleLine();
        addView(retryButton);


        closeButton = new TextView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.bottomMargin = ScreenManager.getInstance().dip2px(context, 15);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setText(ResourceProvider.getString(context, "wp_act_net_error_close"));
        closeButton.setTextSize(14);
        closeButton.setTextColor(ResourceProvider.getCloseTextColor(context));
        // ORs the underline flag into the existing paint flags so the other text flags stay set.
        closeButton.setPaintFlags(closeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        closeButton.setSingleLine();
        addView(closeButton);


        // The whole panel stays hidden until show() is called.
        setVisibility(View.INVISIBLE);

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // INVISIBLE keeps the hidden views' layout space, so the close link does not
                    // move. show() makes the content visible again.
                    setContentVisible(false);
                    listener.onReload();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onErrorClose();
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE so the relative positions chained through BELOW stay intact
     * while the content is hidden.
     */
    private void setContentVisible(boolean isShow) {
        LogUtils.debug("isShow = " + isShow);
        imageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        tipText.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        retryButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Passing drawableResId -1 keeps the current image. With needResize false, the margins
     * tighten: image top 5 (screen-scaled), close bottom 5, and tip and retry top 4. With
     * needResize true in landscape, the image is centred in the parent. Neither change is undone
     * by a later call, so tightened margins or the added CENTER_IN_PARENT rule persist.
     */
    void show(int drawableResId, boolean needResize) {
        setVisibility(View.VISIBLE);
        setContentVisible(true);
        closeButton.setVisibility(View.VISIBLE);

        int height = ScreenManager.getInstance().getScreenHeight();
        int width = ScreenManager.getInstance().getScreenWidth();
        if (!needResize) {
            // The cast holds because initViews assigned RelativeLayout.LayoutParams to every
            // child.
            LayoutParams llp = (LayoutParams) imageView.getLayoutParams();
            llp.topMargin = dpToPx(5);

            imageView.setLayoutParams(llp);


            llp = (LayoutParams)closeButton.getLayoutParams();
            llp.bottomMargin = ScreenManager.getInstance().dip2px(getContext(), 5);
            closeButton.setLayoutParams(llp);

            llp = (LayoutParams) tipText.getLayoutParams();
            llp.topMargin = ScreenManager.getInstance().dip2px(getContext(), 4);
            tipText.setLayoutParams(llp);

            llp = (LayoutParams) retryButton.getLayoutParams();
            llp.topMargin = ScreenManager.getInstance().dip2px(getContext(), 4);
            retryButton.setLayoutParams(llp);
        } else if (height < width) {
            LayoutParams llp = (LayoutParams) imageView.getLayoutParams();
            llp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageView.setLayoutParams(llp);
        }

        if (drawableResId != -1) {
            imageView.setImageResource(drawableResId);
        }
    }

    /**
     * 用来重试或关闭的回调的接口
     */
    interface ErrorActionListener {
        /**
         * Called from a retry tap, after the image, tip and retry button have already been hidden.
         */
        void onReload();

        /**
         * Called from a close tap. This view does not change its own visibility then.
         */
        void onErrorClose();
    }

    /**
     * 设置回调接口
     */
    void setListener(ErrorActionListener listener) {
        // Passing null makes both buttons ignore taps again.
        this.listener = listener;
    }

}
