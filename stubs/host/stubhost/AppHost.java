package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.app.findmycrush.core.Authorization;
import com.app.findmycrush.core.FMCDB;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.ads.MobileAdsInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubserver.ReplacementServer;

/**
 * Host part (stand-in for the device the app runs on), shared by every test and the start command:
 * before each run it starts the replacement server on a free loopback port and points the app's
 * fixed hosts at it, runs the manifest's ContentProviders as a device does at app start, and queues
 * the app's AsyncTasks on an executor that {@link #drain()} runs; after each run it stops the server
 * and resets the SDK singletons that would outlive the run's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected ReplacementServer server;
    private PausedExecutorService background;

    @Before
    public void startHost() {
        server = ReplacementServer.start(0);
        HostRedirect.install(server.port());
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // no Play services here: binds to them fail at once instead of waiting forever
        shadowApp.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowApp.declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        String pkg = app.getPackageName();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, pkg + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, pkg + ".FacebookInitProvider");
        Robolectric.setupContentProvider(MobileAdsInitProvider.class, pkg + ".mobileadsinitprovider");
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
        background.shutdown();
        FirebaseApp.clearInstancesForTest();
        Glide.tearDown();
        Field initialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    protected void drain() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!background.hasQueuedTasks()) return;
            }
        }
        throw new AssertionError("the app's background work did not settle");
    }

    /** Drains, then lets other threads (Glide, SDKs, services) post back until cond holds. */
    protected boolean until(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            drain();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return cond.getAsBoolean();
            }
        }
    }

    /** Leaves on the device the session that an earlier sign-in of this user stored. */
    protected static void storeSession(ReplacementServer.User user) {
        Authorization authorization = new Authorization();
        authorization.setAuthToken(user.token);
        authorization.setUserId((int) user.id);
        authorization.setName(user.firstName);
        authorization.setGender(String.valueOf(user.gender));
        new FMCDB(RuntimeEnvironment.getApplication(), authorization);
    }

    /**
     * The result Google's account picker hands back to onActivityResult: an account as
     * play-services-auth 17.0.0 reads it back from JSON (its public, obfuscated zaa(String)).
     */
    protected static Intent googleSignInResult(String id, String email, String givenName, String familyName) throws Exception {
        JSONObject json = new JSONObject()
                .put("id", id)
                .put("tokenId", "id-token-" + id)
                .put("email", email)
                .put("displayName", givenName + " " + familyName)
                .put("givenName", givenName)
                .put("familyName", familyName)
                .put("serverAuthCode", "server-auth-code")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "obf-" + id)
                .put("grantedScopes", new JSONArray().put("profile").put("email"));
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()));
    }
}
