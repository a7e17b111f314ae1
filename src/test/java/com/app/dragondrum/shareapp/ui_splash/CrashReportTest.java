/*
 * Checks the crash reporter that the splash screen installs as the default uncaught exception
 * handler. The test calls the handler directly, and a security manager turns the process exit into
 * an exception. It then checks that the process was killed, that the splash was restarted with the
 * trace, and that the stub server received exactly one error log.
 */
package com.app.dragondrum.shareapp.ui_splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.app.dragondrum.shareapp.AppHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.List;

import stubserver.ApiServer;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReportTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0).useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays the system's part when the process ends itself: the test's JVM stays. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void crashIsReportedOnceAndSplashRestartsWithTheTrace() throws Exception {
        AppHost host = new AppHost();
        // act_splash keeps its reporter while it is on screen (it takes it away when it stops)
        host.launch(act_splash.class, new Intent(Intent.ACTION_MAIN));
        // The handler is taken while the splash screen is still on screen.
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        System.setSecurityManager(new NoExit());
        try {
            // The handler is called directly on the test thread rather than through an actual
            // thrown crash.
            reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException exited) {
            // The reporter ends the process with exit status 0.
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // The manager is removed even if the handler throws something else, so later code can
            // exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Intent restart = shadowOf(host.app).getNextStartedActivity();
        assertEquals(act_splash.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getStringExtra("stacktrace").contains("IllegalStateException: boom"));
        // The restarted splash screen runs here and sends the stored trace to the server.
        host.settle();
        List<JsonObject> reports = WalletRoutes.of(server).errorLogs;
        assertEquals(1, reports.size());
        // No one is logged in during this test, and the report carries uid "0".
        assertEquals("0", reports.get(0).get("uid").getAsString());
        assertEquals("1.5.2", reports.get(0).get("ver").getAsString());
        assertTrue(reports.get(0).get("error").getAsString().contains("IllegalStateException: boom"));
    }
}
