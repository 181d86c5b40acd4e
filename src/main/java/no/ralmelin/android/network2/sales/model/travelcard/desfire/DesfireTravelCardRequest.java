package no.ralmelin.android.network2.sales.model.travelcard.desfire;

import android.nfc.tech.IsoDep;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.nfc.IsoDepTechnology;

/**
 * Body of POST desfireTravelCardContent/: the content of a DESFire card, read by NFC,
 * from which the sales server reads the travel card: the card's version (GetVersion, which holds
 * its UID) and each file of each application on the card (ReadData), all Base64.
 */
public final class DesfireTravelCardRequest {
    // DESFire native commands, sent wrapped in ISO 7816-4 APDUs (class 0x90).
    static final int GET_VERSION = 0x60;
    static final int GET_APPLICATION_IDS = 0x6A;
    static final int SELECT_APPLICATION = 0x5A;
    static final int GET_FILE_IDS = 0x6F;
    static final int READ_DATA = 0xBD;
    static final int ADDITIONAL_FRAME = 0xAF;

    public final String version;
    public final List<CardFile> files = new ArrayList<>();

    public DesfireTravelCardRequest(String version) {
        this.version = version;
    }

    /** One file of an application on the card: the application's id, the file's number and its data. */
    public static final class CardFile {
        public final String application;
        public final int file;
        public final String data;

        public CardFile(String application, int file, String data) {
            this.application = application;
            this.file = file;
            this.data = data;
        }
    }

    /** Reads the card's content; the connection is closed again, whether the card could be read or not. */
    public static DesfireTravelCardRequest read(IsoDepTechnology card) throws IOException {
        card.connect();
        try {
            DesfireTravelCardRequest request = new DesfireTravelCardRequest(encode(command(card.isoDep, GET_VERSION)));
            byte[] applications = command(card.isoDep, GET_APPLICATION_IDS);
            // Application ids are 3 bytes each, back to back; a trailing partial id is skipped (7
            // bytes give two applications), and an empty answer gives no files.
            for (int i = 0; i + 3 <= applications.length; i += 3) {
                byte[] application = Arrays.copyOfRange(applications, i, i + 3);
                // Must precede GET_FILE_IDS and READ_DATA, which act on the selected application.
                command(card.isoDep, SELECT_APPLICATION, application);
                for (byte file : command(card.isoDep, GET_FILE_IDS)) {
                    // From offset 0, length 0: the whole file.
                    byte[] data = command(card.isoDep, READ_DATA, new byte[]{file, 0, 0, 0, 0, 0, 0});
                    request.files.add(new CardFile(encode(application), file, encode(data)));
                }
            }
            return request;
        } finally {
            card.close();
        }
    }

    /**
     * Sends a command and returns its answer, joined over the additional frames that the card asks
     * to be fetched (status 0xAF); a status other than OK (0x00) fails as an IOException.
     */
    static byte[] command(IsoDep card, int code, byte... data) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] reply = card.transceive(apdu(code, data));
        while (true) {
            // The last two bytes are SW1 SW2; SW1 0x91 marks a DESFire native answer and SW2 is
            // its status. A reply shorter than two bytes fails.
            int length = reply.length - 2;
            if (length < 0 || (reply[length] & 0xFF) != 0x91) {
                throw new IOException("Not a DESFire answer");
            }
            answer.write(reply, 0, length);
            int status = reply[length + 1] & 0xFF;
            if (status == 0x00) {
                return answer.toByteArray();
            }
            if (status != ADDITIONAL_FRAME) {
                throw new IOException(String.format("DESFire command %02X failed with status %02X", code, status));
            }
            // The fetch of the next frame sends no data; its answer is appended to the earlier
            // frames.
            reply = card.transceive(apdu(ADDITIONAL_FRAME));
        }
    }

    /** CLA 0x90, INS the command, P1 P2 0, then Lc and the data if there is any, and Le 0. */
    static byte[] apdu(int code, byte... data) {
        // No data gives 5 bytes: 90, code, 00 00, Le 00. Seven data bytes give 13: 90 BD 00 00 07,
        // the data, 00. Lc is one byte, so data is at most 255 bytes.
        byte[] apdu = new byte[data.length == 0 ? 5 : 6 + data.length];
        apdu[0] = (byte) 0x90;
        apdu[1] = (byte) code;
        if (data.length > 0) {
            apdu[4] = (byte) data.length;
            System.arraycopy(data, 0, apdu, 5, data.length);
        }
        return apdu;
    }

    static String encode(byte[] bytes) {
        // NO_WRAP keeps the Base64 free of line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
