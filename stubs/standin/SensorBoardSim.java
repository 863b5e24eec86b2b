/*
 * Stand-in for the presence-sensor board on the kiosk's sensor serial port (portSensor, 9600).
 * Sends the single byte 0x01 when a person comes (BaseVerticalActivity then plays the welcome
 * sound); takes the one-byte commands the app sends and logs them:
 * 0xB1 (MainActivity resume), 0xA1 (MainActivity pause), 0xA2 (VerifyReadersActivity resume),
 * 0xB2 (VerifyReadersActivity pause/destroy). Any other byte is logged as unknown.
 * Input: each line on stdin (or person()) is a person coming.
 *
 * Start: socat -d -d pty,raw,echo=0,link=/tmp/sensor pty,raw,echo=0,link=/tmp/sensor-sim &
 *        java -cp <classes> standin.SensorBoardSim /tmp/sensor-sim
 *   or   java ... standin.SensorBoardSim /tmp/sensor-sim /tmp/sensor   (runs socat itself if the
 *        pair is not there; with the app end given, 0x01 is dropped while the app has it closed)
 *   and set the app's sensor port to /tmp/sensor.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SensorBoardSim extends SerialSim {
    private final List<Integer> commands = new ArrayList<>();

    public SensorBoardSim(String path) {
        super(path);
    }

    @Override
    protected void received(byte[] bytes) {
        for (byte b : bytes) {
            int c = b & 0xFF;
            synchronized (commands) {
                commands.add(c);
            }
            String what;
            switch (c) {
                case 0xB1: what = "B1 (main screen shown)"; break;
                case 0xA1: what = "A1 (main screen left)"; break;
                case 0xA2: what = "A2 (reader check shown)"; break;
                case 0xB2: what = "B2 (reader check left)"; break;
                default: what = String.format("%02X (unknown)", c);
            }
            log("<- " + what);
        }
    }

    /** A person comes: sends 0x01. */
    public void person() {
        write(new byte[]{0x01});
    }

    /** The command bytes received so far, oldest first. */
    public List<Integer> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("SensorBoardSim <simEnd> [appEnd]");
            return;
        }
        PtyPair pair = args.length > 1 ? PtyPair.ensure(args[1], args[0]) : null;
        SensorBoardSim sim = new SensorBoardSim(args[0]);
        sim.verbose = true;
        if (args.length > 1) sim.watch(args[1]);
        sim.start();
        System.out.println("SensorBoardSim on " + args[0] + (args.length > 1 ? " (app end " + args[1]
                + (pair != null ? ", socat started" : "") + ")" : "")
                + "; each line on stdin = a person comes");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) sim.person();
        Thread.currentThread().join();
    }
}
