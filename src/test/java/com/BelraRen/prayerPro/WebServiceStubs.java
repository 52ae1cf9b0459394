/*
 * Starts and stops the stub server as a child JVM, shared by all callers through static state
 * guarded by synchronized methods. start() launches the source file with the running JVM's own
 * java binary, then blocks until a daemon reader thread sees "ready" or the child's output ends,
 * and fails after 60 s with all captured output. stop() closes the child's stdin, which with
 * --stop-on-stdin-close makes it exit, and escalates to destroy and destroyForcibly. Callers pair
 * start with stop in a finally block, as StartApp does; calling start again while the child is
 * alive returns at once.
 */
package com.BelraRen.prayerPro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs stubs/webservices/WebServices.java (local Flickr photo search and Google
 * reverse-geocoding replacement, plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443) as a
 * separate process from the project root. It writes target/webservices/keystore.p12, which the
 * test JVM uses as its trust store; together with -Djdk.net.hosts.file=stubs/webservices/hosts the
 * app's real URLs reach it. The server exits when stop() is called or this JVM goes away (its
 * stdin pipe closes).
 */
public final class WebServiceStubs {

    private static Process process;
    /**
     * Set only after a start that saw "ready"; later starts in this JVM then pass --keep-keystore
     * so the key store file is not replaced.
     */
    private static boolean startedBefore;
    /**
     * Written by the reader thread and read by the starting thread after the latch wait.
     */
    private static volatile boolean ready;
    /**
     * Appended to by the reader thread and read for the error message; it is cleared at each
     * start.
     */
    private static final StringBuffer output = new StringBuffer();

    private WebServiceStubs() {
    }

    public static synchronized void start() {
        // A live child is reused; a child that has exited is replaced by a new one.
        if (process != null && process.isAlive()) {
            return;
        }
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("stubs/webservices/WebServices.java");
        cmd.add("stubs/webservices");
        cmd.add("target/webservices/keystore.p12");
        cmd.add("--stop-on-stdin-close");
        if (startedBefore) {
            // This JVM has probably already loaded the first key store as its trust store.
            cmd.add("--keep-keystore");
        }
        // Resetting before launch keeps output or a ready flag left from an earlier child from
        // being taken for this one.
        output.setLength(0);
        ready = false;
        CountDownLatch readyOrEnded = new CountDownLatch(1);
        try {
            // The relative paths in cmd resolve against the test JVM's working directory; stderr
            // is merged into stdout so that errors appear in output.
            process = new ProcessBuilder(cmd).directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start " + cmd, e);
        }
        // The reader keeps this local copy, so stop() setting process to null does not affect the
        // stream it reads.
        Process p = process;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                // Reading continues after "ready" so that the child never blocks on a full output
                // pipe.
                for (String line; (line = in.readLine()) != null; ) {
                    output.append(line).append('\n');
                    if (line.equals("ready")) {
                        ready = true;
                        readyOrEnded.countDown();
                    }
                }
            } catch (IOException ignored) {
                // process ended
            }
            // Counting down at end of output lets start fail at once when the child exits early
            // instead of waiting 60 s; a second count-down after "ready" does nothing.
            readyOrEnded.countDown();
        }, "webservices-output");
        reader.setDaemon(true);
        reader.start();
        try {
            // The !ready check tells an ended child apart from one that printed "ready".
            if (!readyOrEnded.await(60, TimeUnit.SECONDS) || !ready) {
                // The child is stopped before throwing so that a hung child does not stay behind.
                stop();
                throw new IllegalStateException("web service stubs did not print ready (exited, or 60 s passed):\n" + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stop();
            throw new IllegalStateException("interrupted while starting web service stubs", e);
        }
        startedBefore = true;
    }

    public static synchronized void stop() {
        if (process == null) {
            return;
        }
        try {
            // With its stdin closed, the child's read returns end of file and it exits; it gets 10
            // s before destroy and 10 s more before a forced kill.
            process.getOutputStream().close();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroy();
                if (!process.waitFor(10, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                }
            }
        } catch (IOException | InterruptedException e) {
            process.destroyForcibly();
        } finally {
            // process is always cleared, so the next start launches a new child.
            process = null;
        }
    }
}
