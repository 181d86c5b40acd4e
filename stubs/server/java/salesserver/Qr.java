// Stand-in for the app's sales server, written from the app's calls, for tests and local runs.
// Renders ticket images: a real QR code (ZXing core) and a visual-inspection image, both as PNG.
package salesserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Qr {

    private Qr() {
    }

    /** Maps the app's errorCorrectionLevel values (Low, Medium, Quartile, High, or L/M/Q/H); null if unknown. */
    static ErrorCorrectionLevel level(String name) {
        if (name == null) return ErrorCorrectionLevel.L;
        switch (name.trim().toUpperCase()) {
            case "L": case "LOW": return ErrorCorrectionLevel.L;
            case "M": case "MEDIUM": return ErrorCorrectionLevel.M;
            case "Q": case "QUARTILE": return ErrorCorrectionLevel.Q;
            case "H": case "HIGH": return ErrorCorrectionLevel.H;
            default: return null;
        }
    }

    /** Encodes the text as a QR code of exactly width x height pixels and returns PNG bytes. */
    static byte[] qrPng(String text, int width, int height, ErrorCorrectionLevel level) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
            return png(img);
        } catch (WriterException e) {
            throw new IllegalArgumentException("QR encoding failed: " + e.getMessage(), e);
        }
    }

    /**
     * The visual-inspection image: a still PNG (not an animation) in the colour of the day, so an
     * inspector can tell today's tickets apart at a glance, with diagonal stripes.
     */
    static byte[] inspectionPng(LocalDate day, int size) {
        int[] palette = {0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFFBC02D, 0xFF7B1FA2, 0xFFF57C00, 0xFF0097A7};
        int colour = palette[(int) (day.toEpochDay() % palette.length)];
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int stripe = Math.max(4, size / 10);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.setRGB(x, y, ((x + y) / stripe) % 2 == 0 ? colour : 0xFFFFFFFF);
            }
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
