/*
 * Background service that keeps the FARA push topic subscription in line with the stored profile.
 * startService fires the service through a PendingIntent. On its worker thread, onHandleIntent
 * loads the profile, asks whether it is active, and subscribes to or unsubscribes from the topic.
 * The two injected collaborators must be set before onHandleIntent runs, which DaggerIntentService
 * does when the service is created. Errors are logged, not rethrown.
 */
package no.ralmelin.android.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.push.PushMessageType;
import app.push.TopicSubscriber;

import flags.PendingFlags;

import app.sync.ProfileStore;

import dagger.android.DaggerIntentService;

import javax.inject.Inject;

public final class FirebaseInitService extends DaggerIntentService {

  public static final Logger LOG = LoggerFactory.getLogger(FirebaseInitService.class);

  public FirebaseInitService() {
    super(FirebaseInitService.class.getName());
  }

  public static void startService(final Context context) {
    // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent, so each call sends a fresh
    // one.
    int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingFlags.DEFAULT;

    final Intent firebaseInitService = new Intent(context, FirebaseInitService.class);
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, firebaseInitService, flags);

    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      LOG.error("Unable to trigger service", e);
    }
  }

  @Inject public ProfileStore dataStore;
  @Inject public TopicSubscriber topicSubscriber;

  @Override public final void onHandleIntent(final Intent intent) {
    try {
      // A null intent does nothing.
      if (intent == null) {
        return;
      }

      // Blocks this worker thread until the profile loads; whether it is active decides subscribe
      // versus unsubscribe.
      if (dataStore.load().map(dataStore::isActive).blockingGet()) {
        topicSubscriber.subscribe(PushMessageType.FARA);
      } else {
        topicSubscriber.unsubscribe(PushMessageType.FARA);
      }
    } catch (Exception e) {
      // Subscription state is left unchanged on failure.
      LOG.error("Unable to update the push topic subscription", e);
    }
  }
}
