/*
 * Builds XQ01 frames from single-colour Android bitmaps under Robolectric. It checks the dot
 * bytes, the length field in the header and the CRC trailer, and checks that refused images and
 * shutdown times leave the command empty.
 */
package com.prideza.sdk2.command.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.prideza.sdk2.util.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** XQ01 layout bitmaps and the settings it refuses (these paths use Android Bitmap and Log). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XQ01CmdBitmapTest {

    private static Bitmap filled(int width, int height, int color) {
        // eraseColor sets every pixel, so a black image turns into all-set dot bytes and the
        // expected dots are uniform.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void layoutBitmapGoesOutAsDotMatrixFrameWithCrc() {
        XQ01Cmd cmd = new XQ01Cmd();
        cmd.addDeadlineCmd(filled(120, 40, Color.BLACK));
        byte[] frame = cmd.getBytes();
        // 120 pixels a row at one bit per pixel is 15 bytes, and 40 rows make 600.
        int dots = 15 * 40;
        assertEquals(8 + dots + 4, frame.length);
        // Bytes 5 and 6 read 0x025D = 605: the 4 bytes from 01 through the command byte, plus 600
        // dots, plus 1.
        assertEquals("0D 0A 1F 55 01 02 5D 0B", HexUtil.hex(Arrays.copyOf(frame, 8)));
        for (int i = 8; i < 8 + dots; i++) {
            assertEquals((byte) 0xFF, frame[i]);
        }
        // The CRC covers frame[4] up to the end of the dots, leaving out the leading 0D 0A 1F 55.
        assertArrayEquals(new XQ01Cmd().flash_crc32_ret(Arrays.copyOfRange(frame, 4, 8 + dots)),
                Arrays.copyOfRange(frame, 8 + dots, frame.length));
    }

    @Test
    public void restoreDefaultModeSendsABlankSignImage() {
        XQ01Cmd cmd = new XQ01Cmd();
        cmd.restoreDefaultMode();
        byte[] frame = cmd.getBytes();
        // A 208 by 24 image takes 26 bytes a row, 624 in all; the length field 0x0275 = 629 = 4 +
        // 624 + 1.
        int dots = 26 * 24;
        assertEquals("0D 0A 1F 55 01 02 75 01", HexUtil.hex(Arrays.copyOf(frame, 8)));
        // Every dot byte is zero, so the blank image has no bit set.
        assertArrayEquals(new byte[dots], Arrays.copyOfRange(frame, 8, 8 + dots));
        assertEquals(8 + dots + 4, frame.length);
    }

    @Test
    public void wrongSizedImagesAndIllegalShutdownTimesAddNothing() {
        XQ01Cmd cmd = new XQ01Cmd();
        // Each call below gets an input it refuses: 207 wide instead of 208, 41 rows instead of
        // 40, null, a recycled bitmap, and a 24 by 208 image with width and height swapped.
        cmd.addSignOrRemarkCmd(filled(207, 24, Color.BLACK));
        cmd.addDeadlineCmd(filled(120, 41, Color.BLACK));
        cmd.addDeadlineCmd(null);
        Bitmap recycled = filled(208, 24, Color.BLACK);
        recycled.recycle();
        cmd.addStartTimeCmd(recycled);
        cmd.addEndTimeCmd(filled(24, 208, Color.BLACK));
        // Hour 24, minute 61, a negative hour and 0:04 are all refused, while 0:05 is accepted
        // further down.
        cmd.setShutdownTime(24, 0);
        cmd.setShutdownTime(1, 61);
        cmd.setShutdownTime(0, 4);
        cmd.setShutdownTime(-1, 10);
        // Nothing at all is queued, not even a 0D 0A lead.
        assertEquals(0, cmd.getBytes().length);
        cmd.setShutdownTime(0, 5);
        // The shutdown frame has no 0D 0A and no CRC; its last two bytes are the hour and the
        // minute.
        assertEquals("1F 1B 1F 2E 11 12 13 14 00 05", HexUtil.hex(cmd.getBytes()));
    }
}
