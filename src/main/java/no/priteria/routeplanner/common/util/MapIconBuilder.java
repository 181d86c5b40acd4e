/*
 * Builds each icon synchronously into a new ARGB bitmap and hands it to the callback before
 * returning. Sizes are given in dp through DimensionUtil, so they scale with screen density.
 */
package no.priteria.routeplanner.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.priteria.routeplanner.common.R;

/**
 * Draws the map's marker icons: a stop's transport icon on a disc (orange when
 * highlighted, blue otherwise) and the info bubble at a trip's first stop ("12 08:15 Torget").
 */
public final class MapIconBuilder {
    private static MapIconBuilder instance;

    public interface IconLoaderCallback {
        void iconLoaded(Bitmap icon);
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized MapIconBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new MapIconBuilder();
        }
        return instance;
    }

    public void getStopIcon(Context context, int transportIcon, boolean highlighted, IconLoaderCallback callback) {
        int size = DimensionUtil.convertDpToPx(24);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, highlighted ? R.color.colorAccent : R.color.colorPrimary));
        // A centre and radius of half the size make the disc fill the square bitmap, e.g. 24 dp at
        // density 2 is 48 px with centre 24, 24 and radius 24.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        drawIcon(context, canvas, transportIcon, 0, size);
        callback.iconLoaded(bitmap);
    }

    public void buildTripChangeIcon(Context context, String routeName, String stationName, Date departure,
            int inverseTransportIcon, IconLoaderCallback callback) {
        // HH:mm is the 24-hour clock in the default time zone, e.g. route 12 leaving at 08:15
        // gives "12 08:15 Torget".
        String text = routeName + " " + new SimpleDateFormat("HH:mm").format(departure) + " " + stationName;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DimensionUtil.convertDpToPx(14));
        int iconSize = DimensionUtil.convertDpToPx(18);
        int padding = DimensionUtil.convertDpToPx(4);
        // One padding left of the icon, one between icon and text and one right of the text; at
        // density 2, icon 36 and padding 8 give width 60 plus the text width, and height 52.
        int width = iconSize + (int) paint.measureText(text) + 3 * padding;
        int height = iconSize + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, paint);
        drawIcon(context, canvas, inverseTransportIcon, padding, iconSize);
        paint.setColor(Color.WHITE);
        // Text starts after left padding, icon and gap (52 px at density 2); subtracting half of
        // descent plus ascent, where ascent is negative, centres the glyphs vertically.
        canvas.drawText(text, iconSize + 2 * padding, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        callback.iconLoaded(bitmap);
    }

    private static void drawIcon(Context context, Canvas canvas, int iconId, int offset, int size) {
        Drawable icon = ContextCompat.getDrawable(context, iconId);
        icon.setBounds(offset, offset, offset + size, offset + size);
        icon.draw(canvas);
    }
}
