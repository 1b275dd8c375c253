// Stand-in for Google Mobile Ads' InitializationStatus: reports no adapters.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
