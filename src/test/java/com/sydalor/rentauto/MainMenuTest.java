/*
 * Walks the main menu's drawer under Robolectric. It checks the drawer's 11 entries, the two
 * disabled ones and that each screen entry shows its title and fragment. The entry at position 8
 * opens an outside link and leaves the title alone, and back moves the task to the background.
 */
package com.sydalor.rentauto;

import static com.sydalor.rentauto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sydalor.rentauto.activities.ActivityMainMenu;
import com.sydalor.rentauto.fragments.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Starts the stub servers and stores the two keys as true before each test, so the menu opens
     * straight onto its screens.
     */
    @Before
    public void setUp() {
        startServers();
        store("rent_auto_key_first_main_menu", "true");
        store("rent_auto_key_present", "true");
    }

    @Test
    public void drawerOpensEachScreenWithItsTitle() {
        // setup drives the activity through create, start and resume, after which the car-park
        // screen is shown first.
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        assertEquals("Автопарк", menu.getTitle().toString());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentAutopark);
        // Waits for the car-park screen's first request before the drawer is used.
        settle(menu.findViewById(R.id.llProgress));

        ListView drawer = menu.findViewById(br.liveo.navigationliveo.R.id.drawerList);
        assertEquals(11, drawer.getAdapter().getCount());
        // Positions 2 and 7 can't be clicked, which is why they are absent from the table below.
        assertEquals(false, drawer.getAdapter().isEnabled(2));
        assertEquals(false, drawer.getAdapter().isEnabled(7));
        // Each row holds a drawer position, the expected title and the expected fragment class;
        // car park comes last, so the loop ends back on the first screen.
        Object[][] entries = {{1, "Адреса", FragmentAddresses.class}, {3, "Персональные данные", FragmentPersonalData.class},
                {4, "Карты премий", FragmentBonusCards.class}, {5, "Баланс карты премий", FragmentCardBalance.class},
                {6, "Кредитная карта", FragmentCreditCard.class}, {9, "Описание", FragmentDescription.class},
                {10, "Реквизиты оператора", FragmentOperatorDetails.class}, {0, "Автопарк", FragmentAutopark.class}};
        for (Object[] entry : entries) {
            int position = (Integer) entry[0];
            // Clicks with a real row view from the adapter, which the drawer's click handling
            // receives.
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            // Running the main looper lets the fragment transaction finish before the container is
            // checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(entry[1], menu.getTitle().toString());
            Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(entry[2], shown.getClass());
            android.view.View progress = shown.getView().findViewById(R.id.llProgress);
            // Only screens that have a progress view are waited on.
            if (progress != null) settle(progress);
        }

        // Position 8 starts a view intent for an outside link instead of changing the screen, so
        // the title stays on car park.
        drawer.performItemClick(null, 8, 8);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sydalor.recordonservice", store.getDataString());
        assertEquals("Автопарк", menu.getTitle().toString());

        // Back from the menu moves the task to the background rather than finishing it.
        menu.onBackPressed();
        assertTrue(shadowOf(menu).isTaskMovedToBack());
    }
}
