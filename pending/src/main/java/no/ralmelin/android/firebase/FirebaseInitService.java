package no.ralmelin.android.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cd.Logger;
import cd.LoggerFactory;

import app.push.PushProvider;
import app.push.TopicSubscriber;

import app.ordersummary.ProfileFunction;

import app.reactive.MappedDeferred;

import tb.PendingFlags;

import app.sync.ProfileStore;

import y6.BaseIntentService;

/**
 * Subscribes or unsubscribes FARA push topics according to a stored profile flag.
 */
public final class FirebaseInitService extends BaseIntentService {

  public static final Logger LOG = LoggerFactory.getLogger(FirebaseInitService.class);

  public FirebaseInitService() {
    super(FirebaseInitService.class.getName());
  }

  public static void startService(final Context context) {
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so each call sends a fresh one.
    int FLAGS = PendingIntent.FLAG_CANCEL_CURRENT | PendingFlags.FLAGS;

    final Intent firebaseInitService = new Intent(context, FirebaseInitService.class);
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, firebaseInitService, FLAGS);

    try {
      // Sending the PendingIntent starts the service; a cancelled intent is only logged.
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      LOG.error("Unable to trigger service", e);
    }
  }

  public ProfileStore dataStore;
  public TopicSubscriber statusNotifier;

  @Override public final void onHandleIntent(final Intent intent) {
    try {
      // A null intent means nothing to do, so the subscription is left as it was.
      if (intent == null) {
        return;
      }

      // Blocks this worker thread until the profile loads; the mapped result is cast to Boolean
      // and decides subscribe versus unsubscribe.
      if ((Boolean) new MappedDeferred<>(dataStore.load(), new ProfileFunction(2, dataStore)).awaitResult()) {
        statusNotifier.subscribe(PushProvider.FARA);
      } else {
        statusNotifier.unsubscribe(PushProvider.FARA);
      }
    } catch (Exception ignore) {
      // Subscription state is left unchanged on failure.
    }
  }
}
