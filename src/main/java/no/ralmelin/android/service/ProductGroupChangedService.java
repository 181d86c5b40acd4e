/*
 * On the action "action_product_group_changed", counts all stored product groups with a count(*)
 * projection on the provider's base Uri. When at least one exists, the simplified-UI preference is
 * set to whether exactly one exists. Other actions are ignored.
 */
package no.ralmelin.android.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import dagger.android.DaggerIntentService;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.DatasetPreferences;

import model.ProviderUris;

import no.welvador.android.R;

public final class ProductGroupChangedService extends DaggerIntentService {

    public static final Logger LOG =
            LoggerFactory.getLogger(ProductGroupChangedService.class);
    @Inject public DatasetPreferences settings;

    public ProductGroupChangedService() {
        super("ProductGroupChangedService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        if (intent == null) return;
        if ("action_product_group_changed".equals(intent.getAction())) {
            final ContentResolver mResolver = getContentResolver();
            final Cursor mCursor =
                    mResolver.query(
                            ProviderUris.Companion.baseUri("no.welvador.android.provider"),
                            new String[]{"count(*)"},
                            null,
                            null,
                            null
                    );
            // Stays 0 when the cursor is null or has no row.
            int numberOfPgs = 0;
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    numberOfPgs = mCursor.getInt(0);
                }
                mCursor.close();
            }

            // With no groups the preference keeps its earlier value. One group sets it true, and
            // three groups set it false.
            if (numberOfPgs > 0) {
                // A single product group switches on the simplified UI
                final DatasetPreferences settings = this.settings;
                settings.preferences.edit()
                        .putBoolean(
                                settings.context.getString(R.string.pref_simplified_ui),
                                (numberOfPgs == 1)
                        ).apply();
            }
        }
    }
}
