package app.main2;

import android.content.Context;

import api.TicketingApi;
import app.sync.StopRepository;
import data.ZoneRepository;
import model.StopsDataset;
import model.ZonesDataset;

/**
 * Own piece: downloads the PTA's geo data set, its stops (StopsDataset) or its fare zones
 * (ZonesDataset), from the sales server and stores it in place of the stored one.
 */
public final class GeoDatasetDownloader {

    public final Context context;
    public final ZoneRepository zoneRepository;
    public final StopRepository stopRepository;
    public final TicketingApi api;

    public GeoDatasetDownloader(Context context, ZoneRepository zoneRepository, StopRepository stopRepository,
            TicketingApi api) {
        this.context = context;
        this.zoneRepository = zoneRepository;
        this.stopRepository = stopRepository;
        this.api = api;
    }

    public void download(Class<?> dataset, String ptaId) throws Exception {
        if (dataset == StopsDataset.class) {
            stopRepository.replaceStops(api.getStops(ptaId, null).blockingGet());
        } else if (dataset == ZonesDataset.class) {
            zoneRepository.replaceZones(api.getZones(ptaId).blockingGet());
        } else {
            throw new IllegalArgumentException("Not a geo data set: " + dataset);
        }
    }
}
