/*
 * Builds a title bar in code on a RelativeLayout: a back button at the left, a title in the middle
 * and a close button at the right, all centred vertically. Both buttons forward clicks to the one
 * ClickHeadListener; until one is set, clicks do nothing. Callers can change only the title text
 * and the back button's visibility.
 */
package com.tortatix.easdk_base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The SDK pages' title bar: a back button on the left, the title in the middle and a close button
 * on the right.
 */
public class SdkHeadTitleView extends RelativeLayout {
    private final Button backButton;
    private final TextView titleText;
    private ClickHeadListener listener;

    public SdkHeadTitleView(Context context) {
        this(context, null);
    }

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backButton = new Button(context);
        backButton.setText("<");
        // The listener is read at click time, so it can be set or replaced after the bar is built.
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickNavBack();
            }
        });
        addView(backButton, rule(ALIGN_PARENT_LEFT));

        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        // Centred on the bar itself, so the title's place does not depend on the buttons' widths.
        addView(titleText, rule(CENTER_IN_PARENT));

        // The close button is kept in no field; after construction its only link is the listener.
        Button closeButton = new Button(context);
        closeButton.setText("X");
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickNavClose();
            }
        });
        addView(closeButton, rule(ALIGN_PARENT_RIGHT));
    }

    /**
     * Wrap-content params with the given horizontal rule plus CENTER_VERTICAL; e.g.
     * rule(ALIGN_PARENT_RIGHT) pins the close button to the right edge at the bar's vertical
     * middle.
     */
    private static LayoutParams rule(int verb) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(verb);
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    /**
     * Takes a View visibility constant; hiding the back button leaves the title where it is, since
     * the title is placed against the bar, not the button.
     */
    public void setLeftVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        this.listener = listener;
    }

    public interface ClickHeadListener {
        void clickNavClose();

        void clickNavBack();
    }
}
