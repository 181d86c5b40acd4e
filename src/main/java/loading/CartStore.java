/*
 * Builds an order repository over the app's content provider and records bought orders through it:
 * updatePurchaseTime copies a checkout's fields into a checkout insert and runs it, then runs the
 * order-history cleanup, in that order.
 */
package loading;

import android.content.Context;

import org.joda.time.DateTime;

import app.main.BaseApplication;
import app.sync.BackgroundTask;
import data.TaskHandler;
import hb.OrderHistoryCleaner;
import no.ralmelin.android.utils.TrustedTime;
import no.welvador.android.R;
import profile.Checkout;
import purchase.DispatchTask;
import repository.OrderRepository;

/**
 * The order history as the payment flow sees it: a bought order is recorded with its
 * purchase time (BackgroundTask's checkout insert), and the history keeps its newest orders
 * (DispatchTask's OrderHistoryCleaner).
 */
public final class CartStore {
    public final OrderRepository database;
    public final TaskHandler handler;

    public CartStore(Context context, TaskHandler handler) {
        this.database = new OrderRepository(context.getContentResolver(), "no.welvador.android.provider",
                context.getString(R.string.pta_id), TrustedTime.formatter);
        this.handler = handler;
    }

    /**
     * Static, so it works on the repository passed in and uses neither an instance's database nor
     * its handler; time becomes the stored order date.
     */
    public static void updatePurchaseTime(OrderRepository database, Checkout order, DateTime time) {
        OrderRepository.CheckoutInsert checkout = new OrderRepository.CheckoutInsert();
        checkout.orderDate = time;
        checkout.paymentMethod = order.paymentMethod.code;
        // An order without a medium is stored with medium id 0.
        checkout.productMedium = order.medium == null ? 0 : order.medium.getId();
        checkout.productGroup = order.label;
        checkout.ticketParts = order.settings;
        checkout.validDuration = order.duration;
        checkout.productClassId = order.productClassId;
        checkout.productGroupId = order.productGroupId;
        checkout.products = order.tickets;
        new BackgroundTask(2, database, checkout).run();
        // Runs after the insert; the cleaner gets the repository's own resolver and authority,
        // plus the application instance.
        new DispatchTask(3, new OrderHistoryCleaner(database.contentResolver, database.authority,
                new OrderHistoryCleaner.ContextHolder(BaseApplication.instance))).run();
    }
}
