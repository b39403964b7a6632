/*
 * Tests the app-open ad manager that the application registers as an activity lifecycle callback.
 * It finds that manager in the application's callback list, then moves activities to the
 * background and back. After each step it reads the private appOpenAd and loadTime fields by
 * reflection. Object identity tells a newly loaded ad from a kept one: the first start loads one,
 * a return to the front shows it and loads another, launcher screens keep it, and an aged ad is
 * replaced.
 */
package com.bp.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import com.bp.host.ContentServerRule;
import com.bp.launcher.activity.AgreementActivity;
import com.bp.launcher.activity.AllAppsActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backToTheFrontShowsTheAdExceptOnExcludedScreensAndReloadsAnOldOne() throws Exception {
        AdAppOpenManager manager = startedManager();
        // The agreement screen opens a page served by the local content server.
        Intent page = new Intent(app, AgreementActivity.class).putExtra("agreement_url", server.url("/files/game.html"));
        // The first start has no ad yet: it loads one.
        ActivityController<AgreementActivity> agreement = Robolectric.buildActivity(AgreementActivity.class, page).setup();
        ShadowLooper.idleMainLooper();
        Object first = field(manager, "appOpenAd").get(manager);
        assertNotNull(first);

        // Back to the front: the ad is shown, and once closed a new one is loaded.
        toBackground(agreement);
        agreement.restart().resume();
        ShadowLooper.idleMainLooper();
        // A different, non-null object shows the shown ad was dropped and a fresh one loaded.
        Object second = field(manager, "appOpenAd").get(manager);
        assertNotNull(second);
        assertNotSame(first, second);

        // The launcher's screens show none, and a fresh ad is kept.
        toBackground(agreement);
        ActivityController<AllAppsActivity> drawer = Robolectric.buildActivity(AllAppsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The same object is still held, so opening the drawer neither showed nor replaced the ad.
        assertSame(second, field(manager, "appOpenAd").get(manager));

        // An ad loaded over four hours ago is replaced.
        field(manager, "loadTime").setLong(manager, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5));
        // With loadTime aged, returning to the front through the drawer ends with a different ad
        // object.
        toBackground(drawer);
        drawer.restart().resume();
        ShadowLooper.idleMainLooper();
        Object third = field(manager, "appOpenAd").get(manager);
        assertNotNull(third);
        assertNotSame(second, third);
    }

    /**
     * Pauses and stops the activity, then advances the looper so the delayed background callback
     * runs.
     */
    private static void toBackground(ActivityController<?> activity) {
        activity.pause().stop();
        // The process counts as stopped a moment after its last activity stops.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The manager that the app's start registered. */
    @SuppressWarnings("unchecked")
    private AdAppOpenManager startedManager() throws Exception {
        // Reads the private lifecycle callback list of Application and returns the first
        // AdAppOpenManager in it; the test fails if there is none.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        for (Object callback : (List<Object>) callbacks.get(app)) {
            if (callback instanceof AdAppOpenManager) {
                return (AdAppOpenManager) callback;
            }
        }
        throw new AssertionError("no AdAppOpenManager registered");
    }

    /**
     * Looks only at fields declared on the object's own runtime class, not on its superclasses.
     */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
