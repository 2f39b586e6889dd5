package com.ralteno.krome.android.ui;

import android.app.Activity;
import android.content.Intent;

import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the launcher loads the session and routes on. Run alone (see README), it reports the screen reached.
 */
public class StartTest extends ServerTestCase {

    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void newInstallReachesTheWelcome() {
        assertEquals(WelcomeActivityRedux.class.getName(), launch().getComponent().getClassName());
        assertEquals(SERVER + "/photo", Session.getInstance().getBaseImageUrl());
    }

    @Test
    public void signedInUserReachesMain() throws Exception {
        signedInUser("ann@example.com");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
