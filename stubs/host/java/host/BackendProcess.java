package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Host-side starter of the backend stand-in (stubs/backend/*.java, which stands in for the app's backend
 * server): compiles it into target/backend-classes and runs it as its own process when nothing answers on
 * port 80 of the address backend.ip (default 127.0.0.1, the address stubs/hosts gives the backend's names),
 * and stops the process it started when this JVM exits.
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
        File classes = compile(root);
        File java = new File(System.getProperty("java.home"), "bin/java");
        ProcessBuilder pb = new ProcessBuilder(java.getPath(), "-cp", classes.getPath(), "Backend", "--bind", ip())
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

    private static String ip() {
        return System.getProperty("backend.ip", "127.0.0.1");
    }

    /** Compiles stubs/backend/*.java into target/backend-classes (or the folder backend.classes). */
    private static File compile(File root) {
        File out = new File(System.getProperty("backend.classes", new File(root, "target/backend-classes").getPath()));
        out.mkdirs();
        List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-encoding", "UTF-8", "-d", out.getPath()));
        File[] sources = new File(root, "stubs/backend").listFiles();
        for (File f : sources == null ? new File[0] : sources) {
            if (f.getName().endsWith(".java")) {
                args.add(f.getPath());
            }
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null || javac.run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IllegalStateException("cannot compile the backend stand-in");
        }
        return out;
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(ip(), 80), 500);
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
