package common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

import args.ArgValue;
import model.TicketSettings;
import sync.ArgKey;

/** Reads the product media of a PTA from PTAProductMediumTable rows; puts a fragment argument in its bundle; reads an intent's extra. */
public final class Preconditions {

    private Preconditions() {
    }

    public static List<TicketSettings> parseProductMedia(Cursor cursor) {
        List<TicketSettings> media = new ArrayList<>();
        // This throws before any row is read if there is no mediumId column; an empty cursor gives
        // an empty list.
        int mediumId = cursor.getColumnIndexOrThrow("mediumId");
        // Reading starts from the cursor's current position, and the cursor is not closed here.
        while (cursor.moveToNext()) {
            // Only the medium id is read; the other three settings stay null.
            media.add(new TicketSettings(cursor.getInt(mediumId), null, null, null));
        }
        return media;
    }

    public static void putArg(Bundle bundle, ArgValue value) {
        // The cast throws ClassCastException for a value that is not Serializable.
        bundle.putSerializable(value.getKey().key, (Serializable) value.getValue());
    }

    /** The intent's extra under the key, null when it has none. */
    public static Serializable getExtra(Intent intent, ArgKey key) {
        return intent.getSerializableExtra(key.key);
    }

    /** Perceived brightness of a colour, 0 (black) to 255 (white), weighing red, green and blue as the eye does. */
    public static double getBrightness(int color) {
        // Alpha is ignored. For example, pure red gives 0.299 * 255 = 76.2 and white gives 255.
        return (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color)
                + 0.114 * android.graphics.Color.blue(color));
    }
}
