// Stand-in for Google Play services SafetyNet (com.google.android.gms.safetynet.SafetyNet), not rebuilt.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
