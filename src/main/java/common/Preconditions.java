package common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.TicketSettings;

/** Own piece: reads the product media of a PTA from PTAProductMediumTable rows. */
public final class Preconditions {

    private Preconditions() {
    }

    public static List<TicketSettings> parseProductMedia(Cursor cursor) {
        List<TicketSettings> media = new ArrayList<>();
        int mediumId = cursor.getColumnIndexOrThrow("mediumId");
        while (cursor.moveToNext()) {
            media.add(new TicketSettings(cursor.getInt(mediumId), null, null, null));
        }
        return media;
    }
}
