package o0;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import ime.compat.ForwardingCallback;

public final class e_2 extends InputConnectionWrapper {
    public final g_2 a;

    public e_2(InputConnection connection, ForwardingCallback callback) {
        super(connection, false);
        a = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        // Below API 25, or with no info given, the callback receives null.
        h_2 inputContentInfoCompat = inputContentInfo == null || Build.VERSION.SDK_INT < 25 ? null : new h_2(new h_2.a_2(inputContentInfo));
        // When the callback returns false, the call falls through to the wrapped connection.
        return ((ForwardingCallback) a).e(inputContentInfoCompat, flags, bundle) || super.commitContent(inputContentInfo, flags, bundle);
    }
}
