/*
 * Shows the amount as a title, preceded by the subject's name when it has one, above a masked
 * numeric field. The outcome goes back through ConfirmCallback. newInstance stores the amount and
 * subject, and setConfirmCallback has to be called before a button is tapped because both buttons
 * call the callback directly. OK passes true with the typed text, and cancel passes false with an
 * empty string.
 */
package cn.valririo.www.valririo_pos_android_new.activity.debt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.vo.PersonDebtSubject;

/** Confirms putting the amount on the person's credit; the person types their password. */
public class PopDebtPayConfirmation extends BaseDialogFragment {

    public interface ConfirmCallback {
        void onConfirm(boolean confirmed, String psw);
    }

    private String amount;
    private PersonDebtSubject subject;
    private ConfirmCallback confirmCallback;

    public static PopDebtPayConfirmation newInstance(String amount, PersonDebtSubject subject) {
        PopDebtPayConfirmation dialog = new PopDebtPayConfirmation();
        dialog.amount = amount;
        dialog.subject = subject;
        return dialog;
    }

    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText pswEt = new EditText(requireContext());
        pswEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return new AlertDialog.Builder(requireContext())
                .setTitle((subject == null || subject.getName() == null ? "" : subject.getName() + "  ") + amount)
                .setView(pswEt)
                .setPositiveButton(android.R.string.ok, (d, which) -> confirmCallback.onConfirm(true, pswEt.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> confirmCallback.onConfirm(false, ""))
                .create();
    }
}
