package examples;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prideza.sdk2.command.custom.XQ01Cmd;
import com.prideza.sdk2.util.HexUtil;

import java.util.Arrays;
import java.util.Date;

/**
 * com.prideza: XQ01Cmd frames for a key setting, a clock calibration to now and a 208x24 sign
 * bitmap drawn from TEXT (its dots shown), then a printer REPLY given as hex parsed.
 * Args: [TEXT [REPLY]], default "LIB01 Library" and "1F 55 03 00 08 00 00 00 09 BA 74 CC 22".
 */
public class Printer {
    public static void main(String[] args) {
        String text = args.length > 0 ? args[0] : "LIB01 Library";
        byte[] reply = HexUtil.bytes(args.length > 1 ? args[1] : "1F 55 03 00 08 00 00 00 09 BA 74 CC 22");

        XQ01Cmd cmd = new XQ01Cmd();
        cmd.addSetKeyCmd(2, 5, 300, 1);
        System.out.println("set key 2/5, 300 ms: " + HexUtil.hex(cmd.getBytes()));
        cmd = new XQ01Cmd();
        Date now = new Date();
        cmd.addCalibrationTimeCmd(now);
        System.out.println("clock " + now + ": " + HexUtil.hex(cmd.getBytes()));

        Bitmap sign = Bitmap.createBitmap(208, 24, Bitmap.Config.ARGB_8888);
        sign.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        new Canvas(sign).drawText(text, 0, 19, paint);
        cmd = new XQ01Cmd();
        cmd.addSignOrRemarkCmd(sign);
        byte[] frame = cmd.getBytes();
        System.out.println("sign \"" + text + "\": " + frame.length + " bytes, head " + HexUtil.hex(Arrays.copyOf(frame, 8))
                + ", CRC " + HexUtil.hex(Arrays.copyOfRange(frame, frame.length - 4, frame.length)) + ", dots:");
        for (int y = 0; y < 24; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < 208; x++) row.append((frame[8 + y * 26 + x / 8] & (0x80 >> (x % 8))) != 0 ? '#' : '.');
            System.out.println(row.toString().replaceAll("\\.+$", ""));
        }

        System.out.println("reply " + HexUtil.hex(reply) + ": printer recognised " + cmd.recognizePrinter(reply)
                + ", command/state " + HexUtil.hex(cmd.parseRespCmd(reply)));
    }
}
