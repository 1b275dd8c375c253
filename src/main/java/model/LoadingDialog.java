/*
 * Shows a modal dialog with a message over a given Activity. The dialog has no title, uses the
 * loading layout and cannot be cancelled. show replaces any dialog from an earlier call, and hide
 * dismisses the current one. Calling hide before any show does nothing.
 */
package model;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.calverel.almkhzons.R;

public class LoadingDialog {
    private Activity activity;

    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void hide() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Each call builds a new dialog, after dismissing one still shown from an earlier call.
     */
    public void show(String msg) {
        hide();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The user cannot dismiss it with Back, so it stays up until hide or another show is
        // called.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
        dialog.show();
    }
}
