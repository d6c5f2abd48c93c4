// Stand-in for the AutoLinkTextView library's click listener (not served by any registry).
package com.auto.link.textview;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
