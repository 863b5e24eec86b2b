/*
 * Starts an M201Sim on a TCP port and opens ADReaderInterface on it through a connection string,
 * prints the reader info, runs an ISO 15693 inventory and lists each reported tag. When at least
 * one tag shows up, it connects to the first, reads the blocks the text will occupy, writes the
 * text from block 0, reads them again and disconnects. The reader is then closed and the simulator
 * stopped.
 */
package examples;

import com.milerio.anapi.GFunction;
import com.milerio.api.ADReaderInterface;
import com.milerio.api.ISO15693Interface;
import com.milerio.api.ISO15693Tag;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.M201Sim;

/**
 * com.milerio: an M201 reader (M201Sim, tags from TAGS) opened by connection string; reader info,
 * inventory, then on the first tag: read, write TEXT from block 0, read back.
 * Args: [TEXT [TAGS.json]], default "Hello M201" and stubs/standin/data/m201.json.
 */
public class Milerio {
    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? args[0] : "Hello M201";
        M201Sim sim = new M201Sim(args.length > 1 ? args[1] : "stubs/standin/data/m201.json");
        // The value startTcp returns is used as RemotePort, so the reader connects to the
        // simulator just started.
        String conn = "RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=" + sim.startTcp(0);
        ADReaderInterface rd = new ADReaderInterface();
        ISO15693Interface iso = new ISO15693Interface();
        System.out.println("open " + conn + ": " + rd.RDR_Open(conn));
        StringBuffer info = new StringBuffer();
        System.out.println("reader info: " + rd.RDR_GetReaderInfor(info) + " " + info);

        Object list = rd.RDR_CreateInvenParamSpecList();
        iso.ISO15693_CreateInvenParam(rd, list, (byte) 0, false, (byte) 0, (byte) 0);
        System.out.println("inventory: " + rd.RDR_TagInventory((byte) 1, new byte[]{1}, 0, list));
        ISO15693Tag first = null;
        // The first report is fetched with 1 and each later one with 2; the loop stops at the
        // first null.
        for (Object r = rd.RDR_GetTagDataReport((byte) 1); r != null; r = rd.RDR_GetTagDataReport((byte) 2)) {
            ISO15693Tag t = new ISO15693Tag();
            iso.ISO15693_ParseTagDataReport(r, t);
            System.out.println("  tag " + GFunction.encodeHexStr(t.uid) + " " + iso.GetTagNameById(t.tag_id));
            if (first == null) first = t;
        }
        if (first != null) {
            byte[] raw = text.getBytes(StandardCharsets.UTF_8);
            // Pads with zero bytes to whole 4-byte blocks: "Hello M201" is 10 bytes, giving 12
            // bytes and count 3. Empty text gives count 0.
            byte[] data = Arrays.copyOf(raw, (raw.length + 3) / 4 * 4);
            int count = data.length / 4;
            System.out.println("connect " + GFunction.encodeHexStr(first.uid) + ": "
                    + iso.ISO15693_Connect(rd, first.tag_id, (byte) 1, first.uid));
            read(iso, count);
            System.out.println("write blocks 0.." + (count - 1) + " \"" + text + "\": " + iso.ISO15693_WriteMultipleBlocks(0, count, data));
            read(iso, count);
            iso.ISO15693_Disconnect();
        }
        System.out.println("close: " + rd.RDR_Close());
        sim.stop();
    }

    private static void read(ISO15693Interface iso, int count) {
        long[] blocks = new long[1], bytes = new long[1];
        byte[] buf = new byte[count * 4];
        int rc = iso.ISO15693_ReadMultiBlocks(false, 0, count, blocks, buf, bytes);
        // Only bytes[0] bytes of buf are shown, and zero padding is stripped from the text form.
        System.out.println("read blocks 0.." + (count - 1) + ": " + rc + " " + GFunction.encodeHexStr(buf, (int) bytes[0])
                + " \"" + new String(buf, 0, (int) bytes[0], StandardCharsets.UTF_8).replace("\0", "") + "\"");
    }
}
