/*
 * Points the code receiver at the profile manager, then registers it for the SMS Retriever
 * broadcast, accepting only senders that hold the retriever's send permission.
 */
package verification;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/** Once the SMS Retriever has started, registers the code receiver for the SMS it reads. */
public final class ReceiverRegistration implements Runnable {

    public final ProfileManager manager;
    public final CodeReceiver receiver;

    public ReceiverRegistration(ProfileManager manager, CodeReceiver receiver) {
        this.manager = manager;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Set before registering, so a broadcast that arrives at once passes the receiver's null
        // check. ReceiverCleanup treats it as the registered flag.
        receiver.manager = manager;
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From Android 13, a receiver must declare whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            manager.context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
    }
}
