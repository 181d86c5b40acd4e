package data;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.main2.ProductCalendarDao;
import calendar.TicketGroup;
import kotlin.Pair;
import model.ProviderUris;
import model.TicketSettings;
import no.ralmelin.android.storage.ProductGroupRepository;

/**
 * The product group of a stored group row (by _id) as the sales server lists it now for
 * the row's product class, zone pair and a product medium (with its products and prices), paired
 * with the group's stored sale calendars. Completes empty when the server no longer lists it.
 */
public final class ProductGroupQuery implements Callable<Object> {

    public final ProductGroupRepository repository;
    public final long id;
    public final int medium;

    public ProductGroupQuery(ProductGroupRepository repository, long id, int medium) {
        this.repository = repository;
        this.id = id;
        this.medium = medium;
    }

    @Override
    public Object call() throws Exception {
        ContentResolver resolver = repository.getContentResolver();
        String[] args = {Long.toString(id)};
        ProviderUris stored = ProviderUris.fromCursor(resolver.query(ProviderUris.contentUri(repository.getAuthority()),
                ProviderUris.Companion.DEFAULT_PROJECTION, "_id=?", args, null));
        int productClass;
        try (Cursor products = resolver.query(ProviderUris.authority.productsUri(repository.getAuthority()),
                new String[]{"productClass"}, "productGroup=?", args, null)) {
            // The class of the first product row stands for the whole group.
            products.moveToFirst();
            productClass = products.getInt(0);
        }
        // -1 is the stored mark for no zone, and the server is then asked with no zone.
        Integer fromZone = stored.fromZone == -1 ? null : stored.fromZone;
        Integer toZone = stored.toZone == -1 ? null : stored.toZone;
        for (ProviderUris group : new ProductGroupFetch(repository, productClass, fromZone, toZone).call()) {
            // A listed group with no medium matches any medium.
            if (group.groupId == stored.groupId && (group.medium == null || group.medium.code == medium)) {
                // The stored zones and active flag are kept, not the server's.
                group.fromZone = stored.fromZone;
                group.toZone = stored.toZone;
                group.active = stored.active;
                // Calendars are looked up by the stored row's _id, narrowed to int.
                ArrayList<TicketGroup> calendars = new ProductCalendarDao.ProductCalendarQuery(resolver).apply((int) id);
                return new Pair<>(group, calendars);
            }
        }
        // null when no listed group matches both the group id and the medium.
        return null;
    }
}
