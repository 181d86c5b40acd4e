package notification;

import java.io.Serializable;

import model.ProductClass;
import no.welvador.android.R;

/**
 * A ticket notification, as TicketNotificationBroadcastReceiver posts it on
 * show_ticket_notification: when it is shown (time), its title and text, the ticket it opens
 * (ticketId, the orderId) and its type, whose notification setting decides whether it shows. The
 * request code keeps the alarms and pending intents of different notifications apart.
 */
public final class TicketNotification implements Serializable {

    /**
     * Serializable with no serialVersionUID: adding, removing or retyping a field changes the
     * computed id, and instances serialized before no longer deserialize.
     */
    public final int requestCode;
    public final String title;
    public final String text;
    public final String ticketId;
    public final ProductClass type;
    public final long time;
    public final int icon = R.drawable.ic_notification_ticket;

    public TicketNotification(int requestCode, String title, String text, String ticketId, ProductClass type,
            long time) {
        this.requestCode = requestCode;
        this.title = title;
        this.text = text;
        this.ticketId = ticketId;
        this.type = type;
        this.time = time;
    }
}
