package com.prinotra.amsonboard;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Brings up the stand-in school-transit server and the broker (stubs/servers.sh) before the tests
 * and stops them after; surefire registers it as a listener.
 */
public class ServersListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        servers("start");
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        servers("stop");
    }

    public static void servers(String command) throws Exception {
        Process process = new ProcessBuilder("bash", "stubs/servers.sh", command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("stubs/servers.sh " + command + " failed");
        }
    }
}
