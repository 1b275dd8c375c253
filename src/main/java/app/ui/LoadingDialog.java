/*
 * Shows one blocking, untitled dialog with a message and dismisses it on hide; the Dialog
 * reference is kept so a later show or hide can reach the one on screen.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.calverel.almkhzons.R;

public class LoadingDialog {
    private Dialog dialog;
    private final Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void hide(){
        if (dialog != null) dialog.dismiss();
    }

    public void show(String message) {
        // A dialog still shown from an earlier call is dismissed before it is replaced.
        hide();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it up until hide is called.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.service_loading);
        TextView messageText=dialog.findViewById(R.id.tv_msg);
        messageText.setText(message);
        dialog.show();
    }
}
