/*
 * Stand-in for com.zhy percent-support-extends' PercentRelativeLayout (served by no registry): a plain
 * RelativeLayout; the layouts here give sizes without percent attributes.
 */
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
