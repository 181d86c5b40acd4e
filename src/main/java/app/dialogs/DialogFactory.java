package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/** Own piece: the base of the app's choice-dialog listeners; it holds the dialog's context weakly. */
public final class DialogFactory {

    private DialogFactory() {
    }

    public abstract static class ChoiceListener implements DialogInterface.OnClickListener {

        public final WeakReference<Context> contextRef;

        public ChoiceListener(Context context) {
            this.contextRef = new WeakReference<>(context);
        }
    }
}
