/*
 * EditText that shows a clear icon at its right end while it has focus and text, and empties the
 * field when the icon is tapped. It installs itself as its own touch and focus listener and adds a
 * ClearIconWatcher for text changes. The public listener setters are overridden to store the
 * caller's listener, which is called after the field's own handling.
 */
package com.qualara.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.lottery.ui.ClearIconWatcher;

public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener, ClearIconWatcher.ClearIconHost {

    public interface OnClearListener {
        void onClear();
    }

    public Drawable clearIcon;
    public OnClearListener clearListener;
    public OnFocusChangeListener focusListener;
    public OnTouchListener touchListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right-hand compound drawable; an icon set in the layout is used,
        // otherwise a platform drawable.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null){
            clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);
        }
        // Bounds must be set here because setCompoundDrawables uses the drawable's bounds as given
        // instead of its intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // The super setters are used so the overriding setters below do not store this object as
        // the outside listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new ClearIconWatcher(this, this));
     }

     public static boolean hasText(CharSequence s){
        return !(s == null || s.length() == 0);
     }

     @Override
     public void onFocusChange(View view, boolean hasFocus) {
         final ClearableEditText et = ClearableEditText.this;
         et.setClearIconVisible(hasFocus ? hasText(et.getText()) : false);
         if (focusListener != null)
            focusListener.onFocusChange(view, hasFocus);
     }
     @Override
     public boolean onTouch(View view, MotionEvent event) {
         final Drawable[] ds = getCompoundDrawables();
         final Drawable x = ds[2];
         // The icon is visible when the right drawable is non-null. The hit area is the icon's
         // width inside the right padding. Touches there are consumed for every action, but only
         // ACTION_UP clears the text, and the caller's touch listener never sees them.
         if (x != null && event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()){
             if(event.getAction() == MotionEvent.ACTION_UP){
                 setText("");
                 if (clearListener != null)
                     clearListener.onClear();
             }
            return true;
         }
         if (touchListener != null){
             return touchListener.onTouch(view, event);
        }
        return false;
     }
    public void setClearIconVisible(boolean b) {
         final Drawable x = b ? clearIcon : null; 
         // Keeps the left, top and bottom drawables and swaps only the right one.
         setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }
     public void setListener(OnClearListener listener) {
        this.clearListener = listener;
     }
     @Override
     public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusListener = f;
     }
     @Override
     public void setOnTouchListener(OnTouchListener t) {
        touchListener = t;
     }
}
