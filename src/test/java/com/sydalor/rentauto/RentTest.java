/*
 * Drives the rental app's screens end to end under Robolectric against stub servers: the car park
 * list, the choose-rent screen, the request screen with its price breakdown, booking, and the
 * payment page with its reward. Each test first makes a signed-in user through user(), which posts
 * to the stub backend and stores the profile keys the screens read. It then builds activities with
 * intents shaped like the ones the screens pass to each other. Side effects are checked by reading
 * back the stub backend's balances, orders, devices and SMS lists, and StubServers.down is set to
 * make server calls fail. Screen helpers such as settle, waitUntil, dialogTitle and clickInDialog
 * come in through the static Screens import.
 */
package com.sydalor.rentauto;

import static com.sydalor.rentauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.daimajia.slider.library.SliderLayout;
import com.sydalor.rentauto.activities.ActivityChooseAutoRent;
import com.sydalor.rentauto.activities.ActivityMainMenu;
import com.sydalor.rentauto.activities.ActivityRequest;
import com.sydalor.rentauto.activities.ActivitySberPayment;
import com.sydalor.rentauto.activities.ActivitySberTest;
import com.sydalor.rentauto.api.Param;
import com.sydalor.rentauto.fragments.FragmentAutopark;
import com.sydalor.rentauto.items.ItemAuto;
import com.sydalor.rentauto.items.ItemExtraItem;
import com.sydalor.rentauto.items.ItemParameter;
import com.sydalor.rentauto.items.ItemRentTariff;
import com.sydalor.rentauto.items.ItemVoucher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.PaymentGateway;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RentTest {

    @Before
    public void setUp() {
        // The servers start before each test, because the helpers below need them for cards,
        // bookings and payments.
        startServers();
    }

    @After
    public void tearDown() {
        // Resets the outage switch, so a test that fails while StubServers.down is true does not
        // make later tests fail.
        StubServers.down = false;
    }

    private static void assertBalance(int expected, String card) {
        // Uses compareTo rather than equals because BigDecimal.equals also compares scale, so 500
        // and 500.00 would differ; compareTo returns 0 for equal values whatever their scale.
        assertEquals(0, new BigDecimal(expected).compareTo(StubServers.backend().balance(card)));
    }

    /** A signed-in user whose card is numbered as the phone, holding the given bonus. */
    private String user(String phone, int bonus) {
        // Every user gets the same birthday and sex; only the phone differs between tests.
        exportProfile(phone, "1979-05-06", "male");
        post(new Param("add_card_byphonenumber", ""), new Param("PhoneNumber", "+7" + phone));
        // The card number is the phone with +7 in front, the same text the add-card call sent, so
        // balances can be looked up by it: "9168001122" gives "+79168001122".
        String card = "+7" + phone;
        // A bonus of zero posts no charge; the registration test then expects 500 to arrive later
        // as a gift.
        if (bonus > 0) post(new Param("FreeCharge", ""), new Param("CardNumber", card), new Param("Sum", "" + bonus));
        // These keys mark the ID, profile and bonus card as present and name the card to use for
        // bonuses; tests later overwrite single keys with store() to change one condition, such as
        // the phone or the bonus card.
        for (String[] key : new String[][]{{"rent_auto_has_id", "true"}, {"rent_auto_has_profile", "true"}, {"rent_auto_has_bonus_card", "true"},
                {"rent_auto_key_phone", card}, {"rent_auto_key_name", "Олег"}, {"rent_auto_key_lastname", "Петров"},
                {"rent_auto_key_patronymic", "Ильич"}, {"rent_auto_key_email", "oleg@mail.example"}, {"rent_auto_key_use_bonus_card", card}}) {
            store(key[0], key[1]);
        }
        return card;
    }

    private static ItemRentTariff tariff(String from, String till, String coast) {
        // The uid is "t" plus the lower bound, so tariffs differ only by where their range begins;
        // the last three arguments are the lower and upper day bounds and the daily price.
        return new ItemRentTariff("t" + from, "20", "сутки", from, till, coast);
    }

    private static ItemExtraItem extra(String uid, String dim, String price, String deposit, String bounty) {
        // Watch the argument order: the bounty follows the first uid, and the deposit comes before
        // the price; the uid is passed twice and every other field gets the placeholder text. In
        // the extras test the fuel item passes the placeholder as its deposit and adds no deposit
        // to the total.
        return new ItemExtraItem(uid, bounty, dim, "Данные не найдены", "Данные не найдены", "Данные не найдены", deposit, price, uid, "Данные не найдены", "false");
    }

    private static ItemAuto car(String uid, ItemRentTariff... tariffs) {
        // Cars differ only by uid and tariffs and carry an empty extras list; the 10000 before the
        // ItemParameter is the figure the request screen shows as the rent deposit.
        return new ItemAuto(uid, "Арендовать", "Skoda", "Octavia", "", "", "2021", "синий", "", "", "бензин", "1.4", "150", "бензин",
                "автомат", "5", "25000 км", "", "Легковой", "", "10000", new ItemParameter("5", "568", "5", "6.5", "", "", ""),
                new ArrayList<>(Arrays.asList("https://app.car-rental.example/autoxml/images/car1_Lo.png")),
                new ArrayList<>(Arrays.asList(tariffs)), new ArrayList<>());
    }

    private static ItemAuto standardCar() {
        // The three tariffs share their bounds: 0–3 days at 2500, 3–7 at 2200, 7–30 at 2000. The
        // request cases show that a count on a shared bound takes the earlier tariff, so 3 days
        // pays 2500 and 7 days pays 2200.
        return car("c1", tariff("0", "3", "2500"), tariff("3", "7", "2200"), tariff("7", "30", "2000"));
    }

    /** The request screen for a rent between two "yyyy-MM-dd HH:mm" times, as choose rent opens it. */
    private static ActivityRequest request(ItemAuto car, ItemVoucher voucher, String from, String till, ItemExtraItem... extras) {
        // Uses the choose screen's keys: the car, the chosen voucher (which may be null) and the
        // extras list.
        Intent intent = new Intent().putExtra("itemAuto", car).putExtra("chooseItemVoucher", voucher)
                .putParcelableArrayListExtra("requestiItemExtraItems", new ArrayList<>(Arrays.asList(extras)));
        String[] names = {"year", "month", "day", "hour", "minute"};
        for (int n = 0; n < 2; n++) {
            // Splits on a dash, space or colon into five parts; suffix 0 is the start and suffix 1
            // the end. "2027-01-04 09:00" gives year0 2027, month0 01, day0 04, hour0 09, minute0
            // 00, kept as zero-padded strings as the choose screen sends them.
            String[] parts = (n == 0 ? from : till).split("[- :]");
            for (int i = 0; i < names.length; i++) intent.putExtra(names[i] + n, parts[i]);
            // The input format has no seconds, so both ends get "00".
            intent.putExtra("second" + n, "00");
        }
        // setup() takes the activity through create, start and resume, so the screen begins
        // loading right away.
        ActivityRequest request = Robolectric.buildActivity(ActivityRequest.class, intent).setup().get();
        // settle is given the progress view, so callers read prices and dialogs only after
        // loading.
        settle(request.findViewById(R.id.llProgress));
        return request;
    }

    private static ActivityChooseAutoRent chooseRent(ItemAuto car, ItemVoucher... vouchers) {
        // With no vouchers the varargs give an empty list, not null.
        Intent intent = new Intent().putExtra("itemAuto", car).putParcelableArrayListExtra("itemsVoucher", new ArrayList<>(Arrays.asList(vouchers)));
        ActivityChooseAutoRent choose = Robolectric.buildActivity(ActivityChooseAutoRent.class, intent).setup().get();
        settle(choose.findViewById(R.id.llProgress));
        return choose;
    }

    private static String firstFreeDay() {
        LocalDate today = LocalDate.now();
        // Zero-pads day and month and keeps the full year, so 6 May 2027 gives "06.05.2027"; this
        // is the date the choose screen shows for a car with no bookings.
        return String.format("%02d.%02d.%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear());
    }

    @Test
    public void carParkToBookingAndPaymentPage() {
        // A zero bonus means the 500 checked below can only come from the registration gift.
        String card = user("9168001122", 0);
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        FragmentAutopark park = (FragmentAutopark) menu.getSupportFragmentManager().findFragmentById(R.id.container);
        // On a fresh profile the main menu shows the registration dialog first; the gift dialog
        // follows only after it is dismissed.
        assertEquals("Регистрация завершена", dialogTitle());
        clickInDialog(R.id.btnOk);
        waitUntil(() -> "Получен подарок".equals(dialogTitle()));
        assertBalance(500, card);
        // Waits until the backend lists a device for this card with a non-empty phone_token.
        waitUntil(() -> StubServers.backend().devices.stream().anyMatch(d -> card.equals(d.get("phone")) && !d.get("phone_token").isEmpty()));
        clickInDialog(R.id.btnOk);

        // Opens the car-type dialog and picks its first entry; the list then loads two cars of one
        // group.
        park.getView().findViewById(R.id.llGetAutoType).performClick();
        ListView types = dialog().findViewById(R.id.lvWhatAutho);
        types.getAdapter().getView(0, null, types).performClick();
        ListView cars = park.getView().findViewById(R.id.listView);
        waitUntil(() -> cars.getAdapter() != null);
        assertEquals(2, cars.getAdapter().getCount());
        for (int i = 0; i < 2; i++) assertEquals("Легковой", ((ItemAuto) cars.getAdapter().getItem(i)).group);
        // The second car's third extras group holds a single item; the message says it still
        // counts as a group.
        assertEquals("a group of one item", "x-ins", ((ItemAuto) cars.getAdapter().getItem(1)).itemsExtras.get(2).itemsExtrasItem.get(0).uid);
        // Rows are rebuilt on each pass until both items carry a bitmap.
        waitUntil(() -> {
            for (int i = 0; i < 2; i++) cars.getAdapter().getView(i, null, cars);
            return ((ItemAuto) cars.getAdapter().getItem(0)).bitmap != null && ((ItemAuto) cars.getAdapter().getItem(1)).bitmap != null;
        });
        cars.getAdapter().getView(0, null, cars).findViewById(R.id.llBtnRent).performClick();

        ActivityChooseAutoRent choose = next(menu, ActivityChooseAutoRent.class);
        settle(choose.findViewById(R.id.llProgress));
        assertEquals("Octavia", text(choose, R.id.tvTitle));
        assertEquals("https://app.car-rental.example/autoxml/images/car1_Lo.png", ((SliderLayout) choose.findViewById(R.id.ivSlider)).getCurrentSlider().getUrl());
        // This car as the backend serves it has a first tariff of 0 to 3 days at 2500.
        assertEquals("от 0 до 3 дней - 2500 Р/сутки", text(choose, R.id.tvTarif0));
        assertEquals("Возвратный депозит - 10000 Р", text(choose, R.id.tvDeposit));
        // With no bookings, start and end both fall on today, from 09:00 to 19:00.
        assertEquals(firstFreeDay() + ", 09:00:00", text(choose, R.id.tvDateStart));
        assertEquals(firstFreeDay() + ", 19:00:00", text(choose, R.id.tvDateEnd));
        LinearLayout extras = choose.findViewById(R.id.allExtras);
        // The first extras row starts with its first radio button checked, and picking the second
        // clears it, so the row holds one choice; the second row uses a check box.
        LinearLayout seatRow = ((LinearLayout) extras.getChildAt(0)).findViewById(R.id.llRbns);
        assertTrue(((RadioButton) seatRow.getChildAt(0)).isChecked());
        seatRow.getChildAt(1).performClick();
        assertFalse(((RadioButton) seatRow.getChildAt(0)).isChecked());
        LinearLayout moreRow = ((LinearLayout) extras.getChildAt(1)).findViewById(R.id.llRbns);
        moreRow.getChildAt(0).performClick();
        assertTrue(((CheckBox) moreRow.getChildAt(0)).isChecked());
        click(choose, R.id.llBtnNext);

        ActivityRequest request = next(choose, ActivityRequest.class);
        settle(request.findViewById(R.id.llProgress));
        // 09:00 to 19:00 on one day counts as 1 day at the 0–3 tariff.
        assertEquals("1 день * 2500 Р/сутки = 2500 Р", text(request, R.id.tvDayCost));
        assertEquals("Сопутсвующие услуги: 1350 Р", text(request, R.id.tvExtraCost));
        // Rent plus extras plus the 10000 deposit: 2500 + 1350 + 10000 = 13850.
        assertEquals("13850 Р", text(request, R.id.tvResutlCost));
        click(request, R.id.llBtnNext);
        settle(request.findViewById(R.id.llProgress));
        assertEquals("Успех", dialogTitle());
        // The newest backend order is the one just placed.
        assertEquals("c1", StubServers.backend().orders.get(StubServers.backend().orders.size() - 1).carUid);
        clickInDialog(R.id.btnOk);
        // After success the app asks whether to pay now; the no button offers paying at the
        // office, and yes opens the payment page.
        assertEquals("Оплатить заказ сейчас?", dialogTitle());
        assertEquals("Оплатить в офисе", ((TextView) dialog().findViewById(R.id.tvBtnNo)).getText().toString());
        clickInDialog(R.id.btnYes);

        ActivitySberPayment payment = next(request, ActivitySberPayment.class);
        // The web view loads exactly the form URL passed in the intent.
        String formUrl = payment.getIntent().getStringExtra("formUrl");
        assertEquals(formUrl, shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl());
        // The gateway order id is the text after "mdOrder=", which is 8 characters long, hence the
        // +8.
        PaymentGateway.Order order = StubServers.gateway().orders().get(formUrl.substring(formUrl.indexOf("mdOrder=") + 8));
        // The gateway gets the total times 100, so 13850 becomes 1385000, while the intent keeps
        // the total in whole units.
        assertEquals(1385000, order.amount);
        assertEquals("13850", payment.getIntent().getStringExtra("requestCoast"));

        // Cancelling asks for confirmation, then finishes with RESULT_CANCELED.
        click(payment, R.id.llBtnCancelPayment);
        assertEquals("Завершение оплаты", dialogTitle());
        clickInDialog(R.id.btnYes);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // Passing that result back leaves the request screen open with its data shown.
        returnResult(payment, request);
        assertFalse(request.isFinishing());
        assertTrue(request.findViewById(R.id.llData).isShown());

        // A second main menu for the same profile opens no new dialogs, so registration and the
        // gift happen only once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ActivityMainMenu.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Booking without bonus use and then cancelling payment leave the 500 untouched.
        assertBalance(500, card);
    }

    @Test
    public void chooseRentStartsOnTheFirstFreeDayOrClosesWhenNoneIn100Days() {
        user("9168002233", 0);
        LocalDate today = LocalDate.now();
        // Books c8 from today 00:00 to 23:00 on day 101, which leaves no free day within 100 days;
        // the choose screen shows the car-busy dialog and closes after OK.
        post(new Param("RentCar_Order", ""), new Param("UIDCar", "c8"), new Param("DataStart", today + "T00:00:00"),
                new Param("DataEnd", today.plusDays(101) + "T23:00:00"));
        ActivityChooseAutoRent choose = chooseRent(car("c8", tariff("1", "30", "3000")));
        assertEquals("Автомобиль занят", dialogTitle());
        clickInDialog(R.id.btnOk);
        assertTrue(choose.isFinishing());

        // c7 is taken from today 09:00 to 19:00 two days later, so the first free day is three
        // days on: if today is the 10th, the 10th to 12th are taken and the 13th is shown, from
        // 09:00 to 19:00.
        post(new Param("RentCar_Order", ""), new Param("UIDCar", "c7"), new Param("DataStart", today + "T09:00:00"),
                new Param("DataEnd", today.plusDays(2) + "T19:00:00"));
        LocalDate free = today.plusDays(3);
        String day = String.format("%02d.%02d.%d", free.getDayOfMonth(), free.getMonthValue(), free.getYear());
        choose = chooseRent(car("c7", tariff("1", "30", "3000")));
        assertEquals(day + ", 09:00:00", text(choose, R.id.tvDateStart));
        assertEquals(day + ", 19:00:00", text(choose, R.id.tvDateEnd));

        // With the servers down while the screen loads, no free day is loaded. Bringing them back
        // before next does not help, and next shows the input-error dialog.
        StubServers.down = true;
        choose = chooseRent(car("c6", tariff("1", "30", "3000")));
        StubServers.down = false;
        click(choose, R.id.llBtnNext);
        assertEquals("no free day loaded", "Ошибка ввода данных", dialogTitle());
    }

    @Test
    public void chooseRentPickersSetStartAndEnd() {
        user("9168003344", 0);
        ActivityChooseAutoRent choose = chooseRent(car("c3", tariff("1", "30", "3000")));
        click(choose, R.id.llGetDateStart);
        // Idling the main looper lets the picker's fragment transaction commit, so it can be found
        // by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) choose.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        assertNotNull(date);
        assertEquals("", text(choose, R.id.tvDateEnd));
        LocalDate day = LocalDate.now().plusDays(5);
        // The picker callback takes a zero-based month, so 1 is subtracted from LocalDate's month
        // value.
        choose.onDateSet(date, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Setting the date opens the time picker; 8 and 5 show as 08:05:00.
        TimePickerDialog time = (TimePickerDialog) choose.getSupportFragmentManager().findFragmentByTag("TimepickerDialog");
        assertNotNull(time);
        choose.onTimeSet(time, 8, 5, 0);
        String start = String.format("%02d.%02d.%d", day.getDayOfMonth(), day.getMonthValue(), day.getYear());
        assertEquals(start + ", 08:05:00", text(choose, R.id.tvDateStart));

        // The end is picked the same way, two days after the start, at 18:30.
        click(choose, R.id.llGetDateEnd);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        date = (DatePickerDialog) choose.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        LocalDate end = day.plusDays(2);
        choose.onDateSet(date, end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        choose.onTimeSet((TimePickerDialog) choose.getSupportFragmentManager().findFragmentByTag("TimepickerDialog"), 18, 30, 0);
        assertEquals(String.format("%02d.%02d.%d", end.getDayOfMonth(), end.getMonthValue(), end.getYear()) + ", 18:30:00", text(choose, R.id.tvDateEnd));

        // Next sends the parts as zero-padded strings: hour 8 arrives as "08", and the end's
        // minute as "30".
        click(choose, R.id.llBtnNext);
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals("08", next.getStringExtra("hour0"));
        assertEquals("30", next.getStringExtra("minute1"));
        assertEquals(String.format("%02d", end.getDayOfMonth()), next.getStringExtra("day1"));
    }

    @Test
    public void chooseRentChecksTheCouponAndTheDemoAccount() {
        user("9168004455", 0);
        // Each voucher has a code, an amount, a type, a first valid day and a seven-character
        // weekday mask; the request test shows the mask runs Monday to Sunday.
        ItemVoucher week = new ItemVoucher("v-week", "BUDNI10", "10", "Относительная скидка", "2021-01-01", "1111100");
        ItemVoucher later = new ItemVoucher("v-future", "NEXTYEAR", "15", "Относительная скидка", "2099-01-01", "1111111");
        ItemVoucher tomorrow = new ItemVoucher("v-tomorrow", "TOMORROW", "5", "Относительная скидка", LocalDate.now().plusDays(1).toString(), "1111111");
        ItemVoucher today = new ItemVoucher("v-today", "TODAY", "5", "Относительная скидка", LocalDate.now().toString(), "1111111");
        ActivityChooseAutoRent choose = chooseRent(car("c6", tariff("1", "30", "2000")), week, later, tomorrow, today);
        EditText coupon = choose.findViewById(R.id.etCupon);

        // An unknown code shows the coupon error and clears the field.
        coupon.setText("NOSUCH");
        click(choose, R.id.llBtnNext);
        assertEquals("Ошибка ввода купона", dialogTitle());
        assertEquals("", coupon.getText().toString());
        // The lower-case input still matches NEXTYEAR, so codes are matched without regard to
        // case; this voucher starts in 2099, so only an info dialog shows.
        coupon.setText("nextyear");
        click(choose, R.id.llBtnNext);
        assertEquals("Информация по купону", dialogTitle());
        // getNextStartedActivity removes the intent it returns, so each null check sees only the
        // click just made.
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
        // A voucher that starts tomorrow is refused in the same way.
        coupon.setText("TOMORROW");
        click(choose, R.id.llBtnNext);
        assertEquals("Информация по купону", dialogTitle());
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
        // A voucher that starts today is accepted and passed to the request screen.
        coupon.setText("TODAY");
        click(choose, R.id.llBtnNext);
        assertEquals("v-today", ((ItemVoucher) shadowOf(choose).getNextStartedActivity().getParcelableExtra("chooseItemVoucher")).uid);
        coupon.setText("budni10");
        click(choose, R.id.llBtnNext);
        ItemVoucher chosen = shadowOf(choose).getNextStartedActivity().getParcelableExtra("chooseItemVoucher");
        assertEquals("v-week", chosen.uid);

        // The phone 0123456789 marks a demo account; next is blocked with its dialog even with a
        // valid coupon entered.
        store("rent_auto_key_phone", "0123456789");
        click(choose, R.id.llBtnNext);
        assertEquals("Тестовый аккаунт", dialogTitle());
        assertEquals(null, shadowOf(choose).getNextStartedActivity());
    }

    @Test
    public void requestCountsStartedDaysAndTakesTheTariffOfTheirRange() {
        user("9168005566", 0);
        // Days count as started 24-hour periods: 09:00 to 19:00 is 1 day, exactly 24 hours is
        // still 1, and one hour more makes 2. The count then takes the first tariff whose bounds,
        // both included, hold it: 3 days gives 2500, 4 and 7 give 2200, 8 gives 2000.
        String[][] cases = {{"2027-01-04 09:00", "2027-01-04 19:00", "1 день * 2500 Р/сутки = 2500 Р"},
                {"2027-01-04 09:00", "2027-01-05 09:00", "1 день * 2500 Р/сутки = 2500 Р"},
                {"2027-01-04 09:00", "2027-01-05 10:00", "2 день * 2500 Р/сутки = 5000 Р"},
                {"2027-01-04 09:00", "2027-01-07 09:00", "3 день * 2500 Р/сутки = 7500 Р"},
                {"2027-01-04 09:00", "2027-01-08 09:00", "4 день * 2200 Р/сутки = 8800 Р"},
                {"2027-01-04 09:00", "2027-01-11 09:00", "7 день * 2200 Р/сутки = 15400 Р"},
                {"2027-01-04 09:00", "2027-01-12 09:00", "8 день * 2000 Р/сутки = 16000 Р"}};
        // Each case builds a new screen, and the failure message names the case.
        for (String[] c : cases) assertEquals(c[0] + " - " + c[1], c[2], text(request(standardCar(), null, c[0], c[1]), R.id.tvDayCost));

        // A rent that ends when it starts finds no tariff on a car whose only range begins at 1.
        request(car("c2", tariff("1", "30", "1800")), null, "2027-01-04 09:00", "2027-01-04 09:00");
        assertEquals("Тариф не был найден", dialogTitle());
        // Day 1 on a car with 1–3 and 4–30 tariffs takes the 1–3 tariff at 2000, so the lower
        // bound is included.
        assertEquals("1 день * 2000 Р/сутки = 2000 Р", text(request(car("c2", tariff("1", "3", "2000"), tariff("4", "30", "1800")), null,
                "2027-01-04 09:00", "2027-01-04 19:00"), R.id.tvDayCost));
    }

    @Test
    public void requestAppliesTheCouponOnItsWeekdays() {
        user("9168006677", 0);
        // "1111100" covers Monday to Friday, and "0000011" below covers Saturday and Sunday.
        ItemVoucher week = new ItemVoucher("v-week", "BUDNI10", "10", "Относительная скидка", "2021-01-01", "1111100");
        ItemVoucher weekend = new ItemVoucher("v-weekend", "WEEKEND300", "300", "Абсолютная скидка", "2021-01-01", "0000011");
        // Friday, Saturday and Sunday.
        ActivityRequest relative = request(standardCar(), week, "2027-01-08 09:00", "2027-01-11 09:00");
        // Only Friday is discounted: 2500 × 0.9 + 2 × 2500 = 7250; the day count and daily price
        // stay the same, and only the sum changes.
        assertEquals("3 день * 2500 Р/сутки = 7250 Р", text(relative, R.id.tvDayCost));
        assertTrue(relative.findViewById(R.id.tvCupon).isShown());
        ActivityRequest absolute = request(standardCar(), weekend, "2027-01-08 09:00", "2027-01-11 09:00");
        // 300 comes off both Saturday and Sunday: 7500 − 600 = 6900.
        assertEquals("3 день * 2500 Р/сутки = 6900 Р", text(absolute, R.id.tvDayCost));
        click(absolute, R.id.llBtnNext);
        settle(absolute.findViewById(R.id.llProgress));
        // The booked row carries the discount as a fraction of the rent: 600 / 7500 = 0.08.
        assertEquals("600 of 7500", "0.08", StubServers.backend().orders.get(StubServers.backend().orders.size() - 1).form.get("RentCar_OrderRows[0][Discount]"));
        // Wednesday and Thursday come before the discounts' first day, Friday 12 March 2021.
        assertEquals("3 день * 2500 Р/сутки = 7250 Р", text(request(standardCar(), week, "2021-03-10 09:00", "2021-03-13 09:00"), R.id.tvDayCost));
        // With no voucher the coupon line is hidden.
        assertFalse(request(standardCar(), null, "2027-01-08 09:00", "2027-01-11 09:00").findViewById(R.id.tvCupon).isShown());
    }

    @Test
    public void requestAddsExtrasDepositsAndCapsTheBonusPartByTheBalance() {
        // The card starts with a 500 bonus.
        user("9168007788", 500);
        // Arguments are uid, unit, price, deposit and bounty. 09:00 to 19:00 the next day counts
        // as 2 days, so the per-day items cost 200 × 2 + 150 × 2 = 700, fuel costs 3000 once, and
        // the navigator's 1000 deposit is added: 4700.
        ItemExtraItem seat = extra("seat", "сутки", "200", "0", "10");
        ItemExtraItem navigator = extra("nav", "сутки", "150", "1000", "10");
        ItemExtraItem fuel = extra("fuel", "шт.", "3000", "Данные не найдены", "0");
        ActivityRequest request = request(standardCar(), null, "2027-01-04 09:00", "2027-01-05 19:00", seat, navigator, fuel);
        assertEquals("Сопутсвующие услуги: 4700 Р", text(request, R.id.tvExtraCost));
        assertEquals("Возвратный депозит за аренду: 10000Р", text(request, R.id.tvDepositCost));
        // 2 × 2500 rent + 4700 extras + 10000 car deposit = 19700.
        assertEquals("19700 Р", text(request, R.id.tvResutlCost));
        // With 500 on the card, all 500 can go toward the total.
        assertTrue(text(request, R.id.tvBonusCardInformation).contains("вы можете заплатить 500.00 Р"));

        post(new Param("FreeCharge", ""), new Param("CardNumber", "+79168007788"), new Param("Sum", "1500"));
        request = request(standardCar(), null, "2027-01-04 09:00", "2027-01-05 19:00", seat, navigator, fuel);
        // The balance is now 2000, but only 1070 can be used, so the usable part is the smaller of
        // the balance and a limit worked out from the order.
        assertTrue(text(request, R.id.tvBonusCardInformation).contains("На вашей карте премий 2000.00 Р, в счет итоговой цены из них вы можете заплатить 1070.00 Р"));
        assertTrue(request.findViewById(R.id.chbBonusCardUse).isShown());

        // Storing "false" as the bonus card makes the screen treat the card as not set and hide
        // the bonus check box.
        store("rent_auto_key_use_bonus_card", "false");
        request = request(standardCar(), null, "2027-01-04 09:00", "2027-01-05 19:00");
        assertTrue(text(request, R.id.tvBonusCardInformation).startsWith("Вы не указали карту премий"));
        assertFalse(request.findViewById(R.id.chbBonusCardUse).isShown());
    }

    @Test
    public void requestBookingRefusedForTakenDatesOffersNoPayment() {
        user("9168008899", 1000);
        ItemAuto takenCar = car("c4", tariff("0", "3", "2500"), tariff("3", "7", "2200"), tariff("7", "30", "2000"));
        // 09:00 on 1 February to 09:00 on 3 February is 2 days; the bonus box is checked before
        // booking.
        ActivityRequest first = request(takenCar, null, "2027-02-01 09:00", "2027-02-03 09:00");
        ((CheckBox) first.findViewById(R.id.chbBonusCardUse)).setChecked(true);
        click(first, R.id.llBtnNext);
        settle(first.findViewById(R.id.llProgress));
        assertEquals("Успех", dialogTitle());
        // Booking with the bonus checked spends the whole 1000 balance.
        assertBalance(0, "+79168008899");
        assertTrue(first.findViewById(R.id.llBtnSberPayment).isShown());
        clickInDialog(R.id.btnOk);
        // Choosing to pay now while the servers are down ends in the server-error dialog.
        StubServers.down = true;
        clickInDialog(R.id.btnYes);
        settle(first.findViewById(R.id.llProgress));
        assertEquals("Ошибка работы с сервером", dialogTitle());
        StubServers.down = false;

        // This request overlaps the first booking on 2–3 February, so it is refused; no payment
        // button appears and the next button stays, so the user can retry.
        ActivityRequest second = request(takenCar, null, "2027-02-02 09:00", "2027-02-04 09:00");
        click(second, R.id.llBtnNext);
        settle(second.findViewById(R.id.llProgress));
        assertEquals("Ошибка бронирования", dialogTitle());
        assertEquals("Автомобиль уже забронирован в выбранные даты", dialogMessage());
        assertFalse(second.findViewById(R.id.llBtnSberPayment).isShown());
        assertTrue(second.findViewById(R.id.llBtnNext).isShown());
    }

    @Test
    public void paidPageSendsTheSmsAndCreditsTenPercent() throws Exception {
        String card = user("9168009900", 0);
        // Shaped like the intent the request screen sends: the form URL, the order name, the
        // total, the reward (250 is ten percent of one 2500 day) and whether the bonus was used.
        Intent intent = new Intent().putExtra("formUrl", "https://securepayments.sberbank.ru/payment/merchants/rent/payment_ru.html?mdOrder=x")
                .putExtra("paymentNameCount", "RENT-000009_0").putExtra("requestCoast", "13850")
                .putExtra("dayCost10Percent", "250").putExtra("chbBonusCardUse", "false");
        ActivitySberPayment payment = Robolectric.buildActivity(ActivitySberPayment.class, intent).setup().get();
        assertEquals("Итоговая цена", dialogTitle());
        // The page's JavaScript interface is registered as HTMLOUT. processHTML is reached by
        // reflection, and setAccessible lets invoke work even if the class is not public.
        Object page = shadowOf((WebView) payment.findViewById(R.id.webView)).getJavascriptInterface("HTMLOUT");
        Method processHtml = page.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        // A page without the success text sends no SMS and credits nothing.
        processHtml.invoke(page, "<html><body>Заказ не оплачен</body></html>");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertBalance(0, card);

        int sent = StubServers.backend().sms.size();
        // The success page is delivered twice, but only one SMS is sent and one reward credited.
        processHtml.invoke(page, "<html><body>Оплата заказа выполнена успешно</body></html>");
        processHtml.invoke(page, "<html><body>Оплата заказа выполнена успешно</body></html>");
        waitUntil(() -> "Зачисление вознаграждения".equals(dialogTitle()));
        assertEquals("the page loaded twice, one SMS", sent + 1, StubServers.backend().sms.size());
        // The 250 reward from the intent lands on the card.
        assertBalance(250, card);
        String sms = StubServers.backend().sms.get(StubServers.backend().sms.size() - 1).text;
        assertEquals("Вами была выполнена оплата за аренду автомобиля. Номер заказа: RENT-000009_0, сумма заказа: 13850 Р.", sms);
        // Cancelling after a successful payment finishes with RESULT_OK.
        click(payment, R.id.llBtnCancelPayment);
        clickInDialog(R.id.btnYes);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        // A card number the backend never registered: the SMS is still sent, which makes sent + 2,
        // but crediting the reward fails with the server-error dialog.
        store("rent_auto_key_use_bonus_card", "000000000000");
        payment = Robolectric.buildActivity(ActivitySberPayment.class, intent).setup().get();
        page = shadowOf((WebView) payment.findViewById(R.id.webView)).getJavascriptInterface("HTMLOUT");
        processHtml.invoke(page, "<html><body>Оплата заказа выполнена успешно</body></html>");
        View progress = payment.findViewById(R.id.llProgress);
        waitUntil(() -> StubServers.backend().sms.size() == sent + 2 && progress.getVisibility() != View.VISIBLE);
        assertEquals("an unknown card gets no reward", "Ошибка работы с сервером", dialogTitle());
    }

    @Test
    public void gatewayTestScreenLogsTheGatewaysAnswer() {
        // The log is cleared so only this screen's entries count; the wait ends when the gateway's
        // response is logged, and its first entry holds the not-paid text.
        ShadowLog.clear();
        Robolectric.buildActivity(ActivitySberTest.class).setup();
        waitUntil(() -> !ShadowLog.getLogsForTag("CMExspert response 1").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("CMExspert response 1").get(0).msg.contains("Оплата не выполнена"));
    }
}
