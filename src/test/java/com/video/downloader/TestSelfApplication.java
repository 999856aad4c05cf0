/*
 * Stands in for the application class in tests. Before the app's own start-up it resets Picasso's
 * static singleton by reflection, so each test's application gets a fresh instance; a missing
 * field stops start-up with IllegalStateException.
 */
package com.video.downloader;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * SelfApplication for tests (robolectric.properties): Robolectric creates a new application for
 * every test in one class loader, so Picasso's singleton from the previous test is cleared first.
 */
public class TestSelfApplication extends SelfApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Runs after the reset, so any Picasso instance created during start-up belongs to this
        // application.
        super.onCreate();
    }
}
