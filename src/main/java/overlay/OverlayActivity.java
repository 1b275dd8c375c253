package overlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.internal.ads.d10;
import com.google.android.gms.internal.ads.lg0;
import com.google.android.gms.internal.ads.ow;
import com.google.android.gms.internal.ads.v00;
import com.google.android.gms.internal.ads.vh1;
import com.google.android.gms.internal.ads.wu;

import overlay.a_2;

/**
 * Overlay delegate that forwards the hosting activity's lifecycle to the ad overlay listener.
 */
public final class OverlayActivity extends lg0 {

    /**
     * Saved under the hasResumed key by S and read back in h4, so a recreated activity that had
     * already resumed finishes itself.
     */
    private final AdOverlayInfoParcel overlayInfo;
    private final Activity activity;
    private boolean resumed = false;

    /**
     * Whether or not the result listener has been contacted
     */
    private boolean closeNotified = false;

    public OverlayActivity(Activity activity, AdOverlayInfoParcel overlayInfo) {
        this.overlayInfo = overlayInfo;
        this.activity = activity;
    }

    /**
     * The synchronized check and flag send p.E(4) at most once, whichever of k, m or q first sees
     * the activity finishing. The flag is set even when p is null.
     */
    private synchronized void notifyClosed() {
        if (closeNotified) {
            return;
        }
        if (overlayInfo.p != null) {
            overlayInfo.p.E(4);
        }
        closeNotified = true;
    }


    @Override
    public final boolean I() {
        return false;
    }

    @Override
    public final void N2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void S(Bundle outState) {
        // This key must match the one h4 reads.
        outState.putBoolean("com.google.android.gms.ads.internal.overlay.hasResumed", resumed);
    }

    @Override
    public final void f0(r3.a_2 v) {

    }

    @Override
    public final void g() {

    }

    @Override
    public final void h4(Bundle bundle) {
        v00<Boolean> flag = d10.y6;
        // Window features must be requested before any content view is set, so this comes first.
        if (ow.c().b(flag).booleanValue()) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        boolean fromOnCreate = false;

        // A saved bundle with hasResumed true means the overlay was already shown once, so it is
        // not opened again.
        if (bundle != null &&
                bundle.getBoolean("com.google.android.gms.ads.internal.overlay.hasResumed",
                        false)) {
            fromOnCreate = true;
        }

        if (overlayInfo == null || fromOnCreate) {
            activity.finish();
            return;
        }

        // The open callbacks run only on first creation, not when restoring from a saved bundle.
        if (bundle == null) {
            if (overlayInfo.o != null) {
                overlayInfo.o.u0();
            }

            if (overlayInfo.L != null) {
                overlayInfo.L.u();
            }

            // A missing extra counts as true.
            if (activity.getIntent() != null && activity.getIntent()
                    .getBooleanExtra("shouldCallOnOverlayOpened", true)) {
                if (overlayInfo.p != null) {
                    overlayInfo.p.a();
                }
            }

        }

        u2.t_2.j();

        // If a_2.b returns false, the activity closes immediately.
        if (!a_2.b(
                activity, overlayInfo.n, overlayInfo.v, overlayInfo.n.v)) {
            activity.finish();
        }

    }

    @Override
    public final void k() {
        if (activity.isFinishing()) {
            notifyClosed();
        }
    }

    @Override
    public final void l() {
        // A second resume finishes the activity instead of calling p.Q4 again.
        if (resumed) {
            activity.finish();
            return;
        }

        resumed = true;

        if (overlayInfo.p != null) {
            overlayInfo.p.Q4();
        }
    }

    @Override
    public final void m() {
        // p.z0 runs on every call. Closing is signalled only once the activity is finishing.
        if (overlayInfo.p != null) {
            overlayInfo.p.z0();
        }

        if (activity.isFinishing()) {
            notifyClosed();
        }
    }

    @Override
    public final void n() {

    }

    @Override
    public final void q() {
        if (activity.isFinishing()) {
            notifyClosed();
        }
    }

    @Override
    public final void r() {
        if (overlayInfo.p != null) {
            overlayInfo.p.c();
        }
    }

    @Override
    public final void t() {

    }

    @Override
    public final void x() {

    }
}
