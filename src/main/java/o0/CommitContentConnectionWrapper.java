/*
 * Wraps an input connection so that each commitContent call is first offered to a listener, as an
 * InputContentInfoCompat. Only when the listener returns false does the call reach the wrapped
 * connection.
 */
package o0;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class CommitContentConnectionWrapper extends InputConnectionWrapper {
    public final InputConnectionCompat.OnCommitContentListener listener;

    public CommitContentConnectionWrapper(InputConnection connection, InputConnectionCompat.OnCommitContentListener callback) {
        // Passing false makes the wrapper non-mutable, so its target cannot be replaced later.
        super(connection, false);
        listener = callback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        InputContentInfoCompat inputContentInfoCompat = InputContentInfoCompat.wrap(inputContentInfo);
        // Short-circuit: when the listener returns true, the wrapped connection is never called.
        return listener.onCommitContent(inputContentInfoCompat, flags, bundle) || super.commitContent(inputContentInfo, flags, bundle);
    }
}
