package vipps;

import android.net.Uri;

/** The deep link that opens the Vipps app on a reserved payment. */
public final class VippsIntent {

    /**
     * Final, so each deep link needs its own instance.
     */
    public final Uri uri;

    public VippsIntent(Uri uri) {
        this.uri = uri;
    }
}
