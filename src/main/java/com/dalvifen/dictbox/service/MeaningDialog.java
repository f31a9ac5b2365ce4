package com.dalvifen.dictbox.service;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The floating quick-search window of ServiceFloating: a dialog that hands each touch to its
 * listener first, which moves the window by its header.
 */
public class MeaningDialog extends Dialog {
    public interface DialogTouchListener {
        void onDialogTouch(MotionEvent event);
    }

    DialogTouchListener touchListener;

    public MeaningDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDialogTouchListener(DialogTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null)
            touchListener.onDialogTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
