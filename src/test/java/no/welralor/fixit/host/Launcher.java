package no.welralor.fixit.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: hosts the app in Robolectric with the stand-in servers running on this machine (HostRunner), and
 * LauncherSession reads the commands from standard input. Started by build/start.sh.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(LauncherSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
