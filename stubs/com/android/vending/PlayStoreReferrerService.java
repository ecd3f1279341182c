// Stand-in for the Play Store's install referrer service (a host program): it answers the install
// referrer client with the referrer that it was given.
package com.android.vending;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public PlayStoreReferrerService(String referrer) {
        this.referrer = referrer;
    }

    /** The library's obfuscated name for getInstallReferrer(Bundle). */
    @Override
    public Bundle c(Bundle request) {
        // Only install_referrer is set, unlike the Play Store, which adds timestamps.
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        return details;
    }
}
