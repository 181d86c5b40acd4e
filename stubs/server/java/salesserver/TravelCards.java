// Stand-in for the sales server's travel-card call (POST desfireTravelCardContent/), written from
// the app's request: reads the travel card from the content of a DESFire card that the app read by
// NFC (its GetVersion answer and the files of each application on it, all Base64). The card layout
// is the stand-in's own: the PTA's application "WLV" holds the card's status in the first byte of
// file 0, and a purse in each further file: its kind in the first byte, then its balance in øre
// (four bytes, little-endian).
package salesserver;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import salesserver.Sales.ApiError;

final class TravelCards {

    /** The PTA's application on its DESFire cards, as the card lists it ("WLV" in ASCII). */
    static final byte[] APPLICATION = {'W', 'L', 'V'};
    /** The card's status by the first byte of file 0. */
    private static final String[] STATUSES = {"ACTIVE", "PENDING", "BLOCKED", "DISABLED"};
    /** A purse's kind and name by the first byte of its file. */
    private static final String[][] PURSES = {{"SVR_STANDARD", "Reisekonto"}, {"SVR_BONUS", "Bonuskonto"}};

    private TravelCards() {
    }

    /** The travel card on the card with this content, or 404 for a card without the PTA's application. */
    static Map<String, Object> read(Map<String, Object> content, Object currency) {
        byte[] version = bytes(Json.str(content, "version"));
        // GetVersion: hardware (vendor 0x04 NXP, type 0x01 DESFire, ...; 7 bytes), software (7),
        // then the UID (7), batch number (5), week and year of production.
        if (version.length != 28 || version[0] != 0x04 || version[1] != 0x01) {
            throw new ApiError(400, "ILLEGAL_INPUT", "The version is not a DESFire card's");
        }
        StringBuilder serial = new StringBuilder();
        for (int i = 14; i < 21; i++) serial.append(String.format("%02X", version[i]));
        String status = null;
        List<Object> purses = new ArrayList<>();
        for (Object o : Json.list(content.get("files"))) {
            Map<String, Object> file = Json.map(o);
            if (!Arrays.equals(bytes(Json.str(file, "application")), APPLICATION)) continue;
            byte[] data = bytes(Json.str(file, "data"));
            if (Long.valueOf(0).equals(Json.num(file, "file"))) {
                status = STATUSES[field(data, 1, STATUSES.length)];
            } else {
                String[] kind = PURSES[field(data, 5, PURSES.length)];
                int ore = ByteBuffer.wrap(data, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                purses.add(Json.obj("type", kind[0], "name", kind[1], "balance", BigDecimal.valueOf(ore, 2),
                        "currency", currency));
            }
        }
        if (status == null) {
            throw new ApiError(404, "UNKNOWN_TRAVEL_CARD", "The card " + serial + " holds no travel card of this PTA");
        }
        return Json.obj("serialNumber", serial.toString(), "status", status, "purses", purses);
    }

    /** The first byte of a file that must be at least length long, as an index below count. */
    private static int field(byte[] data, int length, int count) {
        if (data.length < length || data[0] < 0 || data[0] >= count) {
            throw new IllegalArgumentException("A file of the travel card does not hold what the PTA writes");
        }
        return data[0];
    }

    private static byte[] bytes(String base64) {
        return base64 == null ? new byte[0] : Base64.getDecoder().decode(base64);
    }
}
