/*
 * Takes Firebase callbacks for this app: each data push with a "message" becomes a stored inbox
 * row and a notification, and each new token is saved and registered for the FARA push type.
 * onCreate fills the three injected fields before super.onCreate, so they are set by the time the
 * framework delivers a token or a message. The row id that the DAO returns on insert then serves
 * as the notification id and the PendingIntent request code.
 */
package no.ralmelin.android.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import javax.inject.Inject;

import app.push.PushMessage.FaraPushMessage;
import app.push.PushMessageType;
import app.push.TopicSubscriber;
import dagger.android.AndroidInjection;
import flags.PendingFlags;
import no.ralmelin.android.activity.MessageActivity;
import no.ralmelin.android.database.PushMessage;
import no.welvador.android.R;
import persistence.PushMessageDao;
import prefs.DatasetPreferences;

/**
 * The app's Firebase messaging service. A push (data "message", and "expiry" in epoch
 * millis, none for a message that does not expire) is stored unread with the time it came, and
 * shown as a notification that opens it in Messages. A new token is kept and registered with the
 * sales server.
 */
public final class FaraMessagingService extends FirebaseMessagingService {
    static final String CHANNEL = "fara_notifications_messages";

    @Inject public PushMessageDao messageDao;
    @Inject public TopicSubscriber topicSubscriber;
    @Inject public DatasetPreferences settings;

    @Override
    public void onCreate() {
        // Injection comes first, so the DAO, subscriber and settings are ready before the base
        // service starts delivering callbacks.
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        // The token is kept locally before it is registered, so the settings hold it even if the
        // registration does not go through.
        settings.setPushToken(token);
        topicSubscriber.registrarFor(PushMessageType.FARA).registerToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String text = remoteMessage.getData().get("message");
        // A push without a "message" entry is dropped: nothing is stored and nothing is shown.
        if (text == null) {
            return;
        }
        String expiry = remoteMessage.getData().get("expiry");
        // A missing "expiry" becomes 0. A present one must be a decimal number of millis;
        // otherwise Long.parseLong throws and the message is neither stored nor shown.
        FaraPushMessage push = new FaraPushMessage(text, expiry == null ? 0 : Long.parseLong(expiry));

        PushMessage message = new PushMessage();
        message.content = push.getMessage();
        message.expiry = push.getExpiry();
        // read is left at Java's default false, so every stored push starts unread.
        message.date = System.currentTimeMillis();
        // The id from the insert is set on the message before it goes into the Intent extra, so
        // the opened screen gets the stored row's id.
        message.id = messageDao.insert(message);
        notify(message);
    }

    private void notify(PushMessage message) {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Channels exist only from API 26; the channel is created on the first notification and
        // reused afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.mlf_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, MessageActivity.class)
                .putExtra(MessageActivity.messageArgKey.key, message)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With the message id as request code and FLAG_CANCEL_CURRENT, each message gets its own
        // PendingIntent, so one notification never opens another message's extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) message.id, open,
                PendingFlags.DEFAULT | PendingIntent.FLAG_CANCEL_CURRENT);
        // Tag CHANNEL and the message id make each message its own notification; a later push does
        // not replace an earlier one.
        notificationManager.notify(CHANNEL, (int) message.id, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_email_white_24dp)
                .setContentTitle(getString(R.string.mlf_title))
                .setContentText(message.content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());
    }
}
