package verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever read for the app and hands the verification
 * code in it (its first run of four to eight digits) to the profile manager.
 */
public final class CodeReceiver extends BroadcastReceiver {

    /**
     * Unanchored, so the first run wins, e.g. "Code 123456 expires" gives "123456"; a longer run
     * yields its first eight digits.
     */
    public static final Pattern CODE = Pattern.compile("\\d{4,8}");

    /** Set when the receiver is registered. */
    public ProfileManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Other broadcasts, missing extras and a receiver that is unregistered or cleaned up are
        // ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null || manager == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A timeout or other failure status, or an absent message, leaves the code unclaimed.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS || message == null) {
            return;
        }
        Matcher code = CODE.matcher(message);
        if (code.find()) {
            manager.claim(code.group());
        }
    }
}
