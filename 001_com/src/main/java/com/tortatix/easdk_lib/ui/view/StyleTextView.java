/*
 * A text view that turns the first occurrence of a link phrase inside a longer text into a
 * tappable, coloured and optionally underlined span. The chained setters only store values; build
 * then creates the styled text and enables link clicks, so it must be called after them. The link
 * colour falls back to a colour resource when none was given.
 */
package com.tortatix.easdk_lib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.ResUtils;

/**
 * <p>
 * 可以设置对某些文字进行修改的TextView，设置可点击Span的工具类
 * </p>
 */

public class StyleTextView extends AppCompatTextView {
    private String firstLinkText;
    private String secondLinkText;
    private String fullText;
    private OnSpanClickListener firstClickListener;
    private OnSpanClickListener secondClickListener;
    /**
     * -1 marks an unset colour; the first applySpan replaces it with the resource colour and keeps
     * it for later builds.
     */
    private int linkColor = -1;
    private boolean underline;

    public StyleTextView(Context context) {
        super(context);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applySpan(SpannableStringBuilder textBuilder, String fullText, String clickText, final OnSpanClickListener listener) {
        // Empty text, or a phrase not found in the full text, leaves the builder unchanged.
        if (TextUtils.isEmpty(fullText) || TextUtils.isEmpty(clickText)) {
            return;
        }
        // Only the first occurrence is linked: for the full text "Terms and Terms" and the link
        // "Terms", index is 0 and the spans cover 0 to 5.
        int index = fullText.indexOf(clickText);
        if (index == -1) {
            return;
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onSpanClick(widget);
                }
            }
        };
        // The clickable, underline and colour spans all share the same range.
        textBuilder.setSpan(clickableSpan, index, index + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (underline) {
            textBuilder.setSpan(new UnderlineSpan(), index, index + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (linkColor == -1) {
            linkColor = ResUtils.getColor(getContext(), ResourceHelper.getColor(getContext(),"ea_lib_login_text_color"));
        }
        textBuilder.setSpan(new ForegroundColorSpan(linkColor), index, index + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public StyleTextView setLinkColor(int color) {
        linkColor = color;
        return this;
    }

    public StyleTextView setFullText(String fullText) {
        this.fullText = fullText;
        return this;
    }

    public StyleTextView setFirstLinkText(String firstLinkText) {
        this.firstLinkText = firstLinkText;
        return this;
    }

    public StyleTextView setFirstClickListener(OnSpanClickListener firstClickListener) {
        this.firstClickListener = firstClickListener;
        return this;
    }

    public StyleTextView setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public void build() {
        // Without full text or a first link phrase build does nothing, leaving any earlier text in
        // place.
        if (TextUtils.isEmpty(fullText) || TextUtils.isEmpty(firstLinkText)) {
            return;
        }
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();
        textBuilder.append(fullText);
        applySpan(textBuilder, fullText, firstLinkText, firstClickListener);
        applySpan(textBuilder, fullText, secondLinkText, secondClickListener);
        // A transparent highlight avoids a coloured block over the link when it is tapped, and
        // LinkMovementMethod is what delivers taps to the clickable spans.
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(textBuilder);
    }

    public interface OnSpanClickListener {
        void onSpanClick(View view);
    }
}
