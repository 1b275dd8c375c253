/*
 * Runs the summary load off the main thread with its own SummaryViewModel, then posts a
 * ResultRunnable to the activity's UI thread; any exception is printed and nothing is posted.
 */
package app.ui;

import model.SummaryViewModel;

class FileTaskThread extends Thread {
    final SettingFragment fragment;
    final int mode;
    final SummaryViewModel summaryViewModel = new SummaryViewModel();

    FileTaskThread(SettingFragment fragment, int mode){
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            summaryViewModel.loadSummaries(fragment.activity, 10);
            fragment.activity.runOnUiThread(new ResultRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
