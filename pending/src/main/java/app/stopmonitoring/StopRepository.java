package app.stopmonitoring;

import android.net.Uri;

import app.callbacks.ActionCallback;

import dao.StopDao;

import data.ZoneRepository;

import logging.AppLogger;
import logging.AppLoggerFactory;

import model.StopsDataset;

import reactive.CursorSource;
import reactive.MapOperator;

/**
 * Stop queries scoped to one zone key, with a DAO for queries by id.
 */
public final class StopRepository {
    public static final AppLogger LOG = AppLoggerFactory.get(StopRepository.class);
    public final ZoneRepository database;
    public final String zoneKey;
    public final StopDao stopDao;
    public final String stopTable;

    public StopRepository(ZoneRepository zoneRepository, String str, StopDao stopDao, String str2) {
        this.database = zoneRepository;
        this.zoneKey = str;
        this.stopDao = stopDao;
        this.stopTable = str2;
    }

    /**
     * Returns a deferred query for stops matching a name and zone; the mapper fails with
     * IOException when no row matches.
     */
    public final MapOperator findStopByName(String str, Integer num) {
        String[] strArr = {"PTAStopTable.stopId", StopsDataset.Table.FAVORITE};
        // The zone is bound as a string; a null num becomes the text "null" and matches no zone.
        String[] strArr2 = {str, String.valueOf(num)};
        ZoneRepository zoneRepository = database;
        Uri uri = StopsDataset.Table.contentUri(zoneKey);
        StopRecordMapper stopRecordMapper = new StopRecordMapper(str, num, 1);
        CursorSource query = zoneRepository.query(uri, strArr, "PTAStopTable.name=? AND PTAStopTable.zoneId=?", strArr2, null);
        return new MapOperator<>(query, new ActionCallback(7, stopRecordMapper));
    }
}
