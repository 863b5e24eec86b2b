/*
 * Opens Book for a borrow with printer.out naming a temp file, then checks the ESC/POS bytes
 * written there. The receipt holds a fixed head, a raster image and the line after it, a Code 128
 * barcode, a QR code, and a fixed tail ending with a drawer pulse and a cut. The file is read
 * before the kiosk stops, and the finally block always removes the property and the file.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prideza.sdk2.util.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * The receipt Book prints when a printer is attached (the printer stand-in writes to the file
 * named by -Dprinter.out), as ESC/POS bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1066dp")
public class BookReceiptTest {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * Linear search that copies a slice at each position and returns the first start of part at or
     * after from, or -1.
     */
    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bookPrintsReceiptWithTitleLogoBarcodeQrEndingInDrawerPulseAndCut() throws Exception {
        Path out = Files.createTempFile("receipt", ".bin");
        System.setProperty("printer.out", out.toString());
        Kiosk kiosk = Kiosk.start();
        byte[] ticket;
        try {
            kiosk.device.open(Kiosk.book("我要借书", "R0001", "1234"));
            // The file is read as soon as open returns, so the receipt must be complete by then.
            ticket = Files.readAllBytes(out);
        } finally {
            kiosk.stop();
            System.clearProperty("printer.out");
            Files.delete(out);
        }

        // ESC @ resets, ESC d 3 feeds three lines, ESC a 1 centres, and ESC ! 0x30 selects double
        // height and width. The GBK title and a line feed follow.
        byte[] head = HexUtil.bytes("1B 40 1B 64 03 1B 61 01 1B 21 30 " + HexUtil.hex("票据测试\n".getBytes(GBK)) + " 0A");
        assertArrayEquals(head, Arrays.copyOf(ticket, head.length));

        // the launcher icon as a raster image 384 dots (48 bytes) wide, followed by its line feed
        int raster = indexOf(ticket, HexUtil.bytes("1D 76 30 00 30 00"), head.length);
        assertTrue(raster > 0);
        // The two bytes after xL=0x30 and xH=0 give the row count, low byte first; for example,
        // 0x40 0x01 means 320 rows.
        int rows = (ticket[raster + 6] & 0xFF) | (ticket[raster + 7] & 0xFF) << 8;
        assertTrue(rows > 0);
        // An 8-byte header plus 48 bytes per row points just past the image, where the line feed
        // must be, with the barcode caption right after it.
        int afterImage = raster + 8 + 48 * rows;
        byte[] next = "打印条码测试:\n".getBytes(GBK);
        assertEquals(0x0A, ticket[afterImage]);
        assertEquals(afterImage + 1, indexOf(ticket, next, afterImage));

        // GS k 73 selects Code 128 with length 0x0C, the 12 bytes of "{Bbarcode128", where {B
        // selects code set B.
        assertTrue(indexOf(ticket, HexUtil.bytes("1D 6B 49 0C " + HexUtil.hex("{Bbarcode128".getBytes(GBK))), afterImage) > 0);
        // GS ( k stores the QR data. Its pL of 0x11 = 17 is 3 plus the 14-byte text, and the store
        // is followed by the print-symbol command.
        assertTrue(indexOf(ticket, HexUtil.bytes("1D 28 6B 11 00 31 50 30 " + HexUtil.hex("www.smarnet.cc".getBytes(GBK))
                + " 1D 28 6B 03 00 31 51 30"), afterImage) > 0);

        // The tail centres, ESC M 1 selects the smaller font, then come the GBK text and a feed.
        // ESC d 4 feeds four lines, ESC p 0 with 0xFF 0xFF pulses drawer pin 0, and GS V 1 cuts.
        byte[] tail = HexUtil.bytes("1B 61 01 1B 4D 01 " + HexUtil.hex("测试完成!\r\n".getBytes(GBK))
                + " 0A 1B 64 04 1B 70 00 FF FF 1D 56 01");
        assertArrayEquals(tail, Arrays.copyOfRange(ticket, ticket.length - tail.length, ticket.length));
    }
}
