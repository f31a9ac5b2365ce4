package org.dalteza.googlenavdrawermenu.views;

import android.content.Context;
import android.util.AttributeSet;

/** The label of a drawer row; CheckableRelativeLayout checks it with the row. */
public class CheckedTextView extends android.widget.CheckedTextView {
    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
