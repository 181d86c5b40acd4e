/*
 * Downloads dataset updates on the worker thread of an intent service, keyed by the action string
 * of each intent. onStartCommand records the action in a shared deque before the intent is queued,
 * and onHandleIntent removes it when done, so isPending reports actions that are queued or
 * running. Base and product actions refresh the product dataset and then store their version. The
 * geo action downloads stops and zones, clears this PTA's zone-to-zone calendar entries and stores
 * the geo version only if both downloads succeeded.
 */
package no.ralmelin.android.dataset;

import android.content.Intent;
import android.net.Uri;

import api.TicketingApi;

import sync.ArgKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.main.BaseApplication;

import prefs.DatasetPreferences;
import data.ZoneRepository;

import datasets.DatasetAction;

import net.jalvovia.ApiClient;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingDeque;

import javax.inject.Inject;

import account.ProfileInfo;
import model.ProviderUris;
import model.PtaInfo;
import model.StopsDataset;
import model.ZonesDataset;

import no.ralmelin.android.exception.ResponseStatusException;
import no.ralmelin.android.storage.ProductGroupRepository;
import no.welvador.android.R;

import app.sync.ProfileStore;
import app.stopmonitoring.StopRepository;

import app.main2.GeoDatasetDownloader;
import app.main2.ProductCalendarStore;
import app.main2.ProductDatasetDownloader;
import app.main2.PtaSyncManager;

import dagger.android.DaggerIntentService;

public final class DatasetIntentService extends DaggerIntentService {
	public static final Logger log = LoggerFactory.getLogger(DatasetIntentService.class);

	/**
	 * Actions that have been started but not yet handled
	 */
	public static final LinkedBlockingDeque<String> pendingActions = new LinkedBlockingDeque<>();

	@Inject public TicketingApi apiClient;
	@Inject public PtaSyncManager ptaSyncManager;
	@Inject public ProductGroupRepository productGroupRepository;
	@Inject public ZoneRepository zoneRepository;
	@Inject public StopRepository stopRepository;
	@Inject public ApiClient productRepository;
	@Inject public DatasetPreferences datasetPreferences;
	@Inject public ProfileStore profileStore;

	/**
	 * PTA id supplied by injection; it is used both for the geo downloads and as the selection
	 * argument of the calendar delete.
	 */
	@Inject public String ptaId;

	/**
	 * Takes the same deque lock as the push and remove blocks, so a check never sees the deque
	 * partway through one of those blocks.
	 */
	public static boolean isPending(final String action) {
		synchronized (pendingActions) {
			return pendingActions.contains(action);
		}
	}

	/**
	 * Intents without an action were never recorded, so returning before the try leaves nothing
	 * pending. Once inside the try, every exit goes through the finally block, including a missing
	 * version and an unknown action that makes valueOf throw.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (action == null) {
			return;
		}

		try {
			final Integer version = (Integer) intent.getSerializableExtra(datasetVersionKey.key);
			if (version == null) {
				return;
			}

			switch (DatasetAction.valueOf(action)) {
				case BASE:
				case PRODUCT:
					try {
						downloadProducts();
						// The version is saved only after downloadProducts returns. If it throws,
						// including the IllegalStateException for a missing PTA or profile, the
						// error is logged and the stored version keeps its old value.
						switch (DatasetAction.valueOf(action)) {
							case BASE:
								datasetPreferences.setBaseVersion(version);
								break;
							case PRODUCT:
								datasetPreferences.setProductVersion(version);
								break;
						}
					} catch (Exception e) {
						log.error("Unable to download product dataset", e);
					}
					break;
				case GEO:
					updateGeoDataset(version);
					break;
			}

		} finally {
			synchronized (pendingActions) {
				// push adds at the head, so the last occurrence is the oldest entry, which matches
				// the intent being handled. For example, after two BASE starts one BASE entry
				// remains after the first run, and isPending stays true.
				pendingActions.removeLastOccurrence(action);
			}
		}
	}

	public void downloadProducts() throws SocketException, UnknownHostException, ResponseStatusException {
		final ProductDatasetDownloader productDatasetDownloader = new ProductDatasetDownloader(
				this,
				datasetPreferences,
				profileStore,
				productGroupRepository,
				productRepository,
				apiClient);

		// Syncs before reading the PTA so the check below sees fresh data. Download starts only
		// when the PTA, the profile and the completeness flag are all present.
		ptaSyncManager.sync();
		final PtaInfo pta = ptaSyncManager.getPta();
		final ProfileInfo profile = datasetPreferences.profileInfo();
		if (pta != null && profile != null && datasetPreferences.isProfileComplete()) {
			productDatasetDownloader.download(pta.id, pta.name, ptaId);
		} else {
			throw new IllegalStateException("Pta was null, or profile was missing or incomplete");
		}
	}

	/**
	 * Each download has its own try, so a failed stops download does not skip zones. The calendar
	 * delete runs whether or not they succeed.
	 */
	public void updateGeoDataset(final int version) {
		final GeoDatasetDownloader downloader = new GeoDatasetDownloader(this, zoneRepository, stopRepository, apiClient);
		final ProductCalendarStore productCalendarStore = new ProductCalendarStore(getContentResolver());

		boolean updateOk = true;
		try {
			downloader.download(StopsDataset.class, ptaId);
		} catch (Exception e) {
			log.error("Unable to download stops", e);
			updateOk = false;
		}
		try {
			downloader.download(ZonesDataset.class, ptaId);
		} catch (Exception e) {
			log.error("Unable to download zones", e);
			updateOk = false;
		}

		// Delete this PTA's entries whose from and to zone ids are both other than -1
		final String[] selectionArgs = {ptaId, Integer.toString(-1), Integer.toString(-1)};
		BaseApplication.instance.initDependencies();
		final Uri uri = ProviderUris.ProductCalendar.buildUri("no.welvador.android.provider");
		productCalendarStore.resolver.delete(uri, "pta=? AND fromZoneId!=? AND toZoneId!=? ", selectionArgs);

		if (updateOk) {
			// Negative versions are never saved. A saved geo version also stores the current app
			// version code under its own key.
			if (version >= 0) {
				datasetPreferences.preferences.edit()
						.putString("dataset_geo_version", Integer.toString(version))
						.putInt(datasetPreferences.context.getString(R.string.pref_dataset_geo_appversion),
								datasetPreferences.getAppVersionCode())
						.apply();
			}
		}
	}

	/**
	 * The action is recorded before super queues the intent, so isPending is already true when
	 * startService returns.
	 */
	@Override public int onStartCommand(final Intent intent, final int flags, final int startId) {
		synchronized (pendingActions) {
			if (intent != null) {
				final String action = intent.getAction();
				if (action != null) {
					pendingActions.push(action);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Key for the Integer version extra; an intent without it is dropped without any download.
	 */
	public static final ArgKey datasetVersionKey = new ArgKey("ARG_DATASET_VERSION", 2);

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public DatasetIntentService() {
		super(DatasetIntentService.class.getName());
	}
}
