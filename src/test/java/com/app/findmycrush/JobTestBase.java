package com.app.findmycrush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.app.findmycrush.fcm.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.nguyenhoanglam.imagepicker.model.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import stubhost.AppHost;
import stubserver.ReplacementServer.User;

/** What the job tests share: other users' devices, the user's gestures and the screen's texts. */
abstract class JobTestBase extends AppHost {

    /** Another user's device calling the server; returns the HTTP status. */
    int asUser(User user, String method, String path, String body) throws Exception {
        // The path is relative to the stub server's API root. The token is sent as the whole
        // Authorization value, with no scheme word.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/production/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", user.token);
        // With no body, the request sends neither output nor a Content-Type.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // For error statuses getResponseCode() returns the code instead of throwing, so callers
        // can assert on it.
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    /** The other user writes from his own device: he views the profile (which opens the room), then posts. */
    String send(User from, User to, String encodedText) throws Exception {
        // The room must exist before the post, which is why the profile is viewed first.
        assertEquals(200, asUser(from, "GET", "v2/users/" + to.id, null));
        String key = server.conversationKey(from.id, to.id);
        // The text goes into the JSON as given, with no escaping, so it must already be
        // form-encoded and contain no quote or backslash.
        assertEquals(201, asUser(from, "POST", "v1/conversations/" + key + "/messages", "{\"message\":\"" + encodedText + "\"}"));
        return key;
    }

    /** FCM hands the app's service the push the server queued: its data keys plus the notification body. */
    @SuppressWarnings("unchecked")
    static void deliver(Map<String, Object> outboxEntry) {
        // Every value in the entry's "data" map is expected to be a string.
        Bundle push = new Bundle();
        ((Map<String, String>) outboxEntry.get("data")).forEach(push::putString);
        // Marks the push as carrying a notification part, whose body is the next key.
        push.putString("gcm.notification.e", "1");
        push.putString("gcm.notification.body", (String) outboxEntry.get("body"));
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    /** A small real JPEG in the app's files dir, as the picker would find it. */
    static File jpeg(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 image is enough for a real JPEG that image decoders accept, while keeping the
            // upload small.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the button, lets the user allow storage and pick the file in the picker, and runs the upload. */
    void pickImage(Activity activity, int button, File file) {
        // Granted before the tap, so the button goes straight to the picker without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(button).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be started with request code 100; the result below is returned against
        // that request.
        assertEquals(100, picker.requestCode);
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, file.getName(), file.getAbsolutePath()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
        drain();
    }

    /** What the pull gesture ends in: the spinner shows and the screen's refresh listener runs. */
    void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        // Reads the private listener by field name, so a rename inside SwipeRefreshLayout breaks
        // this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        drain();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether a shown text view in the activity's window (list rows, snackbars, banners) holds text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides everything below it, so the whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the characters only, so a styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
