package com.tordeno.android.golfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordeno.android.stubserver.ClubServer;
import com.tordeno.android.util.Common;
import com.tordeno.android.util.PromptManager;
import com.tordeno.android.util.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Helpers for the app's tests under Robolectric. */
public final class Robo {
    private Robo() {}

    private static ClubServer server;

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Call first in each test: the stand-in server back to its seed data, and the static state that outlives
     * a test's Application (library singletons, the app's own statics) cleared; then the manifest's providers.
     */
    public static ClubServer freshApp() throws Exception {
        server = ClubServer.start();
        clearStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // LocalBroadcastManager hands its receivers the first test's Application as their context
        clearStatic(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps the paths it resolved under the first test's files folder
        clearStatic(FileProvider.class, "sCache", new HashMap<>());
        clearStatic(MemberState.class, "refreshedAt", 0L);
        clearStatic(MemberState.class, "current", null);
        PromptManager.shared = new PromptManager();
        installProviders();
        return server;
    }

    /** What the sign-in stand-in keeps for a member. */
    public static void signIn(String memberId) {
        new SecurePreferences(app(), "secure-preferences", Common.SECURE_PREFERENCES_KEY, true).put(Common.MEMBER_ID_KEY, memberId);
    }

    /** The permissions a user grants when the app asks for them. */
    public static void grantAllPermissions() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    private static void clearStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Robolectric creates no ContentProvider named in the manifest (robolectric issue 8461): create them. */
    public static void installProviders() throws Exception {
        Context c = app();
        ProviderInfo[] providers = c.getPackageManager()
                .getPackageInfo(c.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    /** Runs the paused main looper, moving the clock on with real time, until done holds. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (read(done::getAsBoolean)) return;                        // conditions read the server's data
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            Thread.sleep(20);
        }
    }

    /** Reads the stand-in server's data while it is not answering a request (a JSON part read is handed on as a copy). */
    public static <T> T read(Supplier<T> read) {
        synchronized (server != null ? server : Robo.class) {
            return read.get();
        }
    }

    /** Idles for a while, so that calls to the server and their answers are done. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end, ms + 5000);
    }
}
