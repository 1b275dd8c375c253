package app.ui;

/**
 * Carries the export mode to ResultRunnable. The result is posted to the UI thread because it
 * shows a toast or starts an activity.
 */
class FileTaskThread extends Thread {
    final SettingFragment fragment;
    final int mode;

    FileTaskThread(SettingFragment fragment2, int i){
        this.fragment = fragment2;
        this.mode = i;
    }

    @Override
    public void run() {
        try {

            // Any exception is only printed, so a failure here gives the user no feedback.
            fragment.activity.runOnUiThread(new ResultRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
