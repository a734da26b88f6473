/*
 * Pieces are stored in append order and stay stored, so a later parse re-renders every piece,
 * including new ones. parse appends each piece to one builder, notes where it starts and ends, and
 * lays a size span, a colour span and, when a listener was given, a click span over that range.
 * Only when at least one piece is clickable does it switch the TextView to link movement.
 */
package com.ixmerex.yijiashuo.customtext;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one TextView text from pieces that each have their own size (px), colour and optional
 * click listener. append() the pieces in order, then parse() them into the TextView.
 */
public class TextParser {
    /**
     * Never cleared, so each parse call renders everything appended since construction.
     */
    private List<TextBean> textList = new ArrayList<TextBean>();

    public void append(String text, int size, int color, View.OnClickListener onClickListener) {
        TextBean bean = new TextBean();
        bean.text = text;
        bean.size = size;
        bean.color = color;
        bean.onClickListener = onClickListener;
        textList.add(bean);
    }

    public void parse(TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean clickable = false;
        for (final TextBean bean : textList) {
            // Offsets follow from the builder's length: with pieces "ab" then "cde", the second
            // covers 2 to 5.
            int start = builder.length();
            builder.append(bean.text);
            int end = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at a piece's edges from taking on that
            // piece's size.
            builder.setSpan(new AbsoluteSizeSpan(bean.size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(bean.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bean.onClickListener != null) {
                clickable = true;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // bean is final in the loop so each span calls its own piece's listener.
                        bean.onClickListener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keep the piece's own colour, without the link colour and underline.
                        ds.setColor(bean.color);
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        if (clickable) {
            // Without LinkMovementMethod, taps never reach a ClickableSpan; it is set only when
            // some piece needs it.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
