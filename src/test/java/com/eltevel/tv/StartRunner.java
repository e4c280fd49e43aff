/*
 * Runs as a JUnit test only to drive the app from system properties and print the state after
 * every step. Steps run in a fixed order: an optional broadcast, then the URI if one is given,
 * otherwise a plain launch unless a broadcast was sent, then each key in turn.
 */
package com.eltevel.tv;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app as a TV would, against the replacement server, and drives it with remote keys.
 * Not part of the plain test run (its name matches no test pattern); see the README's start command.
 * -Dkeys=DPAD_DOWN,DPAD_CENTER,BACK,... presses keys one by one; -Duri=tudoutv://... starts with a
 * VIEW intent instead of the launcher; -Dbroadcast=ACTION sends a broadcast first. After each step it
 * prints the current activity, the focused view and the texts on screen.
 */
@RunWith(AppTestRunner.class)
public class StartRunner {

    @Test
    public void run() {
        AppDriver app = new AppDriver();
        String broadcast = System.getProperty("broadcast", "");
        String uri = System.getProperty("uri", "");
        // With only a broadcast set, no launch follows, so that broadcast alone decides what comes
        // on screen.
        if (!broadcast.isEmpty()) {
            app.broadcast(new Intent(broadcast));
            step(app, "broadcast " + broadcast);
        }
        if (!uri.isEmpty()) {
            app.open(uri);
            step(app, "open " + uri);
        } else if (broadcast.isEmpty()) {
            app.launch();
            step(app, "launch");
        }
        // Splitting an empty string yields one empty item; the trim check skips it, along with
        // blank items between commas.
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.trim().isEmpty()) {
                app.press(key.trim());
                step(app, "key " + key.trim());
            }
        }
    }

    private static void step(AppDriver app, String what) {
        // Each step prints a header line, then the events since the previous read, then the
        // current screen.
        System.out.println("== " + what);
        System.out.print(app.events());
        System.out.println(app.screen());
    }
}
