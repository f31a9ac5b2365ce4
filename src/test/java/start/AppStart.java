package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The README's start command: opens the manifest's launcher activity (or the activity class named
 * as the first argument) under Robolectric, writes a PNG of the screen (second argument, default
 * target/screen.png) and prints the screen's visible text. Runs in its own JVM and exits, since
 * Robolectric leaves a non-daemon thread behind. The stand-in server starts first and ends with
 * the JVM.
 */
public final class AppStart {
    public static void main(String[] args) throws Exception {
        // the JDK's TLS groups are set up before Robolectric puts Conscrypt first among the
        // providers (Conscrypt can't describe some of them, and the server's TLS then fails)
        javax.net.ssl.SSLContext.getDefault().createSSLEngine().getSupportedCipherSuites();
        stubs.server.StubServer.start();
        if (args.length > 0 && !args[0].isEmpty()) System.setProperty("start.activity", args[0]);
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/screen.png");
        Result result = new JUnitCore().run(StartScreen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
