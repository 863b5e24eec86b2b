package com.milerio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.milerio.anapi.GFunction;
import com.milerio.reader.ADReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import standin.M201Sim;

/**
 * An M201 reader (simulated) driven through the SDK facade the way the app uses it: open over the
 * network or a serial line, reader information, ISO15693 inventory, block write and read, close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M201ReaderTest {
    static final String SLI = "E004010050A1B2C3";
    static final String SLIX = "E004011050A1B2C4";
    static final String SLIX2 = "E004010850A1B2C5";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private M201Sim sim;
    private final ADReaderInterface rd = new ADReaderInterface();
    private final ISO15693Interface iso = new ISO15693Interface();

    @After
    public void tearDown() throws Exception {
        rd.RDR_Close();
        if (sim != null) sim.stop();
    }

    /** A reader file with the given firmware version and the two tags (SLI with data in block 0-1); a SLIX2 off the field. */
    private String readerFile(String version) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("{\"version\":\"" + version + "\",\"productType\":\"690201\",\"serial\":\"2024000001\","
                + "\"address\":1,\"tags\":["
                + "{\"uid\":\"" + SLI + "\",\"afi\":7,\"data\":\"30313233343536370102030405060708090A0B0C\"},"
                + "{\"uid\":\"" + SLIX + "\"},{\"uid\":\"" + SLIX2 + "\",\"onField\":false}]}").getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    private void openNet(String version) throws Exception {
        sim = new M201Sim(readerFile(version));
        int port = sim.startTcp(0);
        assertEquals(0, rd.RDR_Open("RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=" + port));
    }

    /** Inventory; returns "UID type-name" of each tag found. */
    private List<String> inventory() {
        Object list = rd.RDR_CreateInvenParamSpecList();
        assertNotNull(iso.ISO15693_CreateInvenParam(rd, list, (byte) 0, false, (byte) 0, (byte) 0));
        assertEquals(0, rd.RDR_TagInventory((byte) 1, new byte[]{1}, 0, list));
        List<String> found = new ArrayList<>();
        for (Object r = rd.RDR_GetTagDataReport((byte) 1); r != null; r = rd.RDR_GetTagDataReport((byte) 2)) {
            ISO15693Tag t = new ISO15693Tag();
            assertEquals(0, iso.ISO15693_ParseTagDataReport(r, t));
            found.add(GFunction.encodeHexStr(t.uid) + " " + iso.GetTagNameById(t.tag_id));
        }
        return found;
    }

    private int connect(String uid, long tagType) {
        return iso.ISO15693_Connect(rd, tagType, (byte) 1, GFunction.decodeHex(uid));
    }

    @Test
    public void openInfoInventoryWriteReadClose() throws Exception {
        openNet("1104");
        StringBuffer info = new StringBuffer();
        assertEquals(0, rd.RDR_GetReaderInfor(info));
        assertEquals("11.04:690201:2024000001", info.toString());

        List<String> tags = inventory();
        assertEquals(2, tags.size());
        assertEquals(SLI + " NXP ICODE SLI", tags.get(0));
        assertEquals(SLIX + " NXP ICODE SLIX", tags.get(1));

        assertEquals(0, connect(SLIX, 7));
        assertEquals(0, iso.ISO15693_WriteMultipleBlocks(2, 2, GFunction.decodeHex("A1A2A3A4B1B2B3B4")));
        long[] blocks = new long[1], bytes = new long[1];
        byte[] buf = new byte[64];
        assertEquals(0, iso.ISO15693_ReadMultiBlocks(false, 1, 3, blocks, buf, bytes));
        assertEquals(3, blocks[0]);
        assertEquals(12, bytes[0]);
        assertEquals("00000000A1A2A3A4B1B2B3B4", GFunction.encodeHexStr(buf, 12));
        assertEquals(0, iso.ISO15693_Disconnect());
        // The read's counts went into boxes of its own: a zero byte still formats as 00.
        StringBuffer again = new StringBuffer();
        assertEquals(0, rd.RDR_GetReaderInfor(again));
        assertEquals(info.toString(), again.toString());
        // The M201 has no ISO14443A air protocol: the card connect is refused, not thrown.
        assertEquals(-7, new ISO14443AInterface().MFCL_Connect(rd, (byte) 0, new byte[4]));

        assertEquals(0, rd.RDR_Close());
        assertEquals(-1, rd.RDR_GetReaderInfor(new StringBuffer()));
    }

    /** The app's own path: COM on a serial line (a socat pty), 38400 8E1, any address. */
    @Test
    public void opensOverSerialLine() throws Exception {
        sim = new M201Sim(readerFile("1104"));
        String dir = tmp.getRoot().getPath();
        String port = sim.startPty(dir + "/m201", dir + "/m201-sim");
        assertEquals(0, rd.RDR_Open("RDType=M201;CommType=COM;ComPath=" + port + ";Baund=38400;Frame=8E1;Addr=255"));
        StringBuffer info = new StringBuffer();
        assertEquals(0, rd.RDR_GetReaderInfor(info));
        assertEquals("2024000001", info.substring(info.lastIndexOf(":") + 1));
    }

    /**
     * Before firmware 11.04 the M201 reads at most 8 blocks per command, each reply closed by an
     * end packet: 10 blocks come as 8 + 2 and join up.
     */
    @Test
    public void oldFirmwareReadsInChunksOfEight() throws Exception {
        openNet("1103");
        assertEquals(0, connect(SLI, 1));
        long[] blocks = new long[1], bytes = new long[1];
        byte[] buf = new byte[64];
        assertEquals(0, iso.ISO15693_ReadMultiBlocks(false, 0, 10, blocks, buf, bytes));
        assertEquals(10, blocks[0]);
        assertEquals(40, bytes[0]);
        byte[] expect = new byte[40];
        System.arraycopy(GFunction.decodeHex("30313233343536370102030405060708090A0B0C"), 0, expect, 0, 20);
        byte[] got = new byte[40];
        System.arraycopy(buf, 0, got, 0, 40);
        assertArrayEquals(expect, got);
    }

    /** A tag of 160 blocks: its size, and 130 blocks written and read back, each in one call. */
    @Test
    public void tagOfMoreThan128Blocks() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("{\"version\":\"1104\",\"productType\":\"690201\",\"address\":1,"
                + "\"tags\":[{\"uid\":\"" + SLIX + "\",\"blocks\":160}]}").getBytes(StandardCharsets.UTF_8));
        sim = new M201Sim(f.getPath());
        assertEquals(0, rd.RDR_Open("RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=" + sim.startTcp(0)));
        assertEquals(0, connect(SLIX, 7));
        long[] blocks = new long[1], bytes = new long[1];
        assertEquals(0, iso.ISO15693_GetSystemInfo(new byte[8], new byte[1], new byte[1], new long[1], blocks, new byte[1]));
        assertEquals(160, blocks[0]);

        byte[] data = new byte[130 * 4];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertEquals(0, iso.ISO15693_WriteMultipleBlocks(10, 130, data));
        byte[] buf = new byte[1024];
        assertEquals(0, iso.ISO15693_ReadMultiBlocks(false, 10, 130, blocks, buf, bytes));
        assertEquals(130, blocks[0]);
        assertArrayEquals(data, Arrays.copyOf(buf, (int) bytes[0]));
    }

    /** Mean noise in mV over the 1000 samples the reader takes. */
    private int noise() {
        int[] mv = new int[2048], count = {1000};
        assertEquals(0, rd.RDR_DetectNoise(mv, count));
        assertEquals(1000, count[0]);
        return IntStream.of(mv).limit(1000).sum() / 1000;
    }

    /** EAS set/check/reset, RF power, noise, a SLIX2 connect (it sets config block 2), an inventory read area. */
    @Test
    public void easRfPowerNoiseSlix2() throws Exception {
        openNet("1104");
        Object param = iso.ISO15693_CreateInvenParam(rd, rd.RDR_CreateInvenParamSpecList(), (byte) 0, false, (byte) 0, (byte) 0);
        assertEquals(0, com.milerio.anapi.ISO15693Interface.ISO15693_AddInventoryReadBlockArea(param, 0, 2));

        assertEquals(0, connect(SLI, 1));
        byte[] eas = {9};
        assertEquals(0, iso.NXPICODESLI_EASCheck(eas));
        assertEquals(0, eas[0]);
        assertEquals(0, iso.NXPICODESLI_EableEAS());
        assertEquals(0, iso.NXPICODESLI_EASCheck(eas));
        assertEquals(1, eas[0]);
        assertEquals(0, iso.NXPICODESLI_DisableEAS());
        assertEquals(0, iso.NXPICODESLI_EASCheck(eas));
        assertEquals(0, eas[0]);
        assertEquals(0, iso.ISO15693_Disconnect());

        // Level in ADC counts 30 + 15 x power + 4 per tag in the field, +-3, at 3300/1024 mV.
        assertEquals(267, noise());
        Byte power = new Byte((byte) 0);
        assertEquals(0, rd.RDR_SetRFPower((byte) 5));
        assertEquals(0, rd.RDR_GetRFPower(power));
        assertEquals(5, (byte) power);
        assertEquals(363, noise());

        sim.setOnField(SLIX2, true);
        assertEquals(0, connect(SLIX2, 10));
        byte[] cfg = new byte[8];
        assertEquals(0, rd.RDR_ReadCfgBlock(2, cfg));
        assertEquals("00000402", GFunction.encodeHexStr(cfg, 4));
        long[] bytes = new long[1];
        assertEquals(0, iso.ISO15693_ReadMultiBlocks(false, 0, 2, new long[1], new byte[64], bytes));
        assertEquals(8, bytes[0]);
    }

    /** The noise level at antenna 1: least, mean and greatest of the samples, in mV, and success. */
    @Test
    public void noiseLevel() throws Exception {
        sim = new M201Sim(readerFile("1104"));
        ADReader m201 = ADReader.create("M201", "NET");
        assertEquals(0, m201.Init());
        assertEquals(0, m201.OpenNet("127.0.0.1", sim.startTcp(0)));
        int[] min = new int[1], avg = new int[1], max = new int[1];
        assertEquals(0, m201.GetNoiseLevel((byte) 1, min, avg, max));
        m201.Close();
        // Samples of 83 +-3 ADC counts, at 3300/1024 mV.
        assertEquals(257, min[0]);
        assertEquals(267, avg[0]);
        assertEquals(277, max[0]);
    }

    /** A status the reader sends back gives -17, and the status itself stays readable. */
    @Test
    public void readerStatusErrors() throws Exception {
        openNet("1104");
        assertEquals(0, connect(SLI, 1));
        byte[] buf = new byte[64];
        // The SLI has 28 blocks: 26..29 are partly beyond its memory.
        assertEquals(-17, iso.ISO15693_ReadMultiBlocks(false, 26, 4, new long[1], buf, new long[1]));
        assertEquals(0x10, rd.RDR_GetReaderLastReturnError());

        // Block 3 locked: the write is refused and block 3 keeps its data.
        assertEquals(0, iso.ISO15693_LockMultipleBlocks(3, 1));
        assertEquals(-17, iso.ISO15693_WriteMultipleBlocks(3, 1, GFunction.decodeHex("FFFFFFFF")));
        assertEquals(0x12, rd.RDR_GetReaderLastReturnError());
        long[] bytes = new long[1];
        assertEquals(0, iso.ISO15693_ReadMultiBlocks(false, 3, 1, new long[1], buf, bytes));
        assertEquals("05060708", GFunction.encodeHexStr(buf, (int) bytes[0]));

        // The tag has left the field: nothing answers to its UID.
        sim.setOnField(SLI, false);
        assertEquals(-17, iso.ISO15693_ReadMultiBlocks(false, 0, 1, new long[1], buf, new long[1]));
        assertEquals(0x03, rd.RDR_GetReaderLastReturnError());
    }
}
