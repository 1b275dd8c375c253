/*
 * Collects a CSV export target in two steps. show() builds the dialog and wires both buttons to
 * onClick. onClick checks the name, makes sure the export folder exists and reports the choice to
 * the callback, after which the caller writes its rows with writeCsv. setCallback has to be called
 * before any button press, because onClick calls the callback directly.
 */
package com.calverel.almkhzons.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.calverel.almkhzons.R;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * A dialog helper (built with new, like ImportExport): asks for the file name and whether to
 * export the rows shown (21) or all rows (22), then hands the callback the .csv file's path.
 */
public class ExportActivity implements View.OnClickListener {
    public static final int EXPORT_SHOWN = 21;
    public static final int EXPORT_ALL = 22;
    private final Activity activity;
    /**
     * Set through setCallback and called directly from onClick.
     */
    private ExportCallback callback;
    /**
     * dialog and nameEdit exist only after show(), and onClick depends on both.
     */
    private Dialog dialog;
    private EditText nameEdit;

    public ExportActivity(Activity activity) {
        this.activity = activity;
    }

    public interface ExportCallback {
        void onChosen(int action, String path);
    }

    public void setCallback(ExportCallback callback) {
        this.callback = callback;
    }

    public void show() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.export_dialog);
        nameEdit = dialog.findViewById(R.id.et_file_name);
        Button shown = dialog.findViewById(R.id.btn_export_shown);
        Button all = dialog.findViewById(R.id.btn_export_all);
        shown.setOnClickListener(this);
        all.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The name is trimmed, so a name made only of spaces counts as empty and keeps the dialog
        // open with an error.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError(activity.getString(R.string.st_required_field));
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory() + "/Almakhzons/Export");
        // mkdirs returns false when the folder already exists, and its result is not checked.
        folder.mkdirs();
        dialog.dismiss();
        // Any button other than export-all counts as export-shown. The .csv suffix is added unless
        // present, so "stock" becomes stock.csv and "stock.csv" is left as it is.
        callback.onChosen(v.getId() == R.id.btn_export_all ? EXPORT_ALL : EXPORT_SHOWN,
                new File(folder, name.endsWith(".csv") ? name : name + ".csv").getPath());
    }

    /** Writes the header and the rows to path; gives the message to show, or null on failure. */
    public static String writeCsv(Activity activity, String path, String[] header, List<String[]> rows) {
        // try-with-resources closes the writer, which flushes the file, before the success message
        // is built. A failure while writing or closing returns null.
        try (CSVWriter writer = new CSVWriter(new FileWriter(path))) {
            writer.writeNext(header);
            writer.writeAll(rows);
        } catch (IOException e) {
            return null;
        }
        return activity.getString(R.string.st_exported_to, path);
    }
}
