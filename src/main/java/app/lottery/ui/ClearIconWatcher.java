/*
 * Text watcher that shows the clear icon of a ClearableEditText after each text change, but only
 * while the field has focus. Only onTextChanged does any work. Because the host is cast to
 * ClearableEditText, the host passed in must be one.
 */
package app.lottery.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.qualara.ui.ClearableEditText;

public class ClearIconWatcher implements TextWatcher 
{
    public final EditText editText;
    public final ClearIconHost host;
    /**
     * Marker interface with no methods; ClearableEditText implements it so it can be passed as the
     * host.
     */
    public interface ClearIconHost {
    }
    public ClearIconWatcher(EditText editText, ClearIconHost ci) {
        this.editText=editText;
        this.host = ci;
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
       ClearableEditText text = (ClearableEditText)host;
       // Only show the clear icon while the field has focus
       if (text.isFocused())
          text.setClearIconVisible(ClearableEditText.hasText(s.toString()));
    }

}
