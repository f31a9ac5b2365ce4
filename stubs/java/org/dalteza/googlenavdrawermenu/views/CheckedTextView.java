/*
 * The drawer library (not served): the label of a drawer row; CheckableRelativeLayout checks it
 * with the row.
 */
package org.dalteza.googlenavdrawermenu.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckedTextView extends android.widget.CheckedTextView {
    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
