/*
 * Each test launches Felix in a child JVM from target/felix/lib with felix.properties, a fresh
 * temporary NonStop folder and the native library from ../stubs/target, then drives the Felix
 * shell through the child's standard input and watches its merged output. The Felix helper starts
 * a reader thread that appends everything the child prints to output. await polls that buffer, so
 * text once seen stays matched and a later await can match earlier output. A test either sends
 * stop 0 and requires exit code 0, or expects the child to end by itself.
 */
package com.ibm.tivoli.cas.agent.nonstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The bundles as built, in Felix started as the README starts it, in a child JVM: the out-of-band
 * path ends the VM. The native side is the stand-in of stubs/.
 */
public class NonStopIT {

    private String dir;

    @Before
    public void makeDir() throws IOException {
        // Resolved with toRealPath so that it matches the paths the child prints, as in the
        // NonStop Start line.
        dir = Files.createTempDirectory("nonstop").toRealPath().toString();
    }

    @Test
    public void launcherStartsNativeAndStopsOrRestartsInBand() throws Exception {
        // The two states run in turn, each in its own child JVM with the launcher enabled.
        for (String state : new String[] {"inbandstop", "inbandrestart"}) {
            Felix felix = new Felix("-Dcom.ibm.tivoli.cas.agent.nonstop.launcher=true",
                "-Dcom.ibm.tivoli.cas.agent.nonstop.state=" + state);
            // The expected text names the config file under conf and the folder with a trailing
            // slash; it matches only if dir is the real path.
            felix.await("NonStop Start: @\"" + dir + "/conf/nonstopbundle.properties\" -DIRECTORY=\""
                + dir + "/\"");
            // The property lookup is expected to print true while the bundle runs and false after
            // it stops.
            felix.send("$.context property com.ibm.tivoli.cas.agent.nonstop");
            felix.await("g! true");
            felix.send("stop com.ibm.tivoli.cas.agent.nonstop");
            // Stopping the bundle in band prints Stop or Restart, according to the state setting.
            felix.await(state.equals("inbandstop") ? "NonStop Stop" : "NonStop Restart");
            felix.send("$.context property com.ibm.tivoli.cas.agent.nonstop");
            felix.await("g! false");
            // stop 0 stops the system bundle, which shuts the framework down so the JVM can exit.
            felix.send("stop 0");
            assertEquals(0, felix.exit());
        }
    }

    @Test
    public void withoutLauncherBundleStaysIdle() throws Exception {
        // There is no launcher property and an empty java.library.path, so any attempt to load the
        // native library would show as UnsatisfiedLinkError in the output.
        Felix felix = new Felix("-Djava.library.path=");
        felix.send("lb");
        felix.await("com.ibm.tivoli.cas.agent.nonstop (1.0.0)");
        felix.send("stop 0");
        assertEquals(0, felix.exit());
        // The folder path appearing in the output would mean the bundle went on to the native
        // start.
        assertFalse(felix.output.toString(), felix.output.indexOf(dir) >= 0);
        assertFalse(felix.output.toString(), felix.output.indexOf("UnsatisfiedLinkError") >= 0);
    }

    @Test
    public void stopThroughServiceStopsFrameworkAndExits() throws Exception {
        Felix felix = new Felix("-Dcom.ibm.tivoli.cas.agent.nonstop.launcher=true");
        felix.await("NonStop Start");
        // Writing 1 into the state file ends the agent out of band; the child must then exit with
        // 0 without a stop command and without printing the in-band NonStop Stop line.
        Files.write(new File(dir, "state").toPath(), "1\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0, felix.exit());
        assertFalse(felix.output.toString(), felix.output.indexOf("NonStop Stop") >= 0);
    }

    /** Felix in a child JVM, with the NonStop folders and the stand-in's library */
    private class Felix {
        final Process process;
        /**
         * StringBuffer, because the reader thread appends while the test thread searches.
         */
        final StringBuffer output = new StringBuffer();

        Felix(String... settings) throws IOException {
            List<String> command = new ArrayList<String>();
            command.add(System.getProperty("java.home") + "/bin/java");
            command.add("-Dcom.ibm.tivoli.cas.agent.nonstop.dir=" + dir);
            command.add("-Dcom.ibm.tivoli.cas.agent.nonstop.config.dir=conf");
            command.add("-Djava.library.path=../stubs/target");
            command.addAll(Arrays.asList(settings));
            // The class path wildcard is expanded by the java launcher, since ProcessBuilder runs
            // no shell.
            command.addAll(Arrays.asList("-Dfelix.config.properties=file:felix.properties",
                "-cp", "target/felix/lib/*", "org.apache.felix.main.Main"));
            // Standard error is merged into the output so that exceptions show in await failures
            // and in the asserts.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            final InputStream in = process.getInputStream();
            new Thread() {
                public void run() {
                    byte[] buffer = new byte[4096];
                    try {
                        // Reads until the child closes its output at exit.
                        for (int n; (n = in.read(buffer)) > 0;) {
                            output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                        }
                    } catch (IOException e) {
                        // the child ended
                    }
                }
            }.start();
        }

        void send(String line) throws IOException {
            OutputStream in = process.getOutputStream();
            // Each command ends with a newline and is flushed at once, since the shell reads line
            // by line.
            in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
        }

        void await(String text) throws InterruptedException {
            // Polls every 100 ms, up to 300 times: about 30 seconds in all.
            for (int i = 0; i < 300 && output.indexOf(text) < 0; i++) {
                Thread.sleep(100);
            }
            if (output.indexOf(text) < 0) {
                // On timeout the child is killed before failing, so no JVM is left running.
                process.destroyForcibly();
                fail("no '" + text + "' in:\n" + output);
            }
        }

        int exit() throws InterruptedException {
            // Waits up to 30 seconds; a child still running fails the test with its output so far.
            assertTrue("still running:\n" + output, process.waitFor(30, TimeUnit.SECONDS));
            return process.exitValue();
        }
    }
}
