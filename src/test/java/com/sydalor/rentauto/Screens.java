package com.sydalor.rentauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * Drives the app as Android joins its screens: opens what an activity started, hands results
 * back, waits for the answers of the stand-in servers and reads the dialogs.
 */
public final class Screens {

    private Screens() {
    }

    public static void startServers() {
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in servers", e);
        }
    }

    /** Posts to the backend stand-in through the app's own request code. */
    public static String post(Param... params) {
        return new Function().postRequest("https://app.carrental.example/api.php", Arrays.asList(params));
    }

    /** A profile on the backend for the phone (10 digits). */
    public static void exportProfile(String phone, String birthday, String gender) {
        post(new Param("export_appuserdata_profile", ""), new Param("TypeRequest", "0"), new Param("PhoneNumber", "+7" + phone),
                new Param("Name", "Анна"), new Param("LastName", "Смирнова"), new Param("MiddleName", "Олеговна"),
                new Param("Birthday", birthday), new Param("Gender", gender), new Param("Email", "anna@mail.example"), new Param("Blocked", "0"));
    }

    public static void store(String key, String value) {
        new Function().setStringResource(RuntimeEnvironment.getApplication(), key, value);
    }

    public static String stored(String key) {
        return new Function().getStringResource(RuntimeEnvironment.getApplication(), key);
    }

    public static void grantStorage() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main thread's queue until done holds, as the background requests answer. */
    public static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the request in flight on this screen has answered. */
    public static void settle(View progress) {
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Opens the activity that from started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        assertEquals(true, finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static void type(EditText field, String text) {
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The latest dialog still showing, progress dialogs aside, or null. */
    public static AlertDialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) return (AlertDialog) dialog;
        }
        return null;
    }

    public static AlertDialog dialog() {
        AlertDialog dialog = shownDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The shown dialog's title, or "" when none shows. */
    public static String dialogTitle() {
        AlertDialog dialog = shownDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString();
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    public static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
