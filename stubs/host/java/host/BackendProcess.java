package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Host-side starter of the backend stand-in (stubs/backend/Backend.java, which stands in for the app's backend
 * server): runs it as its own process when nothing answers on 127.0.0.1:80, and stops the process it started
 * when this JVM exits.
 */
public final class BackendProcess {

    private static Process started;

    private BackendProcess() {
    }

    public static synchronized void ensureRunning() {
        if (started != null && started.isAlive() || answers()) {
            return;
        }
        File root = projectRoot();
        File java = new File(System.getProperty("java.home"), "bin/java");
        ProcessBuilder pb = new ProcessBuilder(java.getPath(), new File(root, "stubs/backend/Backend.java").getPath())
                .directory(root).redirectErrorStream(true);
        final Process p;
        try {
            p = pb.start();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the backend stand-in", e);
        }
        final CountDownLatch ready = new CountDownLatch(1);
        final StringBuilder output = new StringBuilder();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(),
                        StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (ready.getCount() > 0 && "backend ready".equals(line.trim())) {
                            ready.countDown();
                        } else {
                            synchronized (output) {
                                output.append(line).append('\n');
                            }
                            System.err.println("[backend] " + line);
                        }
                    }
                } catch (Exception ignored) {
                    // the process has ended
                }
            }
        }, "backend-output");
        reader.setDaemon(true);
        reader.start();
        boolean up = false;
        try {
            up = ready.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!up || !p.isAlive()) {
            p.destroyForcibly();
            synchronized (output) {
                throw new IllegalStateException("the backend stand-in did not start:\n" + output);
            }
        }
        started = p;
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                p.destroy();
                try {
                    p.waitFor(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    // exiting anyway
                }
            }
        }, "backend-stop"));
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** user.dir (where Maven/surefire runs), or the nearest parent of it that holds the stand-in. */
    private static File projectRoot() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/backend/Backend.java").isFile()) {
                return d;
            }
        }
        return dir;
    }
}
