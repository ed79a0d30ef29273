// Stand-in for android-form-edittext's FormEditText (no registry serves it): an EditText whose
// testValidity() refuses an empty field, as the library does by default, and shows the error.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormEditText extends EditText {

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean testValidity() {
        if (getText() == null || getText().toString().trim().isEmpty()) {
            setError("Field cannot be empty");
            return false;
        }
        setError(null);
        return true;
    }
}
