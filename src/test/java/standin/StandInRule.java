package standin;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

public class StandInRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("weather.standin", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("weather.standin");
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition gets 15 seconds. After that the test fails with an AssertionError rather
        // than hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
