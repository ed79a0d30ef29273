// Stand-in for android-form-edittext's FormEditText (no registry serves it): an EditText whose
// testValidity() refuses an empty field, as the library does by default (unless the layout sets
// emptyAllowed="true"), and shows the error.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormEditText extends EditText {

    public FormEditText(Context context) {
        super(context);
    }

    /** The layout's emptyAllowed: an empty field passes. */
    private boolean emptyAllowed;

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("emptyAllowed".equals(attrs.getAttributeName(i))) {
                emptyAllowed = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    public boolean testValidity() {
        boolean empty = getText() == null || getText().toString().trim().isEmpty();
        if (empty && emptyAllowed) {
            setError(null);
            return true;
        }
        if (empty) {
            setError("Field cannot be empty");
            return false;
        }
        setError(null);
        return true;
    }
}
