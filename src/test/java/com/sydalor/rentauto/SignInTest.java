/*
 * Walks the sign-in screens (start, phone, code, personal data, bonus card) against the backend
 * run by StubServers, checking routing, refusals and the keys each step stores. Robolectric only
 * records the activities a screen starts, so the Screens helpers open each one and hand its result
 * back by hand. Steps pass state through keys written with store() and read with stored(). The
 * has_id, has_profile and has_bonus_card flags decide where the start button leads.
 * StubServers.down makes the backend fail, and it is cleared after each test.
 */
package com.sydalor.rentauto;

import static com.sydalor.rentauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sydalor.rentauto.activities.ActivityMainMenu;
import com.sydalor.rentauto.authorization.ActivityAuthorization0Start;
import com.sydalor.rentauto.authorization.ActivityAuthorization1Phone;
import com.sydalor.rentauto.authorization.ActivityAuthorization2Code;
import com.sydalor.rentauto.authorization.ActivityAuthorization3PersonalData;
import com.sydalor.rentauto.authorization.ActivityAuthorization4Card;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Backend;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        startServers();
    }

    @After
    public void tearDown() {
        // down is a static flag, so a test that sets it would leave every later test facing a
        // failing backend unless it is cleared here.
        StubServers.down = false;
    }

    /**
     * setup() runs the screen through create, start and resume, so its views and listeners are
     * ready to click.
     */
    private ActivityAuthorization0Start start() {
        return Robolectric.buildActivity(ActivityAuthorization0Start.class).setup().get();
    }

    /**
     * Finds the code sent to a ten-digit number. It searches newest first, so the latest code wins
     * when a number got several. The regex keeps the first four digits that are followed by a
     * comma. For example, "Ваш код подтверждения регистрации 1234, ..." becomes "1234". If the
     * text does not match, replaceAll returns it unchanged.
     */
    private static String smsCode(String phone) {
        Backend backend = StubServers.backend();
        for (int i = backend.sms.size() - 1; i >= 0; i--) {
            if (backend.sms.get(i).number.equals("7" + phone)) return backend.sms.get(i).text.replaceAll("\\D*(\\d{4}),.*", "$1");
        }
        // No SMS went to "7" plus this number.
        throw new AssertionError("no SMS to " + phone);
    }

    /** The phone and code steps, ending with their results handed back to the start screen. */
    private void signIn(ActivityAuthorization0Start start, String number) {
        click(start, R.id.llBtnStart);
        ActivityAuthorization1Phone phone = next(start, ActivityAuthorization1Phone.class);
        type((EditText) phone.findViewById(R.id.etPhoneNumber), number);
        click(phone, R.id.llBtnGetCode);
        ActivityAuthorization2Code code = next(phone, ActivityAuthorization2Code.class);
        // The code is read from the backend's SMS rather than the intent extra, so this step also
        // checks the code that was actually sent.
        type((EditText) code.findViewById(R.id.etCode), smsCode(number));
        click(code, R.id.llBtnAcceptCode);
        // The code screen finishes only after its background request answers, so the test must
        // wait for it.
        waitUntil(code::isFinishing);
        // Results are handed back innermost first. The phone screen finishes only on receiving the
        // code screen's result, and returnResult asserts that the screen is finishing, so swapping
        // these two calls would fail.
        returnResult(code, phone);
        returnResult(phone, start);
    }

    /**
     * Gender is left out, so callers choose it by clicking a radio button.
     */
    private static void fillForm(Activity screen, String birthday) {
        ((EditText) screen.findViewById(R.id.etLastname)).setText("Иванов");
        ((EditText) screen.findViewById(R.id.etName)).setText("Пётр");
        ((EditText) screen.findViewById(R.id.etPatronymic)).setText("Сергеевич");
        ((EditText) screen.findViewById(R.id.etEmail)).setText("petr@mail.example");
        // The birthday is typed one key at a time so the field's formatting sees each keystroke;
        // "15031990" ends up shown as "15.03.1990".
        type((EditText) screen.findViewById(R.id.etBirthday), birthday);
    }

    @Test
    public void signInFromStartScreenToMainMenu() {
        grantStorage();
        ActivityAuthorization0Start start = start();
        signIn(start, "9162223344");
        // A number the backend did not know is marked with registered "0". The personal-data step
        // then greets a first-time user.
        assertEquals("0", stored("rent_auto_key_registered"));

        // After both results come back, the start screen routes a new user to the personal-data
        // step.
        ActivityAuthorization3PersonalData personal = next(start, ActivityAuthorization3PersonalData.class);
        assertTrue(text(personal, R.id.tvMessage).startsWith("Вы регистрируетесь впервые"));
        fillForm(personal, "15031990");
        assertEquals("15.03.1990", text(personal, R.id.etBirthday));
        click(personal, R.id.rbMan);
        click(personal, R.id.llBtnNext);
        waitUntil(personal::isFinishing);
        // Saving the form sets has_profile. It stores the birthday as year-month-day (15.03.1990
        // gives 1990-03-15) and the gender from rbMan as "male".
        assertEquals("true", stored("rent_auto_has_profile"));
        assertEquals("1990-03-15", stored("rent_auto_key_birthday"));
        assertEquals("male", stored("rent_auto_key_gender"));
        returnResult(personal, start);

        // The card step first loads the card list, then asks with a dialog; "yes" sends a second
        // request. After that, the first card in the list is the phone number with "+7".
        ActivityAuthorization4Card card = next(start, ActivityAuthorization4Card.class);
        settle(card.findViewById(R.id.llProgress));
        assertEquals("Список карт премий", dialogTitle());
        clickInDialog(R.id.btnYes);
        settle(card.findViewById(R.id.llProgress));
        ListView cards = card.findViewById(R.id.lvCard);
        assertEquals("+79162223344", cards.getAdapter().getItem(0));
        // getView builds a fresh row that is not attached to the list. Its click listener still
        // runs, which is enough to press the row's choose button.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llBtnChoose).performClick();
        assertEquals("+79162223344", stored("rent_auto_key_use_bonus_card"));
        returnResult(card, start);

        ActivityMainMenu menu = next(start, ActivityMainMenu.class);
        assertEquals("Автопарк", menu.getTitle().toString());
        // Scans every message Robolectric captured from the log to check that the name and e-mail
        // typed into the form were never logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Пётр") || item.msg.contains("petr@mail.example"));
        }
    }

    @Test
    public void startScreenRowsOpenBrowserAndDialer() {
        ActivityAuthorization0Start start = start();
        ShadowActivity shadow = shadowOf(start);
        int[] rows = {R.id.llFirm, R.id.llVersion, R.id.llPolitica, R.id.llOffer};
        String[] addresses = {"http://company.example", "https://play.google.com/store/apps/details?id=com.sydalor.rentauto",
                "http://company.example/pd-policy", "http://rent.company.example/oferta/"};
        // rows and addresses are paired by index, and each row must start a view intent for its
        // own address.
        for (int i = 0; i < rows.length; i++) {
            click(start, rows[i]);
            Intent browser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(addresses[i], browser.getDataString());
        }

        click(start, R.id.llCallNext);
        // While no activity can handle the dial intent, the screen starts nothing, so it checks
        // that the intent resolves before starting it.
        assertNull("no dialer, nothing started", shadow.getNextStartedActivity());
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:*5550"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers a handler for exactly this dial intent. The package and class names are
        // arbitrary, and the second click then starts the dialer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        click(start, R.id.llCallNext);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:*5550", started.getDataString());
    }

    /**
     * Storage is not granted here, so the start button shows the permissions dialog first.
     */
    @Test
    public void startButtonAsksForStoragePermissions() {
        ActivityAuthorization0Start start = start();
        click(start, R.id.llBtnStart);
        assertEquals("Разрешения", dialogTitle());
        clickInDialog(R.id.btnOk);
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        // Discards anything started so far, so the assertNull below sees only what the permission
        // result caused.
        shadowOf(start).getNextStartedActivity();

        // One grant and one denial count as a refusal: an error dialog, and no next screen.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Ошибка разрешений", dialogTitle());
        assertNull(shadowOf(start).getNextStartedActivity());

        // Both permissions are granted to the application as well as reported in the result; then
        // the phone step starts.
        grantStorage();
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ActivityAuthorization1Phone.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startRoutesToTheFirstUnfinishedStep() {
        grantStorage();
        ActivityAuthorization0Start start = start();
        // Each row holds has_id, has_profile and has_bonus_card. The first "false" decides the
        // step: phone, personal data, card, and only with all three true the main menu. The
        // mixed-case last row shows that the flags are compared without regard to case.
        String[][] flags = {{"false", "false", "false"}, {"true", "false", "false"}, {"true", "true", "false"}, {"TRUE", "true", "True"}};
        Class<?>[] steps = {ActivityAuthorization1Phone.class, ActivityAuthorization3PersonalData.class, ActivityAuthorization4Card.class, ActivityMainMenu.class};
        for (int i = 0; i < flags.length; i++) {
            store("rent_auto_has_id", flags[i][0]);
            store("rent_auto_has_profile", flags[i][1]);
            store("rent_auto_has_bonus_card", flags[i][2]);
            click(start, R.id.llBtnStart);
            // Each click starts exactly one activity, and taking it from the queue leaves the next
            // click's intent next in line.
            assertEquals(steps[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void phoneStepChecksTheNumberAndServer() {
        ActivityAuthorization1Phone phone = Robolectric.buildActivity(ActivityAuthorization1Phone.class).setup().get();
        EditText number = phone.findViewById(R.id.etPhoneNumber);
        // Nine and eleven digits are both refused before any request, so only ten digits pass.
        for (String wrong : new String[]{"916123456", "91612345678"}) {
            number.setText(wrong);
            click(phone, R.id.llBtnGetCode);
            assertEquals("Ошибка ввода данных", dialogTitle());
            assertNull(shadowOf(phone).getNextStartedActivity());
        }

        StubServers.down = true;
        number.setText("9165556677");
        click(phone, R.id.llBtnGetCode);
        settle(phone.findViewById(R.id.llProgress));
        assertEquals("Ошибка работы с сервером", dialogTitle());
        // After a server error the form stays on screen, so the user can try again.
        assertTrue(phone.findViewById(R.id.llData).isShown());

        // The backend is still down here, yet this number finishes the step at once with
        // RESULT_OK, so it needs no request. It stores has_bonus_card "true" and the phone without
        // a prefix.
        number.setText("0123456789");
        click(phone, R.id.llBtnGetCode);
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("true", stored("rent_auto_has_bonus_card"));
        assertEquals("0123456789", stored("rent_auto_key_phone"));
    }

    @Test
    public void demoNumberGoesStraightToMainMenu() {
        grantStorage();
        ActivityAuthorization0Start start = start();
        click(start, R.id.llBtnStart);
        ActivityAuthorization1Phone phone = next(start, ActivityAuthorization1Phone.class);
        type((EditText) phone.findViewById(R.id.etPhoneNumber), "0123456789");
        click(phone, R.id.llBtnGetCode);
        // The phone screen has already finished on its own, so its result goes straight back and
        // the start screen opens the main menu, skipping the code, profile and card steps.
        returnResult(phone, start);
        assertEquals(ActivityMainMenu.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeStepRefusesAWrongCodeAndBlockedNumbers() {
        // The code step is opened directly with the code it expects, so no backend round trip is
        // needed to test a wrong entry.
        Intent intent = new Intent().putExtra("activationCode", "4321").putExtra("phone", "9163334455");
        ActivityAuthorization2Code code = Robolectric.buildActivity(ActivityAuthorization2Code.class, intent).setup().get();
        EditText field = code.findViewById(R.id.etCode);
        type(field, "1234");
        click(code, R.id.llBtnAcceptCode);
        assertEquals("Ошибка ввода данных", dialogTitle());
        // A wrong code clears the field and leaves the screen open for another try.
        assertEquals("", field.getText().toString());
        assertFalse(code.isFinishing());

        grantStorage();
        ActivityAuthorization0Start start = start();
        // The backend refuses this number after the code is accepted. The step stores has_id
        // "false", and the start screen shows a registration error instead of moving on.
        signIn(start, "9990000000");
        assertEquals("false", stored("rent_auto_has_id"));
        assertEquals("Ошибка при регистрации", dialogTitle());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void personalDataStepRefusesIncompleteFormsAndLoadsAReturningUser() {
        // registered "0" marks a new user, so the form starts empty and loads nothing.
        store("rent_auto_key_registered", "0");
        store("rent_auto_key_phone", "9164445566");
        ActivityAuthorization3PersonalData personal = Robolectric.buildActivity(ActivityAuthorization3PersonalData.class).setup().get();
        // 31.02.1990 is not a real date, so once a gender is chosen the refusal comes from the
        // birthday check.
        fillForm(personal, "31021990");
        // The form is complete except for gender, which is enough to refuse it.
        click(personal, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных", dialogTitle());
        click(personal, R.id.rbWomen);
        click(personal, R.id.llBtnNext);
        assertEquals("Ошибка ввода даты рождения", dialogTitle());
        clickInDialog(R.id.btnOk);
        ((EditText) personal.findViewById(R.id.etBirthday)).setText("");
        // Six digits give a two-digit year, which is refused as well.
        type((EditText) personal.findViewById(R.id.etBirthday), "010290");
        click(personal, R.id.llBtnNext);
        assertEquals("a two-digit year", "Ошибка ввода даты рождения", dialogTitle());
        ((EditText) personal.findViewById(R.id.etEmail)).setText("");
        click(personal, R.id.llBtnNext);
        assertEquals("Ошибка ввода данных", dialogTitle());
        assertFalse(personal.isFinishing());

        // Puts a profile on the backend, and registered "1" makes the screen fetch it on opening.
        // The ISO birthday comes back shown as "04.07.1985", and "female" checks rbWomen.
        exportProfile("9164445566", "1985-07-04", "female");
        store("rent_auto_key_registered", "1");
        ActivityAuthorization3PersonalData returning = Robolectric.buildActivity(ActivityAuthorization3PersonalData.class).setup().get();
        settle(returning.findViewById(R.id.llProgress));
        assertEquals("Смирнова", text(returning, R.id.etLastname));
        assertEquals("04.07.1985", text(returning, R.id.etBirthday));
        assertTrue(((android.widget.RadioButton) returning.findViewById(R.id.rbWomen)).isChecked());
        click(returning, R.id.llBtnNext);
        waitUntil(returning::isFinishing);
        // Saving rewrites the stored phone, which was ten bare digits, with the "+7" prefix.
        assertEquals("+79164445566", stored("rent_auto_key_phone"));

        StubServers.down = true;
        ActivityAuthorization3PersonalData unloaded = Robolectric.buildActivity(ActivityAuthorization3PersonalData.class).setup().get();
        settle(unloaded.findViewById(R.id.llProgress));
        assertEquals("Ошибка работы с сервером", dialogTitle());
        // When loading fails, the form stays shown so it can be filled in by hand.
        assertTrue("the form stays open to fill in", unloaded.findViewById(R.id.llData).isShown());
    }

    @Test
    public void cardStepAddsDeletesAndChoosesCards() {
        exportProfile("9167778899", "1980-01-02", "male");
        store("rent_auto_key_phone", "+79167778899");
        // The phone is stored with "+7" already, the form the card step uses for the profile
        // exported above.
        ActivityAuthorization4Card screen = Robolectric.buildActivity(ActivityAuthorization4Card.class).setup().get();
        View progress = screen.findViewById(R.id.llProgress);
        settle(progress);
        // Declining the dialog leaves the list empty, so only the two cards added below are in it.
        clickInDialog(R.id.btnNo);
        ListView cards = screen.findViewById(R.id.lvCard);

        click(screen, R.id.llAddCardNumber);
        android.app.AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.etCard)).setText("12345678901");
        add.findViewById(R.id.btnYes).performClick();
        // Eleven digits are refused without a request; twelve and thirteen are accepted, and each
        // sends its own request.
        assertEquals("Ошибка ввода данных", dialogTitle());
        for (String number : new String[]{"123456789012", "1234567890123"}) {
            click(screen, R.id.llAddCardNumber);
            add = dialog();
            ((EditText) add.findViewById(R.id.etCard)).setText(number);
            add.findViewById(R.id.btnYes).performClick();
            settle(progress);
        }
        assertEquals(2, cards.getAdapter().getCount());
        // Cards keep the order they were added in, so the thirteen-digit card is second.
        assertEquals("1234567890123", cards.getAdapter().getItem(1));

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, delete is refused before any request, and both cards stay.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llBtnDelete).performClick();
        assertEquals("Отсутствует подключение к интернету", dialogTitle());
        assertEquals("offline, nothing is deleted", 2, cards.getAdapter().getCount());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llBtnDelete).performClick();
        settle(progress);
        // Deleting row 0 removes the twelve-digit card, which leaves the thirteen-digit one to
        // choose.
        assertEquals(1, cards.getAdapter().getCount());
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llBtnChoose).performClick();
        assertEquals("1234567890123", stored("rent_auto_key_use_bonus_card"));
        assertEquals("true", stored("rent_auto_has_bonus_card"));
        // Choosing a card stores it and sets has_bonus_card. The screen also sets RESULT_OK for
        // the start screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
