package com.calvenor.basicgamebookplayer;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storyhost.StoryHost;

/**
 * Starts the app as Android would, under Robolectric, with the story host stand-in running, and
 * prints what the screen holds. Not one of the tests: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host serves as soon as it is built, so it is already listening when the activity
        // starts.
        StoryHost host = new StoryHost(Configuration.API_URL);
        try {
            PlayerActivity activity = Robolectric.setupActivity(PlayerActivity.class);
            System.out.println("Story page loaded: " + shadowOf(PlayerActivityTest.webView(activity)).getLastLoadedUrl());
            System.out.println("JavaScript sent to the page on READY: " + PlayerActivityTest.pageLoadedOnReady(activity));
        } finally {
            // Stopping in finally frees the port even when setup throws, so a later run can bind
            // it again.
            host.stop();
        }
    }
}
