/*
 * Single-line text view that scrolls its text as a marquee without needing real focus.
 */
package com.xm.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class XMAutoMarqueeTextView extends TextView {

    public XMAutoMarqueeTextView(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public XMAutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XMAutoMarqueeTextView(Context context) {
        super(context);
        initView();
    }

    @ViewDebug.ExportedProperty(category = "focus")
    @Override
    public boolean isFocused() {
        // Always reporting focus lets TextView run the marquee, which it only starts for focused
        // or selected views.
        return true;
    }

    private void initView() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine();
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A limit of -1 repeats the marquee indefinitely; single-line mode is set because marquee
        // ellipsizing applies only to single-line text.
        setMarqueeRepeatLimit(-1);
    }

}
