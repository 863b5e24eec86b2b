/*
 * Checks XQ01 frames and reply parsing as plain JUnit. Binary frames are 1F 55, then 01, a
 * two-byte big-endian length and a command byte with its payload, then a 4-byte CRC from
 * flash_crc32_ret. The two helpers check that length and CRC, either for one frame or for a run of
 * frames separated by CRLF. The tests cover the handshake, setting and computed frames, text
 * queries, raw shutdown bytes, and parsing of command, shutdown-time, print-memory and text
 * replies.
 */
package com.prideza.sdk2.command.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prideza.sdk2.util.HexUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** XQ01 label-printer frames and the replies the command set reads. */
public class XQ01CmdTest {

    /** Frame body after 0D 0A 1F 55: 01 lenHi lenLo cmd payload, then the 4 CRC bytes. */
    private static void assertFrameCrc(byte[] frame, int start, int end) {
        // Used only for its CRC function; a new instance has nothing queued.
        XQ01Cmd crc = new XQ01Cmd();
        byte[] body = Arrays.copyOfRange(frame, start, end - 4);
        // The length field counts the body plus one: for the handshake the body 01 00 05 09 is 4
        // bytes and the field reads 5.
        assertEquals("length field of " + HexUtil.hex(frame), body.length + 1,
                ((body[1] & 0xFF) << 8 | (body[2] & 0xFF)));
        assertArrayEquals("CRC of " + HexUtil.hex(frame), crc.flash_crc32_ret(body),
                Arrays.copyOfRange(frame, end - 4, end));
    }

    /**
     * Splits a buffer of frames, each ended by 0D 0A (a leading 0D 0A is shared with the previous
     * frame's end), and checks each frame's CRC.
     */
    private static int assertWrappedFramesCrc(byte[] bytes) {
        // The buffer must open with 0D 0A before its first frame.
        assertEquals(0x0D, bytes[0]);
        assertEquals(0x0A, bytes[1]);
        int frames = 0;
        int i = 2;
        while (i < bytes.length) {
            assertEquals(0x1F, bytes[i]);
            assertEquals(0x55, bytes[i + 1]);
            // The length is big-endian at i+3 and i+4, right after 1F 55 01.
            int len = (bytes[i + 3] & 0xFF) << 8 | (bytes[i + 4] & 0xFF);
            // From i the frame is 1F 55, then len - 1 body bytes, then 4 CRC bytes, so it ends at
            // i + 2 + len + 3; len 9 at i = 2 gives end 16.
            int end = i + 2 + len + 3;
            assertFrameCrc(bytes, i + 2, end);
            assertEquals(0x0D, bytes[end]);
            assertEquals(0x0A, bytes[end + 1]);
            frames++;
            i = end + 2;
            // A second 0D 0A right after the closing pair is the next frame's lead and is skipped,
            // so one pair alone also works as a separator.
            if (i + 1 < bytes.length && bytes[i] == 0x0D && bytes[i + 1] == 0x0A) {
                i += 2;
            }
        }
        // The count lets the caller check how many frames a group of calls queued.
        return frames;
    }

    @Test
    public void handshakeCarriesTheCrcOfItsBody() {
        byte[] handshake = new XQ01Cmd().getHandshakeCmd();
        // The handshake has no 0D 0A lead, so its body starts at index 2.
        assertEquals("1F 55 01 00 05 09 C8 4B 7E 73", HexUtil.hex(handshake));
        assertFrameCrc(handshake, 2, handshake.length);
    }

    @Test
    public void everyFixedSettingFrameCarriesTheCrcOfItsBody() {
        int frames = 0;
        // Each model gets a new command, so each buffer holds only that call's frames.
        for (int model = 1; model <= 3; model++) {
            XQ01Cmd cmd = new XQ01Cmd();
            cmd.useModel(model);
            frames += assertWrappedFramesCrc(cmd.getBytes());
        }
        // Every DateFormat value is sent with SetType.both.
        for (XQ01Cmd.DateFormat format : XQ01Cmd.DateFormat.values()) {
            XQ01Cmd cmd = new XQ01Cmd();
            cmd.setTimeFormat(format, XQ01Cmd.SetType.both);
            frames += assertWrappedFramesCrc(cmd.getBytes());
        }
        XQ01Cmd cmd = new XQ01Cmd();
        cmd.switchPrintMemory(true);
        cmd.switchPrintMemory(false);
        cmd.restoreDefaultDeadline();
        cmd.restoreDefaultStartTime();
        cmd.restoreDefaultEndTime();
        cmd.deletePrintMemory();
        frames += assertWrappedFramesCrc(cmd.getBytes());
        // The expected total must equal the frames found over all three groups, so any call that
        // queues more or fewer frames fails here.
        assertEquals(3 + 10 + 6, frames);
    }

    @Test
    public void computedFramesPackTheirFieldsUnderAValidCrc() {
        XQ01Cmd cmd = new XQ01Cmd();
        cmd.addSetKeyCmd(2, 5, 300, 1);
        byte[] key = cmd.getBytes();
        // Fields 2 and 5 share one byte as 0x25, 300 goes out high byte first as 01 2C, then comes
        // 01; the length 9 is 8 body bytes plus one.
        assertEquals("0D 0A 1F 55 01 00 09 03 25 01 2C 01", HexUtil.hex(Arrays.copyOf(key, 12)));
        assertFrameCrc(key, 4, key.length);

        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, yet MARCH goes out as 03; 2024 becomes 0x18 (24), and
        // 14:05:07 becomes 0E 05 07.
        cal.set(2024, Calendar.MARCH, 9, 14, 5, 7);
        cmd = new XQ01Cmd();
        cmd.addCalibrationTimeCmd(cal.getTime());
        byte[] time = cmd.getBytes();
        assertEquals("0D 0A 1F 55 01 00 0B 04 18 03 09 0E 05 07", HexUtil.hex(Arrays.copyOf(time, 14)));
        assertFrameCrc(time, 4, time.length);

        cmd = new XQ01Cmd();
        cmd.restoreKeyCmd();
        cmd.addSetTimeFormatCmd(0x104);
        cmd.confirmCalibrationTimeCmd(false);
        byte[] all = cmd.getBytes();
        // The three frames are queued in call order, each with its own 0D 0A lead: 12 bytes for
        // the frame without a payload and 13 for each frame with one payload byte.
        assertEquals(12 + 13 + 13, all.length);
        assertFrameCrc(all, 4, 12);
        // 0x104 goes out as the single byte 04, which is only its low byte.
        assertEquals(0x04, all[12 + 8]);
        assertFrameCrc(all, 12 + 4, 12 + 13);
        // false goes out as 02.
        assertEquals(0x02, all[25 + 8]);
        assertFrameCrc(all, 25 + 4, 25 + 13);
    }

    @Test
    public void printMemoryQueryAsksForOneRecordOnlyInRange() {
        XQ01Cmd cmd = new XQ01Cmd();
        // 7 is padded to three digits and 700 is kept, while 0 and 701, just outside 1 to 700,
        // both fall back to ALL.
        cmd.queryPrintMemory(7);
        cmd.queryPrintMemory(700);
        cmd.queryPrintMemory(0);
        cmd.queryPrintMemory(701);
        // Each query is ASCII text wrapped in CRLF on both sides, with no 1F 55 header and no CRC.
        assertEquals("\r\nPRINT_MEMORY_NUM 007\r\n\r\nPRINT_MEMORY_NUM 700\r\n"
                        + "\r\nPRINT_MEMORY_NUM ALL\r\n\r\nPRINT_MEMORY_NUM ALL\r\n",
                new String(cmd.getBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void shutdownTimeIsSentAsRawHourAndMinuteBytes() {
        XQ01Cmd cmd = new XQ01Cmd();
        cmd.setShutdownTime(1, 30);
        // 30 minutes goes out as the raw byte 1E.
        assertEquals("1F 1B 1F 2E 11 12 13 14 01 1E", HexUtil.hex(cmd.getBytes()));
        cmd = new XQ01Cmd();
        cmd.setNeverShutdown();
        // Never shutting down is sent as EE EE in the hour and minute places.
        assertEquals("1F 1B 1F 2E 11 12 13 14 EE EE", HexUtil.hex(cmd.getBytes()));
    }

    @Test
    public void shutdownTimeReplyIsReadAfterTheTimeHeader() {
        XQ01Cmd cmd = new XQ01Cmd();
        // The header is found even after a leading 00, and the two bytes after it are read as hour
        // and minute.
        assertArrayEquals(new int[]{1, 30}, cmd.analyzeRespShutdownTime(HexUtil.bytes("00 54 69 6D 65 3A 01 1E")));
        // FF FF is read as 0 hours and 30 minutes, and EE EE in the next case as 0 and 0, not as
        // their raw byte values.
        assertArrayEquals(new int[]{0, 30}, cmd.analyzeRespShutdownTime(HexUtil.bytes("54 69 6D 65 3A FF FF")));
        assertArrayEquals(new int[]{0, 0}, cmd.analyzeRespShutdownTime(HexUtil.bytes("54 69 6D 65 3A EE EE")));
        // header without both time bytes, or no header at all
        assertArrayEquals(new int[]{-1, -1}, cmd.analyzeRespShutdownTime(HexUtil.bytes("54 69 6D 65 3A 01")));
        assertArrayEquals(new int[]{-1, -1}, cmd.analyzeRespShutdownTime(HexUtil.bytes("54 69 6D 01 1E")));
        // A null reply gives the same -1, -1 instead of throwing.
        assertArrayEquals(new int[]{-1, -1}, cmd.analyzeRespShutdownTime(null));
    }

    @Test
    public void commandReplyIsAcceptedOnlyWithHeaderAndCrc() {
        XQ01Cmd cmd = new XQ01Cmd();
        // The body 03 00 08 00 00 00 09 is 7 bytes, so the length field is 8, and the last four
        // bytes are the CRC.
        byte[] reply = HexUtil.bytes("1F 55 03 00 08 00 00 00 09 BA 74 CC 22");
        assertTrue(cmd.recognizePrinter(reply));
        // The parsed result is the two bytes 09 00.
        assertArrayEquals(new byte[]{0x09, 0x00}, cmd.parseRespCmd(reply));

        byte[] badCrc = reply.clone();
        // Flipping one bit of the last CRC byte makes the reply unrecognised, and parseRespCmd
        // falls back to FF FF.
        badCrc[12] ^= 1;
        assertFalse(cmd.recognizePrinter(badCrc));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF}, cmd.parseRespCmd(badCrc));
        byte[] badHead = reply.clone();
        // Changing the byte after 1F 55 from 03 to 01 also gives the FF FF fallback.
        badHead[2] = 0x01;
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF}, cmd.parseRespCmd(badHead));
    }

    @Test
    public void printMemoryReplyStopsAtSendEndAndSkipsBadLines() {
        String reply = "1:1700000000000 12:30\r\n"
                + "2:oops 12:31\r\n"
                + "3:1700000060000\r\n"
                + "\r\n"
                + "4:1700000120000 12:32\r\n"
                + "SEND_END\r\n"
                + "5:1700000180000 12:33\r\n";
        List<XQ01Cmd.PrintRecord> records = new XQ01Cmd().analyzeRespPrintMemory(reply.getBytes(StandardCharsets.US_ASCII));
        assertEquals(2, records.size());
        assertEquals(1, records.get(0).getIndex());
        // The number before the space is read as milliseconds since the epoch.
        assertEquals(1700000000000L, records.get(0).getTime().getTime());
        assertEquals(4, records.get(1).getIndex());
    }

    @Test
    public void textRepliesAreReadByKeyword() {
        XQ01Cmd cmd = new XQ01Cmd();
        // The result depends on which keywords appear, not on how many: DAY HOUR gives YMD, HOUR
        // alone gives YMDH, and no known keyword gives null.
        assertEquals(XQ01Cmd.DateFormat.YMDHm, cmd.analyzeRespTimeFormat("YEAR MON DAY HOUR MINUTE".getBytes()));
        assertEquals(XQ01Cmd.DateFormat.YMD, cmd.analyzeRespTimeFormat("DAY HOUR".getBytes()));
        assertEquals(XQ01Cmd.DateFormat.YMDH, cmd.analyzeRespTimeFormat("HOUR".getBytes()));
        assertNull(cmd.analyzeRespTimeFormat("NONE".getBytes()));
        // The state comes from OPEN or CLOSE after MEMORY:, and the separator is the text after
        // TIMESEPAROR: with the CRLF removed.
        assertTrue(cmd.analyzeRespPrintMemoryState("MEMORY:OPEN\r\n".getBytes()));
        assertFalse(cmd.analyzeRespPrintMemoryState("MEMORY:CLOSE\r\n".getBytes()));
        assertEquals("-", cmd.analyzeRespTimeSeparator("TIMESEPAROR:-\r\n".getBytes()));
    }
}
