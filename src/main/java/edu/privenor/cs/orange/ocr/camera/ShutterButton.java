/*
 * An image view that serves as the capture button, with a listener interface for its owner that
 * declares no methods.
 */
package edu.privenor.cs.orange.ocr.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The camera button of the scan screen.
 */
public class ShutterButton extends ImageView {

    /** Implemented by the screen that owns the button. */
    public interface OnShutterButtonListener {
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
