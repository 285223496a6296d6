/*
 * Starts a child JVM that runs the server source file directly. The constructor blocks until the
 * first output line and treats the server as up only if that line contains "listening". Otherwise
 * it destroys the process and throws. close destroys the process and waits for it to exit.
 */
package bribevan.android.watchface.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Runs stubs/server/StubServer.java on the port the app's URLs name (8765) until close(). */
public class StubServerProcess implements AutoCloseable {

    private final Process mProcess;

    public StubServerProcess() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        mProcess = new ProcessBuilder(java, "stubs/server/StubServer.java", "8765").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
        // Blocks until the child prints a line. It gives null if the stream ends first.
        String line = out.readLine();
        if (line == null || !line.contains("listening")) {
            mProcess.destroy();
            throw new IllegalStateException("stub server did not start: " + line);
        }
    }

    @Override
    public void close() throws Exception {
        mProcess.destroy();
        mProcess.waitFor();
    }
}
