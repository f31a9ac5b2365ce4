package com.dalvifen.dictbox.service;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The floating translator window of TranslatorServiceFloating: a dialog that reports the touches
 * that no view in it takes, such as those outside it, to its listener.
 */
public class TranslatorDialog extends Dialog {
    public interface OnTouchOutsideListener {
        void onDialogTouch(MotionEvent event);
    }

    OnTouchOutsideListener touchListener;

    public TranslatorDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null)
            touchListener.onDialogTouch(event);
        return super.onTouchEvent(event);
    }
}
