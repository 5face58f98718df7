/*
 * One shared instance styles parts of a TextView's text as coloured, clickable links.
 */
package com.lorsadex.mobile.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class SpanUtil {
    private static final SpanUtil instance = new SpanUtil();

    public static SpanUtil getInstance() {
        return instance;
    }

    public interface OnViewClick {
        void onItemOnclick(View view, int pos);
    }

    /**
     * Colours each word in the text and makes it clickable; a click passes the word's index.
     */
    public void setOnClickAndColor(String text, final int color, TextView textView, final OnViewClick onViewClick,
                                   String... words) {
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < words.length; i++) {
            // Only the first occurrence of each word is marked. A word that is not found is
            // skipped but keeps its index: with words "A" and "B" where "A" is absent, a click on
            // "B" reports 1.
            int start = text.indexOf(words[i]);
            if (start < 0) {
                continue;
            }
            // Copied into a final local so that each span reports its own index.
            final int pos = i;
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onViewClick.onItemOnclick(widget, pos);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    // Uses the given colour and drops the default link underline.
                    ds.setUnderlineText(false);
                }
            }, start, start + words[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it, clicks do
        // nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
