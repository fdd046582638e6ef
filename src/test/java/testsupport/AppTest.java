/*
 * Gives every test the same ShopServer and a known start. On first use, resetState starts the
 * server and points the app at it through the shop.api.url property. It also records the mutable
 * static fields of AppSession and DefaultValues. Before each test it reseeds the server and writes
 * those recorded values back. waitFor and idleFor pump the main looper so server answers delivered
 * there take effect; signIn and started are the other shared helpers.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.logging.AppSession;
import app.logging.DefaultValues;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shopstub.ShopServer;

/**
 * Base of the app's Robolectric tests: one stand-in shop server per JVM (the app keeps one
 * ApiService), reseeded and with a fresh session before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ShopServer server;
    private static final Map<Field, Object> initial = new HashMap<>();

    @Before
    public void resetState() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and baseUrl carries whichever port was
            // chosen.
            server = ShopServer.start(0);
            System.setProperty("shop.api.url", server.baseUrl());
            // The snapshot is taken only once, before the first test runs. Every later reset
            // therefore restores the values as they were at that point.
            for (Class<?> c : new Class<?>[]{AppSession.class, DefaultValues.class})
                for (Field f : c.getDeclaredFields())
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) initial.put(f, f.get(null));
        }
        server.reset();
        // Only non-final fields were recorded, so every set here is allowed. This undoes whatever
        // a test left in AppSession, such as the token from signIn.
        for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, e.getValue());
    }

    /** Signs the phone in as LoginActivity leaves it: session user and bearer token. */
    protected static void signIn(String phone) {
        AppSession.token = server.signInUser(phone);
        AppSession.userId = phone;
    }

    /** Runs the main looper (where Retrofit delivers) until the condition holds, or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock rather than the looper's clock, because the server
        // answers on its own real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
            // The short real sleep gives the HTTP threads time to deliver before the next looper
            // pass.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main looper for the given time, for answers that change nothing a test can wait on. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // One last pass runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity class the given activity started last, or null. */
    protected static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent with no component, such as a view intent, also gives null here.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
