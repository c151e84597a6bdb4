package kr.co.sysavan.bodlebookiap.start;

import java.nio.file.Paths;

import kr.co.sysavan.common.ServerHosts;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import replacement.ReplacementServer;

/**
 * The start command (README): starts the replacement server, points the app's hosts at it and
 * runs the app from its manifest under Robolectric (AppStartRun), intro to cover to main screen.
 */
public final class AppStart {
    private AppStart() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("java.io.tmpdir", Paths.get("target").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStore", "target/replacement-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "replacement");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        ReplacementServer server = new ReplacementServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty(ServerHosts.SETTING, server.url());
        Result result = new JUnitCore().run(AppStartRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
