// Stand-in for the AutoLinkTextView library (not served by any registry): a TextView whose text parts matching
// the custom patterns become clickable links reported to an AutoLinkOnClickListener.
package com.auto.link.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends TextView {
    private final Set<AutoLinkMode> modes = new HashSet<>();
    private final Set<AutoLinkMode> boldModes = new HashSet<>();
    private String customRegex;
    private int customModeColor;
    private boolean underLine;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        modes.addAll(Arrays.asList(autoLinkModes));
    }

    public void setBoldAutoLinkModes(AutoLinkMode... autoLinkModes) {
        boldModes.addAll(Arrays.asList(autoLinkModes));
    }

    public void enableUnderLine() {
        underLine = true;
    }

    public void setCustomModeColor(int color) {
        customModeColor = color;
    }

    public void setCustomRegex(String regex) {
        customRegex = customRegex == null ? regex : customRegex + "|" + regex;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (modes == null || !modes.contains(AutoLinkMode.MODE_CUSTOM) || customRegex == null || text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Pattern.compile(customRegex).matcher(text);
        while (matcher.find()) {
            final String matched = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onAutoLinkTextClick(AutoLinkMode.MODE_CUSTOM, matched);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(customModeColor);
                    paint.setUnderlineText(underLine);
                    if (boldModes.contains(AutoLinkMode.MODE_CUSTOM)) {
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
