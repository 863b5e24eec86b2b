package com.milerio.spec.m60;

import static com.milerio.LoopbackReader.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.milerio.LoopbackReader;
import com.milerio.reader.ADReader;
import com.milerio.spec.ISO18000p6CTagDataReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * M60, ISO18000-6C inventory: the protocol section of the request and the tag reports decoded from
 * the answer, as PICC_Inventory sends and reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M60Iso180006cInventoryTest {

    /** Frames: 05, length (counts itself to the CRC), address, payload, CRC-16 low first. */
    static class M60 extends LoopbackReader {
        byte[] inventoryAnswer;

        M60() throws IOException {
            super();
        }

        @Override
        protected byte[] readRequest(DataInputStream in) throws IOException {
            byte[] head = new byte[2];
            in.readFully(head);
            byte[] frame = Arrays.copyOf(head, 1 + (head[1] & 0xFF));
            in.readFully(frame, 2, frame.length - 2);
            return frame;
        }

        @Override
        protected byte[] answer(byte[] req) {
            byte[] f = new byte[inventoryAnswer.length + 5];
            f[0] = 0x05;
            f[1] = (byte) (inventoryAnswer.length + 4);
            f[2] = (byte) 0xFF;
            System.arraycopy(inventoryAnswer, 0, f, 3, inventoryAnswer.length);
            int crc = 0xFFFF;
            for (int i = 1; i < f.length - 2; i++) {
                crc ^= f[i] & 0xFF;
                for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
            }
            f[f.length - 2] = (byte) crc;
            f[f.length - 1] = (byte) (crc >> 8);
            return f;
        }
    }

    private M60 reader;
    private ADReader m60;

    @Before
    public void open() throws IOException {
        reader = new M60();
        m60 = ADReader.create("M60", "NET");
        assertEquals(0, m60.Init());
        assertEquals(0, m60.OpenNet("127.0.0.1", reader.port()));
    }

    @After
    public void close() throws IOException {
        m60.Close();
        reader.close();
    }

    @Test
    public void inventoryWithDefaultParametersReportsEpcAndRssi() {
        // inventory, sta 0, stop type 0, 1 tag in mode 0, 1 report of 23 bytes: protocol 1,
        // antenna 1, metadata EPC and RSSI, 128 bits (CRC, PC, 12 EPC bytes), RSSI 0xC8
        reader.inventoryAnswer = bytes(0x21, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01,
                0x17, 0x01, 0x01, 0x09, 0x00, 0x80, 0x00,
                0x12, 0x34, 0x30, 0x00, 0xE2, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
                0x08, 0x09, 0xC8);
        assertEquals(0, m60.PICC_Inventory((byte) 1, null, 0, null));
        // flags: protocol section and stop trigger; 1 section: protocol 1, antenna 0, 5 bytes
        // (no select, read, metadata or access; sel, session, target 0, Q 0xFF); stop trigger
        // type 3, 10000 ms, 0 tags
        assertArrayEquals(bytes(0x05, 0x18, 0xFF, 0x21, 0x00, 0x06, 0x00, 0x01, 0x01, 0x00, 0x05,
                0x00, 0x00, 0x00, 0x00, 0xFF, 0x03, 0x10, 0x27, 0x00, 0x00, 0x00, 0x00, 0xFC, 0xA1),
                reader.requests.get(0));
        ISO18000p6CTagDataReport r = (ISO18000p6CTagDataReport) m60.GetTagDataReport((byte) 1);
        assertEquals(4, r.m_AIPType);
        assertEquals(1, r.m_PICCType);
        assertEquals(1, r.m_AntID);
        assertEquals(128, r.m_bitsLen);
        assertEquals((byte) 0xC8, r.m_RSSI);
        assertArrayEquals(bytes(0x12, 0x34, 0x30, 0x00, 0xE2, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04,
                0x05, 0x06, 0x07, 0x08, 0x09), r.m_epc.GetReadtableBuffer());
    }

    @Test
    public void antennaIdsTheReaderLacksAreLeftOutOfTheRequest() {
        // inventory, sta 0, stop type 0, no tags, no reports
        reader.inventoryAnswer = bytes(0x21, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00);
        assertEquals(0, m60.PICC_Inventory((byte) 1, new byte[]{0, 1, 65}, 0, null));
        // flags: antennas, protocol section and stop trigger; 1 antenna: tx 1, rx 1; 1 section
        assertArrayEquals(bytes(0x21, 0x00, 0x07, 0x00, 0x01, 0x01, 0x01, 0x01),
                Arrays.copyOfRange(reader.requests.get(0), 3, 11));
    }

    @Test
    public void reportCutShortIsDroppedAndTheNextStillDecodes() {
        // 2 reports: the first says 32 EPC bits but its 6 bytes end before them; the second,
        // antenna 2, carries read count 5 and 4 bytes of tag data
        reader.inventoryAnswer = bytes(0x21, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02,
                0x06, 0x01, 0x01, 0x01, 0x00, 0x20, 0x00,
                0x0B, 0x01, 0x02, 0x30, 0x00, 0x05, 0x00, 0x04, 0xDE, 0xAD, 0xBE, 0xEF);
        assertEquals(0, m60.PICC_Inventory((byte) 1, null, 0, null));
        assertEquals(1, m60.GetTagReportCount());
        ISO18000p6CTagDataReport r = (ISO18000p6CTagDataReport) m60.GetTagDataReport((byte) 1);
        assertEquals(2, r.m_AntID);
        assertEquals(5, r.m_readCnt);
        assertNull(r.m_Identifier);
        assertArrayEquals(bytes(0xDE, 0xAD, 0xBE, 0xEF), r.m_tagData.GetReadtableBuffer());
    }
}
