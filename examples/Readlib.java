/*
 * Fills an OctpDeviceSim with tags, starts it and opens OctpDeviceInterface on it through a NET
 * connection string, then prints the reader's equipment info and runs an inventory into a TagList.
 * When a tag is found it connects to the first by its UID bytes, reads the blocks the text will
 * take, writes the text from block 0, reads again and queries tag information. The reader is then
 * closed and the simulator stopped.
 */
package examples;

import com.evvivik.readlib.OctpDeviceInterface;
import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.tag.TagInformation;
import com.evvivik.readlib.tag.TagList;
import com.evvivik.readlib.util.Equipment;
import com.evvivik.readlib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.OctpDeviceSim;

/**
 * com.evvivik.readlib: OctpDeviceInterface against OctpDeviceSim holding the tags UIDS; reader info,
 * inventory, then on the first tag: read, write TEXT from block 0, read back, tag information.
 * Args: [TEXT [UID[:BLOCKS] ...]], default "Hello readlib" and the two tags of stubs/standin/data/m201.json.
 */
public class Readlib {
    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? args[0] : "Hello readlib";
        OctpDeviceSim sim = new OctpDeviceSim(0);
        for (String t : args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"E004010050A1B2C3", "E004011050A1B2C4"}) {
            // Each argument is UID or UID:BLOCKS; without a block count the tag gets 28.
            String[] uid = t.split(":");
            sim.addTag(uid[0], uid.length > 1 ? Integer.parseInt(uid[1]) : 28);
        }
        // sim.start() supplies the port, so the connection string points at the simulator just
        // started.
        String conn = "NET;127.0.0.1;" + sim.start() + ";";
        OctpDeviceInterface reader = new OctpDeviceInterface();
        System.out.println("open " + conn + ": " + reader.Reader_Open(conn));
        Equipment eq = new Equipment();
        System.out.println("reader info: " + reader.Reader_ReaderInfor(eq) + " code " + eq.getEquipmentCode()
                + " " + eq.getEquipmentType() + " firmware " + eq.getFirmwareVersion());

        TagList tags = new TagList();
        System.out.println("inventory: " + reader.Reader_Inventory(1, 0, tags) + ", " + tags.getTagNum() + " tags");
        for (TagAll t : tags.getTagArrayList()) System.out.println("  tag " + t.getTagUid() + " " + t.getTagType());
        if (tags.getTagNum() > 0) {
            String uid = tags.getTagArrayList().get(0).getTagUid();
            byte[] raw = text.getBytes(StandardCharsets.UTF_8);
            // Rounds up to whole 4-byte blocks with zero padding: "Hello readlib" is 13 bytes,
            // giving 16 bytes and count 4.
            byte[] data = Arrays.copyOf(raw, (raw.length + 3) / 4 * 4);
            int count = data.length / 4;
            // The inventory gives the UID as a hex string; hexStrToBytes turns it back into bytes
            // for the connect call.
            System.out.println("connect " + uid + ": " + reader.Reader_Connect_15693(0, Utils.hexStrToBytes(uid)));
            read(reader, count);
            System.out.println("write blocks 0.." + (count - 1) + " \"" + text + "\": " + reader.Reader_WriteData_15693(0, 161, 0, count, data));
            read(reader, count);
            TagInformation info = new TagInformation();
            System.out.println("tag information: " + reader.Reader_LabelInformation_15693(0, 161, info)
                    + " uid " + info.getUid() + ", last block " + info.getBlakUnm());
        }
        System.out.println("close: " + reader.Reader_Close());
        sim.stop();
    }

    /** Each block comes as its lock status byte and 4 data bytes. */
    private static void read(OctpDeviceInterface reader, int count) {
        byte[] buf = new byte[count * 5];
        int rc = reader.Reader_ReadData_15693(0, 161, 0, count, buf);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Skips the status byte at i*5 and keeps the next four, so count 4 turns the 20-byte
        // buffer into 16 data bytes.
        for (int i = 0; i < count; i++) data.write(buf, i * 5 + 1, 4);
        System.out.println("read blocks 0.." + (count - 1) + ": " + rc + " " + Utils.bytesToHexString(data.toByteArray())
                + " \"" + data.toString(StandardCharsets.UTF_8).replace("\0", "") + "\"");
    }
}
