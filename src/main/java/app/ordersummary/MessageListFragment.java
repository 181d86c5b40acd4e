package app.ordersummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import javax.inject.Inject;

import app.main2.MessageRowAdapter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import listeners.ItemClickAdapter;
import no.ralmelin.android.database.PushMessage;
import no.welvador.android.R;
import persistence.PushMessageDao;

/**
 * MessageActivity's list of the stored push messages that have not expired, newest
 * first, read and unread styled apart (MessageRowAdapter). They are read each time the list is
 * shown, so a message opened meanwhile shows as read; a tapped one goes to the host on the bus.
 */
public final class MessageListFragment extends ui.BaseFragment {
    @Inject public PushMessageDao messageDao;
    public final MessageRowAdapter adapter = new MessageRowAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.mlf_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickAdapter() {
            @Override
            public void onItemClicked(Object item) {
                // The adapter is filled only from messageDao.getMessages, so every row item is a
                // PushMessage and the cast holds. The host receives it on the bus.
                bus.post((PushMessage) item);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The database is not read on the main thread.
        disposables.add(Single.fromCallable(() -> messageDao.getMessages(System.currentTimeMillis()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    // The list is replaced, not appended to. onStart runs on every return to the
                    // list, so appending would repeat each message.
                    adapter.items.clear();
                    adapter.items.addAll(messages);
                    // The new messages, with their read state, appear only after this call.
                    adapter.notifyDataSetChanged();
                }));
    }
}
