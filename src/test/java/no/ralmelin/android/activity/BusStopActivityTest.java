package no.ralmelin.android.activity;

import testing.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import androidx.startup.InitializationProvider;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.StopsDataset;
import no.ralmelin.android.storage.DatabaseProvider;
import no.welvador.android.R;
import support.PermissionState;

/**
 * The stop picker as SelectTicketFragment opens it for the departure stop (requestCode 1),
 * without a location (asked before and refused): it lists the stored stops and returns the one
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class BusStopActivityTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        Await.until(done, 500, true);
    }

    @Test
    public void listsTheStoredStopsAndReturnsTheOneTapped() throws Exception {
        Robolectric.setupContentProvider(DatabaseProvider.class, "no.welvador.android.provider");
        Robolectric.setupContentProvider(InitializationProvider.class, "no.welvador.android.androidx-startup");
        ContentValues stop = new ContentValues();
        stop.put("stopId", 17);
        stop.put("name", "Torget");
        stop.put("nameLc", "torget");
        stop.put("zoneId", 1);
        stop.put("favorite", 0);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(StopsDataset.Table.contentUri("no.welvador.android.provider"), stop);
        PermissionState.requested = true;

        Intent fromStop = new Intent(RuntimeEnvironment.getApplication(), BusStopActivity.class).putExtra("requestCode", 1);
        BusStopActivity activity = Robolectric.buildActivity(BusStopActivity.class, fromStop).setup().get();
        ListView list = activity.findViewById(R.id.listView_stops);
        await(() -> list.getCount() > 0);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(17, result.getIntExtra("stop_ID", -1));
        assertEquals("Torget", result.getStringExtra("stopname"));
    }
}
