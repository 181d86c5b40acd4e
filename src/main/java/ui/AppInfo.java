package ui;

import android.content.Context;

import no.welvador.android.R;

/** What the app tells its users about itself; here, how to reach customer support. */
public final class AppInfo {

    public final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public String getContactDetails() {
        // Read from resources, so the text follows the device's language.
        return context.getString(R.string.support_contact);
    }
}
