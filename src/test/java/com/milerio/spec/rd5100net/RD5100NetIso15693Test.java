/*
 * Runs the anapi ISO15693 calls against a local loopback reader that speaks the RD5100 network
 * frame: an 8-byte header whose bytes 6 and 7 give the body length, low byte first, then the body.
 * Each test opens the library on the fake's port, stores reply bodies in the fake by command type,
 * and drives inventory, tag-type parsing and connect. It then compares the exact frames the
 * library sent, which the fake logs in order. Setting failType makes the fake refuse one command
 * type, which reaches the error paths.
 */
package com.milerio.spec.rd5100net;

import static com.milerio.LoopbackReader.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.milerio.LoopbackReader;
import com.milerio.anapi.ADReaderInterface;
import com.milerio.anapi.ISO15693Interface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * RD5100 network reader, ISO15693: inventory, tag type found from the UID, connect and tag access
 * frames, as a caller reaches them through anapi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RD5100NetIso15693Test {

    /** Frames: id, type, status, length (2 bytes each, low first), then length bytes. */
    static class Rd5100Net extends LoopbackReader {
        /**
         * Reply bodies keyed by the command type byte; a type with no entry gets an empty body and
         * status 0.
         */
        final Map<Integer, byte[]> replies = new HashMap<>();
        /**
         * Command type to refuse; -1 matches no type, since the type is read as a value from 0 to
         * 255.
         */
        int failType = -1;

        Rd5100Net() throws IOException {
            super();
            replies.put(0x64, new byte[14]); // capabilities: version, product type, serial
        }

        @Override
        protected byte[] readRequest(DataInputStream in) throws IOException {
            byte[] hdr = new byte[8];
            in.readFully(hdr);
            // copyOf pads the header with zeros to the full frame size, and the next line fills in
            // the rest from the stream; a header ending 09 00 gives a 17-byte frame.
            byte[] req = Arrays.copyOf(hdr, 8 + (hdr[6] & 0xFF) + ((hdr[7] & 0xFF) << 8));
            in.readFully(req, 8, req.length - 8);
            return req;
        }

        @Override
        protected byte[] answer(byte[] req) {
            int type = req[2] & 0xFF;
            byte[] body = type == failType ? new byte[0] : replies.getOrDefault(type, new byte[0]);
            // The answer keeps the request's first 8 bytes, so id and type are echoed; status,
            // length and body are then overwritten, and any longer request body is cut off.
            byte[] a = Arrays.copyOf(req, 8 + body.length);
            // Status 1 marks the refused type; the LockAFI test shows the library turning it into
            // -17.
            a[4] = (byte) (type == failType ? 1 : 0);
            // The length is written low byte first, the same order readRequest reads it in.
            a[6] = (byte) body.length;
            a[7] = (byte) (body.length >> 8);
            System.arraycopy(body, 0, a, 8, body.length);
            return a;
        }
    }

    /**
     * A new fake is made for each test in open, so replies and the request log start fresh.
     */
    private Rd5100Net reader;
    private final ADReaderInterface hr = new ADReaderInterface();
    private final ISO15693Interface iso = new ISO15693Interface();

    @Before
    public void open() throws IOException {
        // Frames sent during open come first in the request log, so the tests find later frames by
        // their index after those.
        reader = new Rd5100Net();
        assertEquals(0, hr.RDR_Open("RDType=RD5100;CommType=NET;RemoteIp=127.0.0.1;RemotePort="
                + reader.port()));
    }

    @After
    public void close() throws IOException {
        hr.RDR_Close();
        reader.close();
    }

    /** Runs one inventory on antenna 1 whose report batch is records (antenna, DSFID, UID). */
    private void inventory(byte[] records, int crc) {
        // The report is 7 header bytes and then the records, 10 bytes each: one record gives 17
        // bytes with rep[1] = 1, and three give 37 bytes with rep[1] = 3.
        byte[] rep = new byte[7 + records.length];
        rep[1] = (byte) (records.length / 10);
        // The crc argument goes into bytes 5 and 6, low byte first.
        rep[5] = (byte) crc;
        rep[6] = (byte) (crc >> 8);
        System.arraycopy(records, 0, rep, 7, records.length);
        // Every later 0x65 request gets this body until a test replaces it.
        reader.replies.put(0x65, rep);
        Object list = ADReaderInterface.RDR_CreateInvenParamSpecList();
        ISO15693Interface.ISO15693_CreateInvenParam(list, (byte) 0, false, (byte) 0, (byte) 0);
        // Antenna 1 is passed as a one-element list, and a 0 result is required before any report
        // can be parsed.
        assertEquals(0, hr.RDR_TagInventory((byte) 1, new byte[]{1}, 0, list));
    }

    /**
     * Reads the report record at seek into uid and returns its tag type. The tests pass 1 for the
     * first record and 2 for each one after it, and aip must come back as 1.
     */
    private long tagType(byte seek, byte[] uid) {
        long[] aip = new long[1], tag = new long[1], ant = new long[1], uidLen = new long[1];
        assertEquals(0, ISO15693Interface.ISO15693_ParseTagDataReport(hr.RDR_GetTagDataReport(seek),
                aip, tag, ant, new byte[1], uid, uidLen));
        assertEquals(1, aip[0]);
        return tag[0];
    }

    @Test
    public void readsBlocksOfAnInventoriedSlix() {
        // one ICODE SLIX, UID E0 04 01 10 12 34 56 78, sent low byte first
        inventory(bytes(0x01, 0x00, 0x78, 0x56, 0x34, 0x12, 0x10, 0x01, 0x04, 0xE0), 0x53C0);
        // The second logged frame is a 0x61 request with a 9-byte body; the fake answers it with
        // an empty body, since only 0x64 and 0x65 have replies here.
        assertArrayEquals(bytes(0x02, 0x00, 0x61, 0x00, 0x00, 0x00, 0x09, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00), reader.requests.get(1));
        byte[] uid = new byte[8];
        // Type 7 comes back for this UID, and the same number is then passed to Connect.
        assertEquals(7, tagType((byte) 1, uid));
        // The parsed UID is in the reverse of the order it had in the record.
        assertArrayEquals(bytes(0xE0, 0x04, 0x01, 0x10, 0x12, 0x34, 0x56, 0x78), uid);

        assertEquals(0, iso.ISO15693_Connect(hr, 7, (byte) 1, uid));
        // The reply ends in two five-byte groups, each 00 followed by four data bytes; only the
        // data bytes reach buf, as the check below shows.
        reader.replies.put(0x6D, bytes(0x05, 0x02, 0x00,
                0x00, 0x11, 0x22, 0x33, 0x44, 0x00, 0x55, 0x66, 0x77, 0x88));
        long[] numRead = new long[1], bytesRead = new long[1];
        byte[] buf = new byte[16];
        assertEquals(0, iso.ISO15693_ReadMultiBlocks(false, 0, 2, numRead, buf, bytesRead));
        // antenna 1, SLIX hard id 7, read multiple blocks 0x0006, addressed, UID as sent by the
        // reader, 5 bytes: no security status, start block 0, 2 blocks
        assertArrayEquals(bytes(0x04, 0x00, 0x6D, 0x00, 0x00, 0x00, 0x13, 0x00,
                0x01, 0x07, 0x06, 0x00, 0x01, 0x78, 0x56, 0x34, 0x12, 0x10, 0x01, 0x04, 0xE0,
                0x05, 0x00, 0x00, 0x00, 0x02, 0x00), reader.requests.get(3));
        // Two blocks of four bytes give the 8 bytes counted in bytesRead.
        assertEquals(2, numRead[0]);
        assertEquals(8, bytesRead[0]);
        assertArrayEquals(bytes(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88),
                Arrays.copyOf(buf, 8));
    }

    /** Six bytes to two blocks of an ST25DV04K: the second block is filled up with zeros. */
    @Test
    public void writesSixBytesToTwoBlocksOfAnSt25dv() {
        inventory(bytes(0x01, 0x00, 0x21, 0x22, 0x23, 0x24, 0x00, 0x25, 0x02, 0xE0), 0xF973);
        byte[] uid = new byte[8];
        assertEquals(20, tagType((byte) 1, uid));
        assertEquals(0, iso.ISO15693_Connect(hr, 20, (byte) 1, uid));
        // A single 00 byte answers each transparent write.
        reader.replies.put(0x82, bytes(0x00));
        // Six bytes over two four-byte blocks: block 0 takes 01 to 04, and block 1 takes 05 06
        // plus two zeros. In the checked frame the length 0x13 = 19 is the flag, the count 0x10,
        // the 16 bytes and the delay 0x32 = 50.
        assertEquals(0, iso.ISO15693_WriteMultipleBlocks(0, 2, bytes(1, 2, 3, 4, 5, 6)));
        // transparent write, 19 bytes: flag 0, 16 bytes (tag flag, write single block 0x31, UID,
        // block 1, the last 2 bytes and 2 zeros), delay 50
        assertArrayEquals(bytes(0x05, 0x00, 0x82, 0x00, 0x00, 0x00, 0x13, 0x00, 0x00, 0x10,
                0x23, 0x31, 0x21, 0x22, 0x23, 0x24, 0x00, 0x25, 0x02, 0xE0, 0x01, 0x00,
                0x05, 0x06, 0x00, 0x00, 0x32), reader.requests.get(4));
    }

    @Test
    public void emptyNoisePageGivesALevelOfZero() {
        // noise page: no more pages, 0 sample bytes
        reader.replies.put(0x6E, bytes(0x00, 0x00));
        // Each output starts at 9, so reading zeros proves the call wrote them rather than leaving
        // them as they were.
        int[] min = {9}, avg = {9}, max = {9};
        // A page with no samples still returns 0, not an error, and all three levels become 0.
        assertEquals(0, hr.GetReader().GetNoiseLevel((byte) 1, min, avg, max));
        assertArrayEquals(new int[]{0, 0, 0}, new int[]{min[0], avg[0], max[0]});
    }

    @Test
    public void tellsTagTypesApartAndLocksAfiOfASlix2() {
        // Three records set rep[1] to 3; their antennas are 1, 2 and 1.
        inventory(bytes(
                0x01, 0x00, 0x01, 0x02, 0x03, 0x04, 0x00, 0x01, 0x04, 0xE0,   // ICODE SLI
                0x02, 0x00, 0x11, 0x12, 0x13, 0x14, 0x08, 0x01, 0x04, 0xE0,   // ICODE SLIX2
                0x01, 0x00, 0x21, 0x22, 0x23, 0x24, 0x00, 0x25, 0x02, 0xE0),  // ST25DV04K
                0x8D2D);
        byte[] slix2 = new byte[8];
        // Seek 1 reads the first record and each seek 2 reads the next one, so the three calls
        // return types 1, 10 and 20 in record order.
        assertEquals(1, tagType((byte) 1, new byte[8]));
        assertEquals(10, tagType((byte) 2, slix2));
        assertEquals(20, tagType((byte) 2, new byte[8]));

        // Connect uses antenna 1 even though the SLIX2 record came from antenna 2, and the command
        // frame below carries that 01.
        assertEquals(0, iso.ISO15693_Connect(hr, 10, (byte) 1, slix2));
        // From here on, every 0x6D request gets status 1 and an empty body.
        reader.failType = 0x6D;
        // The fake still logs the refused frame. Its length 0x0E = 14 is five bytes before the
        // UID, eight UID bytes and one 00.
        assertEquals(-17, iso.ISO15693_LockAFI());
        // SLIX2 hard id 0x0A, lock AFI 0x0009, no parameters
        assertArrayEquals(bytes(0x04, 0x00, 0x6D, 0x00, 0x00, 0x00, 0x0E, 0x00,
                0x01, 0x0A, 0x09, 0x00, 0x01, 0x11, 0x12, 0x13, 0x14, 0x08, 0x01, 0x04, 0xE0, 0x00),
                reader.requests.get(3));
    }

    @Test
    public void tagCommandsBeforeAnyConnectAreRefused() {
        // Without a Connect, commands from three tag families all return the same -1.
        assertEquals(-1, iso.NXPICODESLI_GetRandomNum(new int[1]));
        assertEquals(-1, iso.NXPICODESLI_SetPassword((byte) 0x10, 0, 0));
        assertEquals(-1, iso.ST25DV04K_ManageGPO((byte) 0));
    }
}
