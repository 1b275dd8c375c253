/*
 * Shows a yes/no alert with a caller-supplied title and message and reports only a Yes tap through
 * a ConfirmListener; the listener must be set before the user presses Yes, since the positive
 * handler calls it without checking.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calverel.almkhzons.R;

public class ConfirmDialog {
    private final Context context;
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmListener getListener() {
        return listener;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void showConfirm(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(context.getText(R.string.st_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No just cancels the dialog; the listener is not told.
                        dialog.cancel();
                    }
                })
                .setPositiveButton(context.getText(R.string.st_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before the dialog is dismissed, so its work starts
                        // while the dialog is still on screen.
                        getListener().onConfirm();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
