package examples;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * example.sh runs this: NAME [ARGS] calls main(ARGS) of the class examples.Name (NAME with its
 * first letter upper case) on Robolectric's Android, started as one JUnit run like KioskHost. The
 * arguments pass through the system property example.args, as Robolectric loads the classes again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {
    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.args").split("\n", -1);
        String name = "examples." + Character.toUpperCase(args[0].charAt(0)) + args[0].substring(1);
        Class.forName(name).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    public static void main(String[] args) {
        System.setProperty("example.args", String.join("\n", args));
        Result r = JUnitCore.runClasses(Run.class);
        r.getFailures().forEach(f -> System.out.println("!! " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
