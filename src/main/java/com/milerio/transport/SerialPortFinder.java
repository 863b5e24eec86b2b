package com.milerio.transport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Lists the serial device paths of this system. /proc/tty/drivers names each tty driver, the
 * device root its nodes start with and the driver type; the nodes of every "serial" driver are
 * collected from the root's folder (e.g. /dev/ttyS0, /dev/ttyUSB0). Nothing readable gives an
 * empty list.
 */
public class SerialPortFinder {
    private static final String DRIVERS_FILE = "/proc/tty/drivers";

    /** Device roots of the serial drivers, e.g. "/dev/ttyS". */
    List<String> getSerialRoots() {
        List<String> roots = new ArrayList<String>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(DRIVERS_FILE));
            String line;
            while ((line = r.readLine()) != null) {
                // name, root, major, minor range, type; counted from the end, as a driver name
                // may hold blanks.
                String[] w = line.trim().split("\\s+");
                if (w.length >= 5 && w[w.length - 1].equals("serial"))
                    roots.add(w[w.length - 4]);
            }
        } catch (IOException e) {
            // no driver list: no serial ports
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    // read already done
                }
            }
        }
        return roots;
    }

    public String[] getAllDevicesPath() {
        TreeSet<String> paths = new TreeSet<String>();
        for (String root : getSerialRoots()) {
            File dir = new File(root).getParentFile();
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null)
                continue;
            for (File f : files) {
                if (f.getAbsolutePath().startsWith(root))
                    paths.add(f.getAbsolutePath());
            }
        }
        // ports that a setting names, e.g. the pty ends that stand for a device's serial lines
        for (String p : System.getProperty("serial.ports", "").split(File.pathSeparator))
            if (!p.isEmpty())
                paths.add(p);
        return paths.toArray(new String[0]);
    }
}
