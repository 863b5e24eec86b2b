/*
 * Drives OctpDeviceInterface through a NET connection string to OctpDeviceSim on loopback TCP and
 * checks the return code of each call. The tests cover a full open-to-close session, refusal
 * before open, tag errors returned as status, a silent reader, bad-CRC opens and a line closed by
 * the far end. Each test gets a fresh simulator holding TAG_A and TAG_B and a fresh interface,
 * which tearDown closes.
 */
package com.evvivik.readlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvivik.readlib.impl.Device;
import com.evvivik.readlib.impl.NetworkReader;
import com.evvivik.readlib.tag.LabReportDataParseUtil;
import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.tag.TagInformation;
import com.evvivik.readlib.tag.TagList;
import com.evvivik.readlib.util.CacheNode;
import com.evvivik.readlib.util.Equipment;
import com.evvivik.readlib.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import standin.OctpDeviceSim;

/**
 * OctpDeviceInterface over NET against the simulated reader (Device's frame protocol on loopback TCP).
 */
public class OctpDeviceInterfaceTest {
    private static final String TAG_A = "E004010012345678";
    private static final String TAG_B = "E0040100AABBCCDD";

    private OctpDeviceSim sim;
    private String conn;
    private final OctpDeviceInterface reader = new OctpDeviceInterface();

    @Before
    public void setUp() throws Exception {
        sim = new OctpDeviceSim(0, TAG_A, TAG_B);
        // The simulator starts on port 0, and start returns the port it got, which becomes the
        // third field of the connection string.
        conn = "NET;127.0.0.1;" + sim.start() + ";";
    }

    @After
    public void tearDown() {
        // This also runs when the test never opened the reader; before an open, Close returns -7
        // rather than throwing.
        reader.Reader_Close();
        sim.stop();
    }

    @Test
    public void openInventoryWriteReadClose() {
        assertEquals(0, reader.Reader_Open(conn));

        Equipment equipment = new Equipment();
        assertEquals(0, reader.Reader_ReaderInfor(equipment));
        assertEquals(3, equipment.getEquipmentCode());
        assertEquals("读写板（大）", equipment.getEquipmentType());
        assertEquals("2.1", equipment.getFirmwareVersion());

        TagList tags = new TagList();
        assertEquals(0, reader.Reader_Inventory(1, 0, tags));
        assertEquals(2, tags.getTagNum());
        TagAll second = tags.getTagArrayList().get(1);
        assertEquals(TAG_A, tags.getTagArrayList().get(0).getTagUid());
        assertEquals(TAG_B, second.getTagUid());
        assertEquals("NXP ICODE SLIX", second.getTagType());

        // connect by the uid as inventory shows it; the interface reverses it for the wire
        assertEquals(0, reader.Reader_Connect_15693(0, Utils.hexStrToBytes(TAG_B)));
        byte[] written = {1, 2, 3, 4, 5, 6, 7, 8};
        // Writes blocks 4 and 5, four bytes each, on the connected tag, then locks block 5.
        assertEquals(0, reader.Reader_WriteData_15693(0, 161, 4, 2, written));
        assertEquals(0, reader.Reader_LockData_15693(0, 161, 5, 1));

        byte[] read = new byte[10];
        assertEquals(0, reader.Reader_ReadData_15693(0, 161, 4, 2, read));
        // Each 4-byte block comes back behind one extra byte, 0 for block 4 and 1 for block 5 (the
        // block just locked), so two blocks fill 10 bytes.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 1, 5, 6, 7, 8}, read);

        TagInformation info = new TagInformation();
        assertEquals(0, reader.Reader_LabelInformation_15693(0, 161, info));
        assertEquals(TAG_B, info.getUid());
        assertEquals(27, info.getBlakUnm());

        assertEquals(0, reader.Reader_Close());
        // 0xFFFFFFF9 is the int -7, the same code that calls get before any open.
        assertEquals(0xFFFFFFF9, reader.Reader_Inventory(1, 0, new TagList()));
        // Close also drops the Device registered under this connection string.
        assertNull(Device.getDevice(conn));
    }

    /** An inventory report with a 14443A tag of unknown type (0xFF: no DSFID byte) before a 15693 tag. */
    @Test
    public void reportWithUnknown14443ATagParsesBothTags() {
        TagList tags = new TagList();
        // The second tag's uid bytes DDCCBBAA000104E0 are TAG_B in reverse byte order, and the
        // parser turns them back; the first uid is kept as given.
        LabReportDataParseUtil.parseRW7601(new CacheNode(Utils.hexStrToBytes(
                "0102" + "FF04A1B2C3D4" + "110800" + "DDCCBBAA000104E0")), tags);
        assertEquals(2, tags.getTagArrayList().size());
        assertEquals("A1B2C3D4", tags.getTagArrayList().get(0).getTagUid());
        assertEquals(TAG_B, tags.getTagArrayList().get(1).getTagUid());
    }

    @Test
    public void callsBeforeOpenAreRefused() {
        // Close, info and read all return -7 when nothing has been opened.
        assertEquals(-7, reader.Reader_Close());
        assertEquals(-7, reader.Reader_ReaderInfor(new Equipment()));
        assertEquals(-7, reader.Reader_ReadData_15693(0, 161, 0, 1, new byte[5]));
    }

    @Test
    public void tagErrorsComeBackAsReaderStatus() {
        assertEquals(0, reader.Reader_Open(conn));
        // addressed mode needs a connected tag
        assertEquals(0x10, reader.Reader_ReadData_15693(0, 161, 0, 1, new byte[5]));
        assertEquals(0x10, reader.Reader_GetReaderLastReturnError());
        // non-addressed mode talks to the tag in the field; blocks past the tag's end are refused
        assertEquals(5, reader.Reader_ReadData_15693(0, 162, 27, 2, new byte[10]));
        assertEquals(0, reader.Reader_LockData_15693(0, 162, 0, 1));
        // Block 0 was just locked, so the write to it is refused with 0x11.
        assertEquals(0x11, reader.Reader_WriteData_15693(0, 162, 0, 1, new byte[4]));
        // a tag that left the field can no longer be connected
        sim.removeTag(TAG_A);
        assertEquals(0x10, reader.Reader_Connect_15693(0, Utils.hexStrToBytes(TAG_A)));
    }

    @Test
    public void silentReaderTimesOut() {
        assertEquals(0, reader.Reader_Open(conn));
        // The timeout is set before the fault, so the silent call below runs into it and returns
        // 7.
        assertEquals(0, reader.Reader_SetCommuImmeTimeout(300));
        sim.setFault(OctpDeviceSim.Fault.SILENT);
        assertEquals(7, reader.Reader_ReaderInfor(new Equipment()));
        // the reader answers again once it is back
        sim.setFault(OctpDeviceSim.Fault.NONE);
        assertEquals(0, reader.Reader_ReaderInfor(new Equipment()));
    }

    @Test
    public void badCrcFailsOpenAndRemovesDevice() {
        sim.setFault(OctpDeviceSim.Fault.BAD_CRC);
        // A bad CRC in the reply makes open return 12, no device stays under the connection
        // string, and later calls get -7.
        assertEquals(12, reader.Reader_Open(conn));
        assertNull(Device.getDevice(conn));
        assertEquals(-7, reader.Reader_ReaderInfor(new Equipment()));
    }

    @Test
    public void failedOpenKeepsTheOpenReader() throws Exception {
        assertEquals(0, reader.Reader_Open(conn));
        // A second simulator answers with a bad CRC; opening it fails without closing or replacing
        // the reader opened first.
        OctpDeviceSim broken = new OctpDeviceSim(0, TAG_A);
        broken.setFault(OctpDeviceSim.Fault.BAD_CRC);
        try {
            assertEquals(12, reader.Reader_Open("NET;127.0.0.1;" + broken.start() + ";"));
        } finally {
            broken.stop();
        }
        assertEquals(0, reader.Reader_ReaderInfor(new Equipment()));
    }

    /** The far end closes the line: read says so (4) instead of "no data" (0) forever. */
    @Test
    public void lineClosedByTheReaderIsReported() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkReader line = new NetworkReader("127.0.0.1", server.getLocalPort());
            assertEquals(0, line.open());
            // Accepting and closing at once ends the line right after open.
            server.accept().close();
            byte[] buf = new byte[64];
            int res = 0;
            // Reads up to 100 times while read returns 0, since a read may report no data before
            // the close is seen; the loop stops at the first nonzero result.
            for (int i = 0; i < 100 && res == 0; i++) {
                res = line.read(buf, new AtomicInteger(), buf.length);
            }
            assertEquals(4, res);
            line.close();
        }
    }
}
