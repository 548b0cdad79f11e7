/*
 * Drives the menu's screens under Robolectric against the stub servers: personal data, bonus
 * cards, card balance, credit card and the information screens. Each test first creates a user
 * with a profile and cards on the backend through user, then opens screens through the drawer with
 * open. It checks input rules through the titles of the dialogs they raise and checks saved data
 * by reading it back, from the backend or from stored keys.
 */
package com.sydalor.rentauto;

import static com.sydalor.rentauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydalor.rentauto.activities.ActivityMainMenu;
import com.sydalor.rentauto.api.Param;
import com.sydalor.rentauto.fragments.FragmentExample;
import com.sydalor.rentauto.items.ItemCardOperation;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Built by user, so each test calls user before open.
     */
    private ActivityMainMenu menu;

    @Before
    public void setUp() {
        // Each test starts with the servers running and the first-run and presence keys set.
        startServers();
        store("rent_auto_key_first_main_menu", "true");
        store("rent_auto_key_present", "true");
    }

    /** A signed-in user with a profile on the backend and the given cards, the first one chosen. */
    private void user(String phone, String... cards) {
        // Gives the backend a profile for the phone with a fixed birthday and gender, which
        // personal data later reads back.
        exportProfile(phone, "1985-07-04", "female");
        // Two fixed params come first, then one card[i] param per card. For example, two cards
        // give a list of 4.
        Param[] list = new Param[cards.length + 2];
        list[0] = new Param("export_appuserdata_card", "");
        list[1] = new Param("PhoneNumber", "+7" + phone);
        for (int i = 0; i < cards.length; i++) list[i + 2] = new Param("card[" + i + "]", cards[i]);
        post(list);
        store("rent_auto_key_phone", "+7" + phone);
        // The first card becomes the chosen one; with no cards, the key is stored as false.
        store("rent_auto_key_use_bonus_card", cards.length > 0 ? cards[0] : "false");
        menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        // Waits for the menu's first screen to finish loading before the test continues.
        settle(menu.findViewById(R.id.llProgress));
    }

    /** Opens a drawer entry and waits for the screen's first request. */
    private View open(int position) {
        ListView drawer = menu.findViewById(br.liveo.navigationliveo.R.id.drawerList);
        // Passes a null view, so only the position reaches the drawer's click handling.
        drawer.performItemClick(null, position, position);
        // Lets the fragment transaction run before the container's fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = menu.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        View progress = screen.findViewById(R.id.llProgress);
        // Screens without a progress view are returned at once.
        if (progress != null) settle(progress);
        return screen;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void addCard(View screen, String number) {
        // The add button opens a dialog; the number typed into it is confirmed with yes, and the
        // test waits for the request.
        screen.findViewById(R.id.llAddCardNumber).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.etCard)).setText(number);
        add.findViewById(R.id.btnYes).performClick();
        settle(screen.findViewById(R.id.llProgress));
    }

    /**
     * Fills the period dialog's start and end dates, each as day, month and four-digit year
     * digits, and confirms.
     */
    private static void typeDates(String from, String till) {
        AlertDialog dates = dialog();
        type((EditText) dates.findViewById(R.id.etDate0), from);
        type((EditText) dates.findViewById(R.id.etDate1), till);
        dates.findViewById(R.id.btnYes).performClick();
    }

    @Test
    public void personalDataLoadsAndSavesTheProfile() {
        // One card that equals the phone number, which the screen shows as the chosen phone.
        user("9170001122", "+79170001122");
        View screen = open(3);
        assertEquals("+79170001122", text(screen, R.id.tvChoosePhone));
        assertEquals("Смирнова", text(screen, R.id.etLastname));
        // The backend's year-month-day birthday is shown as day.month.year.
        assertEquals("04.07.1985", text(screen, R.id.etBirthday));
        assertTrue(((RadioButton) screen.findViewById(R.id.rbWomen)).isChecked());

        EditText birthday = screen.findViewById(R.id.etBirthday);
        birthday.setText("");
        // Six digits carry only a two-digit year and must be refused.
        type(birthday, "010290");
        screen.findViewById(R.id.llBtnNext).performClick();
        assertEquals("a two-digit year", "Ошибка ввода даты рождения", dialogTitle());
        clickInDialog(R.id.btnOk);
        birthday.setText("");
        // Day 31 of month 2 doesn't exist, so this birthday is refused as well.
        type(birthday, "31021990");
        screen.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода даты рождения", dialogTitle());
        ((EditText) screen.findViewById(R.id.etName)).setText("");
        // An empty name raises the general input error.
        screen.findViewById(R.id.llBtnNext).performClick();
        assertEquals("Ошибка ввода данных", dialogTitle());

        ((EditText) screen.findViewById(R.id.etName)).setText("Мария");
        birthday.setText("");
        // A valid day; after saving, the stored birthday reads 1991-02-01, year first.
        type(birthday, "01021991");
        screen.findViewById(R.id.llBtnNext).performClick();
        settle(screen.findViewById(R.id.llProgress));
        assertEquals("Успех", dialogTitle());
        assertEquals("Мария", stored("rent_auto_key_name"));
        assertEquals("1991-02-01", stored("rent_auto_key_birthday"));
        // Reads the profile back from the backend to prove that the new name was sent.
        assertTrue(post(new Param("import_appuserdata_profile", ""), new Param("phone_number", "+79170001122")).contains("\"Name\":\"Мария\""));
    }

    @Test
    public void bonusCardsChooseAddAndDeleteButNeverTheLast() {
        // Two 12-digit cards; the first is chosen at start.
        user("9170002233", "111111111111", "222222222222");
        View screen = open(4);
        ListView cards = screen.findViewById(R.id.lvCard);
        assertEquals("№111111111111", text(screen, R.id.tvChooseCard));
        assertEquals(2, cards.getAdapter().getCount());
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.llBtnChoose).performClick();
        assertEquals("№222222222222", text(screen, R.id.tvChooseCard));

        // 11 digits are refused; 13 digits are accepted, which makes three cards.
        addCard(screen, "33333333333");
        assertEquals("Ошибка ввода данных", dialogTitle());
        addCard(screen, "3333333333333");
        assertEquals(3, cards.getAdapter().getCount());

        // Deleting row 0 leaves the second and third cards; deleting the new row 1 then removes
        // the added card.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llBtnDelete).performClick();
        settle(screen.findViewById(R.id.llProgress));
        assertEquals(2, cards.getAdapter().getCount());
        cards.getAdapter().getView(1, null, cards).findViewById(R.id.llBtnDelete).performClick();
        settle(screen.findViewById(R.id.llProgress));
        assertEquals("222222222222", cards.getAdapter().getItem(0));
        // The chosen card is still the second one, since it survived both deletions.
        assertEquals("№222222222222", text(screen, R.id.tvChooseCard));
        // The last card can't be deleted; a refusal dialog shows and the count stays at 1.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.llBtnDelete).performClick();
        assertEquals("Недопустимое удаление", dialogTitle());
        assertEquals(1, cards.getAdapter().getCount());
    }

    @Test
    public void bonusCardsOfferToCreateACardWhenThereIsNone() {
        // A user with no cards is offered one; accepting creates a card whose number is the phone.
        user("9170003344");
        View screen = open(4);
        assertEquals("Список карт премий", dialogTitle());
        clickInDialog(R.id.btnYes);
        settle(screen.findViewById(R.id.llProgress));
        ListView cards = screen.findViewById(R.id.lvCard);
        assertEquals("+79170003344", cards.getAdapter().getItem(0));
    }

    @Test
    public void cardBalanceShowsTheBalanceAndTheHistoryNewestFirst() {
        user("9170004455", "444444444444", "555555555555");
        // Credits the first card with the gift code and a charge of 250, giving the 750 balance
        // checked next.
        post(new Param("RepayGiftCodeForCard", ""), new Param("GiftCode", "1STAPPUSE"), new Param("CardNumber", "444444444444"));
        post(new Param("FreeCharge", ""), new Param("CardNumber", "444444444444"), new Param("Sum", "250"));
        View screen = open(5);
        assertEquals("750 Р", text(screen, R.id.tvBalance));

        LocalDate today = LocalDate.now();
        // Builds today's date as two-digit day, two-digit month and year; for example, day 4 of
        // month 7 gives 0407 and then the year.
        String day = String.format("%02d%02d%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear());
        screen.findViewById(R.id.llBtnGetHistory).performClick();
        typeDates(day, day);
        settle(screen.findViewById(R.id.llProgress));
        ListView history = screen.findViewById(R.id.lvCardOperations);
        assertEquals(2, history.getAdapter().getCount());
        // The charge sits at index 0 with balance 750, ahead of the gift, so the newest operation
        // comes first.
        assertEquals("Вознаграждение за оплату аренды", ((ItemCardOperation) history.getAdapter().getItem(0)).operationName);
        assertEquals("750", ((ItemCardOperation) history.getAdapter().getItem(0)).srokeBalance);
        assertEquals("Подарок за регистрацию", ((ItemCardOperation) history.getAdapter().getItem(1)).operationName);

        screen.findViewById(R.id.llBtnGetHistory).performClick();
        // A period with no operations shows a notice dialog and hides the earlier list.
        typeDates("01012020", "31012020");
        settle(screen.findViewById(R.id.llProgress));
        assertEquals("Уведомление", dialogTitle());
        assertFalse("the earlier period's list is gone", history.isShown());

        screen.findViewById(R.id.llBtnGetHistory).performClick();
        // An empty start date is an input error; a start on day 32 is a date error.
        typeDates("", "01012020");
        assertEquals("Ошибка ввода данных", dialogTitle());
        screen.findViewById(R.id.llBtnGetHistory).performClick();
        typeDates("32012020", "01022020");
        assertEquals("Ошибка дат", dialogTitle());

        // Switching the chosen card to the second one limits the history to that card's single
        // credit of 100.
        store("rent_auto_key_use_bonus_card", "555555555555");
        post(new Param("FreeCharge", ""), new Param("CardNumber", "555555555555"), new Param("Sum", "100"));
        screen = open(5);
        screen.findViewById(R.id.llBtnGetHistory).performClick();
        typeDates(day, day);
        settle(screen.findViewById(R.id.llProgress));
        history = screen.findViewById(R.id.lvCardOperations);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("100", ((ItemCardOperation) history.getAdapter().getItem(0)).income);
    }

    @Test
    public void creditCardIsCheckedSavedAndShownAgain() {
        user("9170005566", "666666666666");
        View screen = open(6);
        // Saving with every field empty raises the input error.
        screen.findViewById(R.id.llBtnSave).performClick();
        assertEquals("Ошибка ввода данных", dialogTitle());

        EditText number = screen.findViewById(R.id.etCreditCardNumber);
        EditText expiry = screen.findViewById(R.id.etCreditCardDateEnd);
        EditText cvc = screen.findViewById(R.id.etCreditCardCvc);
        // 15 digits are refused as a card number; the expiry typed as 1227 is shown as 12.27.
        type(number, "123412341234123");
        type(expiry, "1227");
        assertEquals("12.27", expiry.getText().toString());
        type(cvc, "12");
        screen.findViewById(R.id.llBtnSave).performClick();
        assertEquals("Ошибка ввода номера кредитной карты", dialogTitle());
        // Typing one more digit makes 16, so the number passes and the 2-digit CVC is refused
        // next.
        type(number, "4");
        screen.findViewById(R.id.llBtnSave).performClick();
        assertEquals("Ошибка ввода CVC кода кредитной карты", dialogTitle());
        // A third CVC digit completes the form, and the save succeeds.
        type(cvc, "3");
        screen.findViewById(R.id.llBtnSave).performClick();
        assertEquals("Сохранение выполнено успешно", dialogTitle());

        // Leaving for car park and coming back shows that the saved values are read back in full.
        open(0);
        screen = open(6);
        assertEquals("1234123412341234", text(screen, R.id.etCreditCardNumber));
        assertEquals("12.27", text(screen, R.id.etCreditCardDateEnd));
        assertEquals("123", text(screen, R.id.etCreditCardCvc));
    }

    @Test
    public void informationScreensShowTheServiceAndOperator() {
        user("9170006677", "777777777777");
        StringBuilder shown = new StringBuilder();
        // Collects the text of the addresses, description and operator screens into one buffer.
        for (int position : new int[]{1, 9, 10}) {
            collect(open(position), shown);
        }
        // Each fact must appear somewhere in the collected text.
        for (String fact : new String[]{"Адреса", "company.example", "*5550", "rent.company.example/oferta/", "за полчаса до начала аренды"}) {
            assertTrue(fact, shown.toString().contains(fact));
        }

        Fragment example = new FragmentExample();
        // Puts the example fragment into the container directly; commitNow makes its view
        // available at once.
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.container, example).commitNow();
        assertTrue(example.getView().findViewById(R.id.tvText).isShown());
    }

    /**
     * Depth-first walk that appends each TextView's text, EditTexts included, one per line.
     */
    private static void collect(View view, StringBuilder shown) {
        if (view instanceof TextView) shown.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), shown);
        }
    }
}
