/*
 * Boots the example game activity against a local SDK server, pumps the main looper for about two
 * seconds so startup work and server replies can land, then launches whatever activity the game
 * started next. That activity then runs for six seconds of looper time.
 */
package com.torlavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torlavio.stub.SDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;

/**
 * The README's start command: runs the example game under Robolectric (the Android host here),
 * with the SDK server stand-in on this machine and the SDK's log on standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        SDKServer server = new SDKServer(SDKServer.DEFAULT_PORT, Paths.get("stubs/data"), Clock.systemUTC());
        server.start();
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Twenty rounds of 100 ms looper time plus a 50 ms real sleep give the HTTP threads
            // time to post their results back to the main thread.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            Intent splash = shadowOf(game).getNextStartedActivity();
            System.out.println("started: " + (splash == null ? "nothing" : splash.getComponent().getClassName()));
            if (splash != null) {
                Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName()).asSubclass(android.app.Activity.class), splash).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
        } finally {
            // Stopping in finally frees the port even when a step throws.
            server.stop();
        }
    }
}
