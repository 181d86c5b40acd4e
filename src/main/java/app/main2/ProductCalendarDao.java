/*
 * Stores and reads sale calendars, which are lists of TicketGroup, for one product group in the
 * content provider, and decides whether a group is on sale at a given moment. refreshCalendar
 * fetches a calendar from TicketingApi and passes it to replaceCalendar, which swaps the group's
 * rows in one batch. getProductCalendar resolves the group's _id, then deserializes its calendar
 * rows. The static time helpers narrow the search from group lifetime to sale period to weekday to
 * slot; a slot whose end is not after its start runs into the next day.
 */
package app.main2;

import static org.joda.time.DateTimeConstants.FRIDAY;
import static org.joda.time.DateTimeConstants.MONDAY;
import static org.joda.time.DateTimeConstants.SATURDAY;
import static org.joda.time.DateTimeConstants.SUNDAY;
import static org.joda.time.DateTimeConstants.THURSDAY;
import static org.joda.time.DateTimeConstants.TUESDAY;
import static org.joda.time.DateTimeConstants.WEDNESDAY;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import calendar.SaleDay;
import calendar.SalePeriod;
import calendar.SlotTime;
import calendar.TicketGroup;
import io.reactivex.functions.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import app.main.BaseApplication;
import model.ProviderUris;
import api.TicketingApi;
import provider.ProviderContract;
import app.serialization.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalTime;

public final class ProductCalendarDao {
    public static final Logger LOG = LoggerFactory.getLogger(ProductCalendarDao.class);

    public final ContentResolver resolver;

    public ProductCalendarDao(final ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** The stored sale calendars of the product group, read off the main thread. */
    public io.reactivex.Single<ArrayList<TicketGroup>> getProductCalendar(final ProviderUris uris) {
        // The first map turns the ProviderUris into the group _id, and the second reads that
        // group's rows. An IOException or IllegalArgumentException from either step ends the
        // Single with an error. Both queries and the result run on an io thread.
        return io.reactivex.Single.just(uris)
                .map(new ProductGroupIdQuery(resolver))
                .map(new ProductCalendarQuery(resolver))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * blockingGet blocks the calling thread for the whole network call. Every exception is caught
     * at the end, so the caller gets no sign of failure.
     */
    public void refreshCalendar(final ProviderUris uris, final TicketingApi api) {
        try {
            List<TicketGroup> calendar;

            final Integer paymentMethod = uris.paymentMethod == null ? null : uris.paymentMethod.code;
            final Integer medium = uris.medium == null ? null : uris.medium.code;
            // -1 marks a missing zone. The zone endpoint is used only when both zones are set; one
            // missing zone falls back to the payment-method endpoint.
            if (uris.fromZone != -1 && uris.toZone != -1) {
                calendar = api.getCalendar(uris.ptaId, uris.groupId, paymentMethod, medium, uris.fromZone, uris.toZone).blockingGet();
            } else {
                calendar = api.getCalendarByPaymentMethod(uris.ptaId, uris.groupId, paymentMethod, medium).blockingGet();
            }

            final ArrayList<TicketGroup> cleanCalendar = new ArrayList<>();

            for (TicketGroup ticketGroup: calendar) {
                // Entries without a productId are dropped here. replaceCalendar drops them again,
                // together with entries lacking a start or end date.
                if (ticketGroup.productId != null) {
                    cleanCalendar.add(ticketGroup);
                }
            }

            replaceCalendar(resolver, uris, cleanCalendar);
        } catch (Exception e) {
            // Errors are ignored
        }
    }

    /**
     * A null cursor gives an empty list. Otherwise each row's serialized_object is deserialized as
     * a TicketGroup, in cursor order. The cursor is left open for the caller to close.
     */
    public static ArrayList<TicketGroup> fromCursor(final Cursor cursor) {
        ArrayList<TicketGroup> list;

        if (cursor != null) {
            final ObjectSerializer serializer = new ObjectSerializer();

            list = new ArrayList<>(cursor.getCount());

            // Throws if the cursor has no serialized_object column.
            final int uriColumnIndex = cursor.getColumnIndexOrThrow("serialized_object");

            for (boolean isAtValidRow = cursor.moveToFirst(); isAtValidRow; isAtValidRow = cursor.moveToNext()) {
                list.add(serializer.deserialize(TicketGroup.class, cursor.getString(uriColumnIndex)));
            }
        } else {
            list = new ArrayList<>(0);
        }

        return list;
    }

    public static boolean isAvailable(@Nullable final TicketGroup group, final DateTime serverTime) {
        if (group == null) {
            // A null group counts as available, while getEndTime returns null for it.
            return true;
        }

        return findAvailableSlot(group, serverTime) != null;
    }

    public static DateTime getEndTime(@Nullable final TicketGroup group, final DateTime now) {
        if (group == null) {
            return null;
        }

        final SlotTime slot = findAvailableSlot(group, now);

        if (slot == null) {
            return null;
        }

        // Check the slot on the current day first, then the one that started the previous day
        final Interval currentDay = intervalOf(slot, now);

        if (currentDay.contains(now)) {
            return currentDay.getEnd();
        }

        // Example: for a 22:00 to 01:00 slot and now Tuesday 00:30, the Tuesday interval starts at
        // 22:00 and misses now. The interval starting Monday 22:00 then gives the end, Tuesday
        // 01:00.
        final Interval nextDay = intervalOf(slot, now.minusDays(1));
        return nextDay.getEnd();
    }

    /**
     * Find the {@link SlotTime} of {@code group} that contains our {@code now} moment;
     * {@code null} if no such slot exists.
     *
     * Algorithm:
     * <ol>
     *     <li>Check outside period: return {@code null} if outside.</li>
     *     <li>Loop over each {@link SalePeriod}</li>
     *     <li>See if one of the contained {@link SaleDay}s matches current day</li>
     *     <li>See if one of the {@link SaleDay}'s slots contains current moment in time</li>
     * </ol>
     */
    public static SlotTime findAvailableSlot(final TicketGroup group, final DateTime now) {
        final Interval productLifetime;

        try {
            // Joda's Interval throws when the end is before the start; such a group is treated as
            // not on sale.
            productLifetime = new Interval(group.startDate, group.endDate);
        } catch (IllegalArgumentException exception) {
            return null;
        }

        // Joda's contains includes the start instant and excludes the end, so the exact end moment
        // is outside.
        if (!productLifetime.contains(now)) {
            return null;
        }

        final List<SalePeriod> periods = group.periods;

        if (periods.size() <= 0) {
            return null;
        }

        SalePeriod activePeriod = null;

        // The first period in list order that contains now wins, and later overlapping periods are
        // never looked at. Periods with a reversed range are skipped.
        for (SalePeriod period: periods) {
            final Interval interval;

            try {
                interval = new Interval(period.startDate, period.endDate);
            } catch (IllegalArgumentException exception) {
                continue;
            }

            if (interval.contains(now)) {
                activePeriod = period;
                break;
            }
        }

        if (activePeriod == null) {
            return null;
        }

        final List<SaleDay> days = activePeriod.days;

        if (days.size() <= 0) {
            return null;
        }

        for (final SaleDay day: days) {
            // Test both same day and day-1, as a slot may run past midnight.
            if (toDayOfWeek(day.dayId) == now.getDayOfWeek()) {
                // Within each day, the same-day slots are tried before the overnight test against
                // yesterday. Across days, list order decides.
                final SlotTime matchTime = findSlotForDay(day, now, now);
                if (matchTime != null) {
                    return matchTime;
                }
            }

            final DateTime yesterday = now.minusDays(1);

            // Example: a Monday day with a 23:00 to 02:00 slot, checked Tuesday at 01:00. The
            // Tuesday test fails, Monday equals yesterday, and the interval Monday 23:00 to
            // Tuesday 02:00 contains now. A dayId outside 1 to 7 throws out of this method.
            if (toDayOfWeek(day.dayId) == yesterday.getDayOfWeek()) {
                final SlotTime matchTime = findSlotForDay(day, yesterday, now);
                if (matchTime != null) {
                    return matchTime;
                }
            }
        }

        return null;
    }

    /**
     * A day holds its sale times (timeConstraints); none gives null.
     */
    public static SlotTime findSlotForDay(final SaleDay saleDay, final DateTime pointInDay, final DateTime now) {
        // Only timeConstraints is consulted. A null list and an empty list both give null.
        final List<SlotTime> singleSlots = saleDay.timeConstraints;

        if (null != singleSlots) {
            return findSlot(singleSlots, pointInDay, now);
        } else {
            return null;
        }
    }

    /**
     * Returns the first slot, in list order, whose interval built on pointInDay contains now. The
     * type parameter lets callers get their own SlotTime subtype back.
     */
    public static <T extends SlotTime> T findSlot(final List<T> slots, final DateTime pointInDay, final DateTime now) {
        for (final T slot: slots) {
            if (intervalOf(slot, pointInDay).contains(now)) {
                return slot;
            }
        }

        return null;
    }

    /**
     * Earliest slot start on {@code pointInDay} that lies after {@code now}; {@code null} if there is none.
     */
    public static DateTime findNextStart(final List<? extends SlotTime> slots, final DateTime pointInDay, final DateTime now) {
        DateTime next = null;

        for (final SlotTime slot: slots) {
            // The start is placed on pointInDay's date, even for overnight slots. Example: for
            // slots at 08:00 and 14:00, now 10:00 on that day gives 14:00, while now 15:00 gives
            // null.
            final DateTime start = pointInDay.withTime(slot.startTime);

            if (start.isAfter(now) && (next == null || next.isAfter(start))) {
                next = start;
            }
        }

        return next;
    }

    /**
     * As findSlotForDay: the day's sale times, else null.
     */
    public static DateTime findNextStartForDay(final SaleDay saleDay, final DateTime pointInDay, final DateTime now) {
        final List<SlotTime> singleSlots = saleDay.timeConstraints;

        if (null != singleSlots) {
            return findNextStart(singleSlots, pointInDay, now);
        } else {
            return null;
        }
    }

    /**
     * Get time interval of {@code slotTime} applied at {@code pointInDay} day.
     * The end is the slot end on the same day, or on the next day if the slot does not start before it ends.
     */
    public static Interval intervalOf(final SlotTime slot, final DateTime pointInDay) {
        final LocalTime start = slot.startTime;
        final LocalTime end = slot.endTime;
        // When start equals end, this takes the else branch, so the interval lasts a full 24
        // hours; 08:00 to 08:00 on Monday ends Tuesday 08:00.
        if (start.isBefore(end)) { // 00:00 → 01:00
            return new Interval(pointInDay.withTime(start), pointInDay.withTime(end));
        } else { // 22:00 → 01:00
            final DateTime endTime = pointInDay.plusDays(1).withTime(end);
            return new Interval(pointInDay.withTime(start), endTime);
        }
    }

    /**
     * Day ids run Monday-first from 1 to 7. Joda also numbers Monday 1 through Sunday 7, so valid
     * ids map to themselves; any other id throws.
     */
    public static int toDayOfWeek(final int costdayDayOfWeek) {
        switch (costdayDayOfWeek) {
            case 1: return MONDAY;
            case 2: return TUESDAY;
            case 3: return WEDNESDAY;
            case 4: return THURSDAY;
            case 5: return FRIDAY;
            case 6: return SATURDAY;
            case 7: return SUNDAY;
            default: throw new IllegalArgumentException("Unknown day ID");
        }
    }

    public static void replaceCalendar(final ContentResolver resolver, final ProviderUris uris, final ArrayList<TicketGroup> productGroups) {
        BaseApplication.instance.initDependencies();

        // Look up the group's _id, used as groupAutoIncrement of its calendar rows
        final Cursor groupIdCursor = resolver.query(ProviderUris.contentUri("no.welvador.android.provider"),
                new String[] {"_id"},
                "pta=? AND fromZoneId=? AND toZoneId=? AND groupId=? ",
                new String[] { uris.ptaId, String.valueOf(uris.fromZone), String.valueOf(uris.toZone), String.valueOf(uris.groupId) }, null
        );

        // Stays -1 unless a row matches; only the first matching row is read.
        int productGroupId = -1;

        if (groupIdCursor != null) {
            if (groupIdCursor.moveToFirst()) {
                productGroupId = groupIdCursor.getInt(groupIdCursor.getColumnIndexOrThrow("_id"));
            }

            groupIdCursor.close();
        }

        // With no matching group, nothing is deleted or inserted.
        if (productGroupId == -1) {
            return;
        }

        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Delete the group's existing calendar rows
        BaseApplication.instance.initDependencies();
        // The delete comes first in the batch, so the group's rows are replaced rather than
        // appended to. productGroupId is an int joined directly into the selection.
        ops.add(ContentProviderOperation.newDelete(ProviderContract.build("no.welvador.android.provider", "ProductCalendar"))
                .withSelection("groupAutoIncrement=" + productGroupId, null).build());

        for (TicketGroup productGroup: productGroups) {
            // If every entry is skipped, the batch still holds the delete, so the group ends up
            // with no calendar rows.
            if (null == productGroup.productId || null == productGroup.startDate || null == productGroup.endDate) {
                continue;
            }

            final ObjectSerializer serializer = new ObjectSerializer();

            BaseApplication.instance.initDependencies();
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ProviderContract.build("no.welvador.android.provider", "ProductCalendar"));

            // The initial capacity matches the five columns put below.
            final ContentValues values = new ContentValues(5);

            values.put("groupAutoIncrement", productGroupId);
            values.put("serialized_object", serializer.serialize(productGroup));
            // The group's startDate is stored in expiry and its endDate in received.
            values.put("expiry", productGroup.startDate.getMillis());
            values.put("received", productGroup.endDate.getMillis());
            values.put("product_id", productGroup.productId);

            ops.add(builder.withValues(values).build());
        }

        try {
            BaseApplication.instance.initDependencies();
            // The batch runs its operations in list order. Any failure is swallowed here and also
            // never reaches refreshCalendar's caller.
            resolver.applyBatch("no.welvador.android.provider", ops);
        } catch (Exception e) {
            // Errors are ignored
        }
    }

    /**
     * The first step of getProductCalendar. A null cursor raises an IOException, and no matching
     * row raises an IllegalArgumentException. The finally block closes the cursor on every path,
     * including the successful return.
     */
    public static final class ProductGroupIdQuery implements Function<ProviderUris, Integer> {

        public final ContentResolver resolver;

        public ProductGroupIdQuery(final ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public Integer apply(@NonNull final ProviderUris uris) throws IOException {
            final Cursor groupIdCursor;
            BaseApplication.instance.initDependencies();

            groupIdCursor = resolver.query(ProviderUris.contentUri("no.welvador.android.provider"),
                    new String[] {"_id"},
                    "pta=? AND fromZoneId=? AND toZoneId=? AND groupId=? ",
                    new String[] { uris.ptaId, String.valueOf(uris.fromZone), String.valueOf(uris.toZone), String.valueOf(uris.groupId) }, null
            );

            if (groupIdCursor == null) {
                throw new IOException("Unable to reach database");
            }
            try {
                if (groupIdCursor.moveToFirst()) {
                    return groupIdCursor.getInt(groupIdCursor.getColumnIndexOrThrow("_id"));
                }

                throw new IllegalArgumentException("ProductGroup not found in database");
            } finally {
                groupIdCursor.close();
            }
        }
    }

    /**
     * The second step of getProductCalendar. It filters rows on the PTAProductGroupTable._id
     * column using the id from the first step. The cursor is closed only after fromCursor has read
     * every row.
     */
    public static final class ProductCalendarQuery implements Function<Integer, ArrayList<TicketGroup>> {

        public final ContentResolver resolver;

        public ProductCalendarQuery(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public ArrayList<TicketGroup> apply(@NonNull final Integer groupId) throws IOException {

            Cursor calendarCursor;
            BaseApplication.instance.initDependencies();

            calendarCursor = resolver.query(ProviderContract.build("no.welvador.android.provider", "ProductCalendar"),
                    ProviderUris.ProductCalendar.PROJECTION, "PTAProductGroupTable._id=?", new String[]{String.valueOf(groupId)}, null);

            if (null == calendarCursor) {
                throw new IOException("Unable to reach database");
            }

            try {
                return fromCursor(calendarCursor);
            } finally {
                calendarCursor.close();
            }
        }
    }
}
