/*
 * Shows a sort-order dialog over the given activity, with the saved product sort already checked.
 * Save converts the checked radio button to a sort code with SortOrder.toSortCode, stores that
 * code in PreferencesStore and then calls the listener; cancel only closes the dialog. Callers
 * create it with new, call showDialog, and must set the listener before save can be pressed.
 */
package com.calverel.almkhzons.Product;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calverel.almkhzons.R;

import app.core.PreferencesStore;
import app.ui.SortOrder;

public class SourtProduct extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;
    private SortListener listener;
    private RadioGroup radioGroup;
    private final PreferencesStore sortPreferences;

    public String TAG = "SourtProduct";
    public SortListener getListener() {
        return listener;
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }
    /**
     * onSortSelected receives the checked radio button id, not the stored sort code.
     */
    public interface SortListener {
        void onSortSelected(int id);
    }
    public SourtProduct(Activity activity) {
        this.sortPreferences = new PreferencesStore(activity);
        this.activity = activity;
    }


    public void showDialog(){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through the cancel or save button.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sourt_product);

        radioGroup = dialog.findViewById(R.id.radio_group);

        int sortCode = sortPreferences.getProductSort();
        // SortOrder.toRadioId maps the saved sort code to the radio button to check.
        RadioButton radioButton = dialog.findViewById(SortOrder.toRadioId(sortCode));
        radioButton.setChecked(true);

        final TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        final TextView saveButton = dialog.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        dialog.show();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                if (dialog == null)
                    return;
                else
                    dialog.cancel();
            }
            break;
            case R.id.btn_save: {
                // The preference is written before the listener runs, so a listener that reloads
                // the list reads the new sort.
                sortPreferences.setProductSort(SortOrder.toSortCode(radioGroup.getCheckedRadioButtonId()));
                // getListener must return a non-null listener by the time save is clicked.
                getListener().onSortSelected(radioGroup.getCheckedRadioButtonId());

                if (dialog == null)
                    return;
                else
                    dialog.cancel();
            }
            break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
