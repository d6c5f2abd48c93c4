// Stand-in for the AutoLinkTextView library's AutoLinkMode (not served by any registry).
package com.auto.link.textview;

public enum AutoLinkMode {
    MODE_CUSTOM
}
