/*
 * Shows the push message passed as MESSAGE_ARG: its date through the DAO's shared formatter, and
 * its content.
 */
package app.ordersummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import no.ralmelin.android.database.PushMessage;
import no.ralmelin.android.support.bundle.Fragment;
import no.welvador.android.R;
import persistence.PushMessageDao;
import sync.ArgKey;

/** One push message (argument MESSAGE_ARG), with the date it came, opened from MessageActivity. */
public final class MessageDetailsFragment extends Fragment {
    /**
     * Key for the PushMessage argument that onCreateView reads with requireArgument.
     */
    public static final ArgKey MESSAGE_ARG = new ArgKey("ARG_MESSAGE", 2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_details, container, false);
        // requireArgument is called without a fallback, so the fragment expects this argument to
        // be present.
        PushMessage message = requireArgument(MESSAGE_ARG);
        ((TextView) view.findViewById(R.id.mdf_date)).setText(PushMessageDao.dateFormatter.print(message.date));
        ((TextView) view.findViewById(R.id.mdf_content)).setText(message.content);
        return view;
    }
}
