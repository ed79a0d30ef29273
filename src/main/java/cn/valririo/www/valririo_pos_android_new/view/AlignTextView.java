package cn.valririo.www.valririo_pos_android_new.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The line editor's quantity box: a text view that takes its text from the editor's own keypad. */
public class AlignTextView extends AppCompatTextView {

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
