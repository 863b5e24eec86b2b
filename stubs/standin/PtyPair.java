/*
 * Helper for the serial-device stand-ins: a pty pair made by socat (the null-modem cable between
 * the app's serial port and a simulator). Runs
 *   socat -d -d pty,raw,echo=0,link=<appEnd> pty,raw,echo=0,link=<simEnd>
 * and waits for both links. The app opens appEnd as its port, the simulator opens simEnd.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PtyPair {
    /** simEnd -> appEnd of the pairs made here, so a simulator on simEnd watches appEnd. */
    static final Map<String, String> APP_END = new ConcurrentHashMap<>();
    public final String appEnd, simEnd;
    private final Process socat;

    /** The pair for appEnd/simEnd: made by socat now, or null if appEnd is there already. */
    public static PtyPair ensure(String appEnd, String simEnd) throws IOException {
        return new File(appEnd).exists() && new File(simEnd).exists() ? null : new PtyPair(appEnd, simEnd);
    }

    public PtyPair(String appEnd, String simEnd) throws IOException {
        this.appEnd = appEnd;
        this.simEnd = simEnd;
        new File(appEnd).delete();
        new File(simEnd).delete();
        socat = new ProcessBuilder("socat", "-d", "-d",
                "pty,raw,echo=0,link=" + appEnd, "pty,raw,echo=0,link=" + simEnd)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        long end = System.currentTimeMillis() + 5000;
        while (!(new File(appEnd).exists() && new File(simEnd).exists())) {
            if (!socat.isAlive() || System.currentTimeMillis() > end) {
                socat.destroy();
                throw new IOException("socat gave no pty pair " + appEnd + " / " + simEnd);
            }
            SerialSim.sleep(20);
        }
        APP_END.put(simEnd, appEnd);
    }

    public void close() {
        APP_END.remove(simEnd, appEnd);
        socat.destroy();
        try {
            socat.waitFor(); // socat removes both links as it ends
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
