/*
 * Holds a ContentResolver and a logger and defines no operations of its own.
 */
package app.main2;

import android.content.ContentResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProductCalendarStore {
    public static final Logger LOG = LoggerFactory.getLogger(ProductCalendarStore.class);

    /**
     * Set once at construction and never reassigned.
     */
    public final ContentResolver resolver;

    public ProductCalendarStore(final ContentResolver resolver) {
        this.resolver = resolver;
    }

}
