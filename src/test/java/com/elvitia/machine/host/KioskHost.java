package com.elvitia.machine.host;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;
import standin.M201Sim;
import standin.PtyPair;
import standin.SensorBoardSim;
import standin.Sip2Server;
import standin.UhfPadSim;

/**
 * The start command: the kiosk app on Robolectric as its host (start.sh, or
 * {@code mvn -q test -Dtest=KioskHost -Dsurefire.failIfNoSpecifiedTests=false -Dkiosk.input=FILE}).
 * It does a device's part only: starts the stand-in back end, SIP2 server, UHF pad and sensor
 * board (on socat pty pairs) on loopback, points the app at them by settings (system properties
 * machine.base.url and serial.ports), launches the app, and then takes a user's actions, one per
 * line, from standard input (or the file named by -Dkiosk.input). Between inputs the main looper's
 * clock runs in real time. "restart" powers the kiosk off and on: every activity ends, what the app
 * stored stays, and the launcher activity starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class KioskHost {
    private static final String HELP = "actions: tap ID [N] | type ID TEXT | keys TEXT | pick SPINNER N | back | wait SECONDS"
            + " | screen | pad put|take KEY, pad clear|list, pad add TID BARCODE [KIND] | hf put|take UID, hf list"
            + " | person | restart | quit";
    private static final String EOF = "\u0000eof";

    @Test
    public void run() throws Exception {
        Path data = Paths.get(System.getProperty("kiosk.data", "stubs/standin/data"));
        Path dir = Files.createTempDirectory("kiosk");
        Sip2Server sip2 = new Sip2Server(data.resolve("sip2.json"));
        BackendServer backend = new BackendServer(data.resolve("backend.json"));
        backend.setSip2("127.0.0.1", sip2.start(0));
        backend.start(0);
        PtyPair rfid = new PtyPair(dir + "/ttyRFID", dir + "/ttyRFID.sim");
        PtyPair sensor = new PtyPair(dir + "/ttySENSOR", dir + "/ttySENSOR.sim");
        UhfPadSim pad = new UhfPadSim(rfid.simEnd, data.resolve("uhfpad.json"));
        M201Sim hf = new M201Sim(data.resolve("m201.json").toString());
        String hfPort = hf.startPty(dir + "/ttyHF", dir + "/ttyHF.sim");
        SensorBoardSim board = new SensorBoardSim(sensor.simEnd);
        pad.start();
        board.start();
        System.setProperty("machine.base.url", backend.baseUrl());
        System.setProperty("serial.ports", rfid.appEnd + File.pathSeparator + sensor.appEnd + File.pathSeparator + hfPort);
        say("back end " + backend.baseUrl() + ", SIP2 127.0.0.1:" + sip2.getPort() + ", UHF pad on " + rfid.appEnd
                + ", sensor board on " + sensor.appEnd + ", HF reader (M201) on " + hfPort);
        say(HELP);

        Application app = RuntimeEnvironment.getApplication();
        Device.registerSounds(app);
        Device device = new Device(app);
        try {
            device.launch();
            session(device, pad, hf, board);
        } finally {
            device.shutDown();
            pad.stop();
            hf.stop();
            board.stop();
            rfid.close();
            sensor.close();
            backend.stop();
            sip2.stop();
            for (File f : dir.toFile().listFiles()) f.delete();
            dir.toFile().delete();
        }
    }

    private void session(Device device, UhfPadSim pad, M201Sim hf, SensorBoardSim board) throws Exception {
        BlockingQueue<String> input = readLines();
        String shown = show(device, null);
        while (true) {
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            device.tick();
            if (line == null) {
                shown = show(device, shown);
                continue;
            }
            if (line.equals(EOF)) return;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            say("> " + line);
            String[] w = line.split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "quit": return;
                    case "tap": device.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1); break;
                    case "type": device.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "keys": device.keys(line.substring(4).trim()); break;
                    case "pick": device.pick(w[1], Integer.parseInt(w[2])); break;
                    case "back": device.back(); break;
                    case "wait": device.run((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "screen": break;
                    case "pad": say(pad.command(line.substring(3)).trim()); break;
                    case "hf": say(hfCommand(hf, w)); break;
                    case "person": board.person(); break;
                    case "restart": device.shutDown(); device.launch(); break;
                    default: say(HELP); continue;
                }
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                say("! " + (e.getMessage() != null ? e.getMessage() : HELP));
                continue;
            }
            device.run(200);
            shown = show(device, null);
        }
    }

    /** A tag onto or off the HF reader's field, or the list of its tags. */
    private static String hfCommand(M201Sim hf, String[] w) {
        if (w[1].equals("list")) return hf.list().trim();
        if (!w[1].equals("put") && !w[1].equals("take")) throw new IllegalArgumentException(HELP);
        return hf.setOnField(w[2], w[1].equals("put")) ? "ok" : "unknown tag";
    }

    /**
     * Prints what happened beside the screen, and the screen itself if it is not the one last
     * shown (another activity, or a dialog or popup came or went); null forces it.
     */
    private static String show(Device device, String shown) {
        for (String e : device.events()) say("* " + e);
        Activity a = device.current();
        StringBuilder key = new StringBuilder(String.valueOf(a));
        for (View w : device.windows()) key.append(' ').append(System.identityHashCode(w));
        if (!key.toString().equals(shown)) System.out.print(device.screen());
        System.out.flush();
        return key.toString();
    }

    private static BlockingQueue<String> readLines() throws IOException {
        String file = System.getProperty("kiosk.input");
        InputStream in = file != null ? new FileInputStream(file) : System.in;
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) q.add(l);
            } catch (IOException e) {
                say("! input: " + e);
            }
            q.add(EOF);
        }, "kiosk-input");
        t.setDaemon(true);
        t.start();
        return q;
    }

    private static void say(String s) {
        System.out.println(s);
        System.out.flush();
    }

    /** start.sh runs this: the session as one JUnit run, exit status 1 if the app crashed. */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(KioskHost.class);
        r.getFailures().forEach(f -> System.out.println("!! " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
