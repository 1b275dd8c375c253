/*
 * Runs on the UI thread after FileTaskThread's load. It turns each loaded summary into a CSV row
 * and writes the rows, under the stock headers, to the fragment's backupPath. Then it either shows
 * a toast or opens a share chooser for that file, as the thread's mode says.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calverel.almkhzons.Activity.ExportActivity;

import java.io.File;
import java.util.ArrayList;

import app.core.TextFormatter;
import model.PlaceSummary;

class ResultRunnable implements Runnable {
    final FileTaskThread thread;

    ResultRunnable(FileTaskThread fileTaskThread){
        this.thread = fileTaskThread;
    }

    @Override
    public void run() {
        // loadSummaries posts its rows to this thread before FileTaskThread posts this runnable.
        ArrayList<String[]> rows = new ArrayList<>();
        for (PlaceSummary summary : thread.summaryViewModel.getSummaries().getValue()) {
            // The column order here must stay aligned with TextFormatter.stockHeaders, since
            // writeCsv receives the headers and the rows separately.
            rows.add(new String[]{String.valueOf(summary.getId()), summary.getName(), summary.getCategoryName(),
                    String.valueOf(summary.getStockIn()), String.valueOf(summary.getStockOut()),
                    String.valueOf(summary.getBalance()), summary.getUnit()});
        }
        ExportActivity.writeCsv(thread.fragment.activity, thread.fragment.backupPath, TextFormatter.stockHeaders, rows);

        // Modes 1 and 2 are SettingFragment's modeStorage and modeCache; any other value writes
        // the file with no further notice.
        if (thread.mode == 1){
            Toast.makeText(thread.fragment.activity, "يتم إنشاء ملف CSV في مجلد التصدير", Toast.LENGTH_SHORT).show();
        } else if (thread.mode == 2) {
            // Share the exported file from the cache directory through a chooser
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "إنشاء مخزون");
            // The authority must match the app's declared FileProvider, and getUriForFile rejects
            // a file outside its configured paths with IllegalArgumentException.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    thread.fragment.activity, thread.fragment.activity.getPackageName() + ".my.package.name.provider", new File(
                            thread.fragment.backupPath)));
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            thread.fragment.startActivity(Intent.createChooser(emailIntent, "حدد التطبيق."));
        }

    }
}
