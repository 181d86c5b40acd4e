package no.ralmelin.android.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import app.main.BaseApplication;

import base.BaseIntentService;

import cd.b_2;
import cd.c_2;

import prefs.DatasetPreferences;

import model.ProviderUris;

import no.welvador.android.R;

public final class ProductGroupChangedService extends BaseIntentService {

    public static final b_2 LOG =
            c_2.b(ProductGroupChangedService.class);
    public DatasetPreferences settings;

    public ProductGroupChangedService() {
        super("ProductGroupChangedService");
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        if (intent == null) return;
        if ("action_product_group_changed".equals(intent.getAction())) {
            final ContentResolver mResolver = getContentResolver();
            BaseApplication.Companion.getInstance();
            final Cursor mCursor =
                    mResolver.query(
                            ProviderUris.Companion.baseUri("no.welvador.android.provider"),
                            new String[]{"count(*)"},
                            null,
                            null,
                            null
                    );
            int numberOfPgs = 0;
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    numberOfPgs = mCursor.getInt(0);
                }
                mCursor.close();
            }

            // With no stored groups the preference keeps its previous value. Otherwise it is true
            // only for exactly one group.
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
