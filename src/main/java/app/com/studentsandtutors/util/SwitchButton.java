/*
 * Adapts SwitchCompat's listener so callers receive the SwitchButton itself rather than a
 * CompoundButton.
 */
package app.com.studentsandtutors.util;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch whose listener is told which SwitchButton changed.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call wraps the listener in a new CompoundButton listener, replacing any earlier one. A
     * non-null listener is expected, because the wrapper calls it without a check.
     */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(SwitchButton.this, isChecked);
            }
        });
    }
}
