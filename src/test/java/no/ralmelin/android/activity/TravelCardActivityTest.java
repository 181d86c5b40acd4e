package no.ralmelin.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowIsoDep;

import app.main.BaseApplication;
import cards.TravelCardView;
import no.welvador.android.R;
import salesserver.SalesServer;
import testing.AppRunner;
import testing.AppSettings;
import testing.Customers;
import testing.Phone;

/**
 * The travel card from the app's start: a signed-up user buys a ticket, opens My tickets, taps the
 * travel-card button (shown once a ticket there is active) and holds a DESFire card to the phone;
 * the stand-in sales server reads the card from the content that the app sends.
 */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = TravelCardActivityTest.DesfireCard.class)
public class TravelCardActivityTest {
    private SalesServer server;
    private Phone phone;

    @Before
    public void startServer() throws Exception {
        // The server is started and the app pointed at it before holdCard first touches the lazily
        // loaded application.
        server = SalesServer.start(0);
        AppSettings.pointAppAt(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCardHeldToThePhoneShowsItsNumberStatusAndPurses() throws Exception {
        // Not activated yet (status 1); a bonus purse of 20.50, the stored value of 150.00.
        TravelCardActivity screen = holdCard(Map.of("WLV", new byte[][]{{1}, purse(1, 2050), purse(0, 15000)}));
        phone.runUntil(() -> screen.cardShown, 10);

        TravelCardView card = (TravelCardView) screen.cardContainer.getChildAt(0);
        assertEquals("Card number 04521A6B3C7080", card.serialView.getText().toString());
        assertEquals(screen.getString(R.string.travel_card_status_pending), card.statusView.getText().toString());
        // The shown text is the failure message. The pattern allows anything between the label and
        // the amount.
        assertTrue(text(card.purseSlot.getChildAt(0)), text(card.purseSlot.getChildAt(0)).matches("Reisekonto .*150\\.00"));
        assertEquals(1, card.purseCount);
        // The bonus purse is in the container, while the stored value has its own slot.
        assertTrue(text(card.purseContainer.getChildAt(0)), text(card.purseContainer.getChildAt(0)).matches("Bonuskonto .*20\\.50"));
    }

    @Test
    public void aCardWithoutThePtasApplicationIsRefused() throws Exception {
        TravelCardActivity screen = holdCard(Map.of("XYZ", new byte[][]{{0}}));
        String refused = screen.getString(R.string.exception_connection_to);
        phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10);
        // A refused card adds no card view.
        assertEquals(0, screen.cardContainer.getChildCount());
    }

    /** From the launcher to the travel-card screen, where a card with these applications is held to the phone. */
    private TravelCardActivity holdCard(Map<String, byte[][]> applications) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Customers.signUp(app, ((BaseApplication) app).profileStore.api, server, "91000031", "secret-pass");
        // This is set before the launch, so the app starts on a phone that reports NFC.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        phone = Phone.launch();
        DataGrafikkActivity main = phone.runUntilShown(DataGrafikkActivity.class);
        // My tickets shows the travel-card button once it lists an active ticket: none yet.
        main.tabLayout.getTabAt(1).select();
        phone.runUntil(() -> main.findViewById(android.R.id.list) != null
                && ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null, 10);
        // This is checked before buying, so the button showing later is due to the ticket bought
        // here.
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        main.tabLayout.getTabAt(0).select();
        // A single ticket, by invoice: its ticket opens, and back.
        OrderActivityTest.orderASingleTicket(phone, main, m -> m.code == 3).buyButton.performClick();
        OrderActivity order = phone.runUntilShown(OrderActivity.class);
        phone.runUntil(() -> order.findViewById(R.id.fos_button_confirm) != null, 10);
        order.findViewById(R.id.fos_button_confirm).performClick();
        phone.runUntilShown(TicketsActivity.class).onBackPressed();
        phone.runUntilShown(DataGrafikkActivity.class);
        main.tabLayout.getTabAt(1).select();
        phone.runUntil(() -> main.findViewById(R.id.fab).getVisibility() == View.VISIBLE, 10);
        main.findViewById(R.id.fab).performClick();
        TravelCardActivity screen = phone.runUntilShown(TravelCardActivity.class);

        // The applications are set before the tag is sent, because the shadow reads them while the
        // app talks to the card.
        DesfireCard.applications = applications;
        // These are the same seven bytes as the UID in the GetVersion frames, asserted as card
        // number 04521A6B3C7080.
        byte[] uid = {0x04, 0x52, 0x1A, 0x6B, 0x3C, 0x70, (byte) 0x80};
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        // The system hands the card to the screen that asked for IsoDep cards.
        shadowOf(screen.nfcAdapter).getIntent().send(screen, 0,
                new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        return screen;
    }

    private static byte[] purse(int kind, int ore) {
        // A kind byte, then the amount in hundredths, least significant byte first: purse(1, 2050)
        // gives {1, 0x02, 0x08, 0, 0}, shown as 20.50.
        return new byte[]{(byte) kind, (byte) ore, (byte) (ore >> 8), (byte) (ore >> 16), (byte) (ore >> 24)};
    }

    private static String text(View purse) {
        ViewGroup row = (ViewGroup) purse;
        // The label and the amount, joined by a space, as the assertions match them.
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    /**
     * A DESFire card (UID 04521A6B3C7080) with the given applications, each named by its three-letter
     * id and holding its files' data, answering the commands that it is sent as the card does.
     */
    @Implements(IsoDep.class)
    public static final class DesfireCard extends ShadowIsoDep {
        /**
         * Static, because Robolectric creates the shadow instance, not the test. It stays null
         * until holdCard sets it.
         */
        static Map<String, byte[][]> applications;
        private byte[][] selected;
        /**
         * Holds the frames left of a multi-frame answer: GetVersion fills the queue, and each 0xAF
         * takes the next frame.
         */
        private final Deque<byte[]> frames = new ArrayDeque<>();

        @Implementation
        @Override
        protected byte[] transceive(byte[] apdu) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // The command is the second byte of the wrapped APDU. It is masked because Java bytes
            // are signed, and codes such as 0xAF are above 127.
            switch (apdu[1] & 0xFF) {
                case 0x60: // GetVersion: hardware, software, then UID, batch, week and year.
                    frames.add(new byte[]{0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05});
                    frames.add(new byte[]{0x04, 0x01, 0x01, 0x01, 0x04, 0x18, 0x05});
                    // The third frame carries the same UID as the tag.
                    frames.add(new byte[]{0x04, 0x52, 0x1A, 0x6B, 0x3C, 0x70, (byte) 0x80, 1, 2, 3, 4, 5, 0x10, 0x24});
                    // Falls through to the first frame.
                case 0xAF: // The next frame.
                    answer.writeBytes(frames.remove());
                    break;
                case 0x6A: // GetApplicationIDs
                    // Each id is sent as its three ASCII bytes, in the map's iteration order.
                    applications.keySet().forEach(id -> answer.writeBytes(id.getBytes(StandardCharsets.US_ASCII)));
                    break;
                case 0x5A: // SelectApplication
                    // The id is the three bytes that follow class, command, two parameters and
                    // length.
                    selected = applications.get(new String(Arrays.copyOfRange(apdu, 5, 8), StandardCharsets.US_ASCII));
                    break;
                case 0x6F: // GetFileIDs
                    // File ids are the indexes into the selected application's data.
                    for (int file = 0; file < selected.length; file++) answer.write(file);
                    break;
                case 0xBD: // ReadData, the whole file
                    // The file number is at index 5, and the file is read whole.
                    answer.writeBytes(selected[apdu[5]]);
                    break;
                default:
                    // Any other command gets status 91 1C and no data.
                    return new byte[]{(byte) 0x91, 0x1C};
            }
            // Every answer ends in 91, then AF while frames remain, or 00 once none are left.
            answer.write(0x91);
            answer.write(frames.isEmpty() ? 0x00 : 0xAF);
            return answer.toByteArray();
        }
    }
}
