/*
 * Runs the launcher through the inherited launch and checks where a new install and a signed-in
 * user end up.
 */
package com.ralteno.krome.android.ui;

import android.content.Intent;

import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Session;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The launcher loads the session and routes on. Run alone (see README), it reports the screen reached.
 */
public class StartTest extends ServerTestCase {

    private Intent launch() {
        // Takes the intent the launcher started; the short class name printed here is what a lone
        // run reports.
        Intent next = launch(new Intent());
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void newInstallReachesTheWelcome() {
        assertEquals(WelcomeActivityRedux.class.getName(), launch().getComponent().getClassName());
        // On a new install the session also takes its image base address from the test server.
        assertEquals(SERVER + "/photo", Session.getInstance().getBaseImageUrl());
    }

    @Test
    public void signedInUserReachesMain() throws Exception {
        signedInUser("ann@example.com");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
