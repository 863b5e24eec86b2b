/*
 * Checks that an ADReaderInterface opened on a simulated device over loopback TCP ends up driving
 * a ReaderInterfaceZY, and that device information, inventory, tag reports and config block writes
 * all pass through it. setUp starts a fresh simulator before each test and builds the NET
 * connection string from its port. tearDown stops it.
 */
package com.evvivik.readlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.util.Equipment;
import com.milerio.api.ADReaderInterface;
import com.milerio.api.ISO14443AInterface;
import com.milerio.api.ISO15693InterfaceZY;
import com.milerio.api.ReaderInterfaceZY;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.OctpDeviceSim;

/**
 * com.milerio's ADReaderInterface tries the AD protocol first; a reader that does not answer it is
 * opened again with this library's protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZyFallbackTest {
    private OctpDeviceSim sim;
    private String conStr;

    @Before
    public void setUp() throws Exception {
        // The UID given here is the one the inventory in openFallsBackToZyReader expects to get
        // back.
        sim = new OctpDeviceSim(0, 6, "E004010012345678");
        // start() supplies the port that ends the connection string, so each test reaches its own
        // simulator.
        conStr = "RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=" + sim.start();
    }

    @After
    public void tearDown() {
        sim.stop();
    }

    @Test
    public void openFallsBackToZyReader() {
        ADReaderInterface hr = new ADReaderInterface();
        assertEquals(0, hr.RDR_Open(conStr));
        // The open succeeded with 0, yet the interface underneath is the ZY reader.
        assertTrue(hr.getAnInterface().getAdReaderInterface() instanceof ReaderInterfaceZY);

        Equipment equipment = new Equipment();
        assertEquals(0, hr.RDR_GetReaderDevice(equipment));
        assertEquals(6, equipment.getEquipmentCode());
        assertEquals(4, equipment.getAntCount());

        // The inventory parameters are built by ISO15693InterfaceZY on the spec list that hr
        // created.
        Object specs = new ISO15693InterfaceZY().ISO15693_CreateInvenParam(hr.RDR_CreateInvenParamSpecList(),
                (byte) 1, false, (byte) 0, (byte) 0);
        assertEquals(0, hr.RDR_TagInventory((byte) 0, new byte[]{1}, 0, specs));
        assertEquals(1, hr.RDR_GetTagReportCount());
        assertEquals("E004010012345678", ((TagAll) hr.RDR_GetTagDataReport((byte) 1)).getTagUid());
        // a fresh object connects through hr; the reader knows no ISO14443A command (9)
        assertEquals(9, new ISO14443AInterface().ULTRALIGHT_Connect(hr, new byte[7]));

        assertEquals(0, hr.RDR_Close());
        // After RDR_Close, the report that was readable before now comes back null.
        assertNull(hr.RDR_GetTagDataReport((byte) 1));
    }

    /** AD config block 1 byte 0 is the reader's config block 0 byte 2, doubled. */
    @Test
    public void configBlockWritesReachTheReader() {
        ADReaderInterface hr = new ADReaderInterface();
        assertEquals(0, hr.RDR_Open(conStr));
        byte[] cfg = new byte[8];
        // The block is read first, so the later writes change only byte 0 and keep the other seven
        // bytes as the reader had them.
        assertEquals(0, hr.RDR_ReadCfgBlock(1, cfg));
        cfg[0] = 100;
        assertEquals(0, hr.RDR_WriteConfigBlock(1, cfg, 8, 0));
        // the same array changed and written again; 160 is 80 on the reader
        cfg[0] = (byte) 160;
        assertEquals(0, hr.RDR_WriteConfigBlock(1, cfg, 8, 0));
        byte[] dev = new byte[8];
        // This bypasses the AD layer and reads the ZY reader's own block 0 to see what reached the
        // device.
        assertEquals(0, ((ReaderInterfaceZY) hr.getAnInterface().getAdReaderInterface()).zyReader.Reader_ReadConfig(0, dev));
        // The stored value is 160 read as unsigned and halved, 160 / 2 = 80, even though (byte)
        // 160 is -96 in Java.
        assertEquals(80, dev[2]);
        assertEquals(0, hr.RDR_Close());
    }
}
