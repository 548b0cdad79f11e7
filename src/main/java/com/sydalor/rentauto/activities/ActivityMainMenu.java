/*
 * Builds the main navigation drawer and swaps the screen content when an entry is picked. onInt
 * fills the drawer with labelled entries and two separators, then sets its colours; onItemClick
 * maps the chosen position to a fragment placed in the container view, or to an external store
 * page for one entry. Back sends the task to the background instead of closing the activity.
 */
package com.sydalor.rentauto.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.liveo.interfaces.OnItemClickListener;
import br.liveo.model.HelpLiveo;
import br.liveo.navigationliveo.NavigationActionBarLiveo;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.fragments.FragmentAddresses;
import com.sydalor.rentauto.fragments.FragmentAutopark;
import com.sydalor.rentauto.fragments.FragmentBonusCards;
import com.sydalor.rentauto.fragments.FragmentCardBalance;
import com.sydalor.rentauto.fragments.FragmentCreditCard;
import com.sydalor.rentauto.fragments.FragmentDescription;
import com.sydalor.rentauto.fragments.FragmentOperatorDetails;
import com.sydalor.rentauto.fragments.FragmentPersonalData;

public class ActivityMainMenu extends NavigationActionBarLiveo implements OnItemClickListener {

    private Function function = new Function();
    private HelpLiveo mHelpLiveo;

    @Override
    public void onInt(Bundle savedInstanceState) {

        // The order of add and addSeparator calls fixes the positions handled in onItemClick, so
        // moving or inserting an entry shifts every later case number.
        mHelpLiveo = new HelpLiveo();
        mHelpLiveo.add("Автопарк");
        mHelpLiveo.add("Адреса");
        mHelpLiveo.addSeparator();
        mHelpLiveo.add("Персональные данные");
        mHelpLiveo.add("Карты премий");
        mHelpLiveo.add("Баланс карты премий");
        mHelpLiveo.add("Кредитная карта");
        mHelpLiveo.addSeparator();
        mHelpLiveo.add("Запись на сервис");
        mHelpLiveo.add("Описание");
        mHelpLiveo.add("Реквизиты оператора");
        // Starting position 0 is the entry that case 0 in onItemClick maps to; the colour
        // arguments are color resource ids.
        with(this, 0)
                .startingPosition(0)
                .addAllHelpItem(mHelpLiveo.getHelp())
                .removeHeader()
                .backgroundList(R.color.colorWhite)
                .selectorCheck(R.color.colorWhite)
                .colorItemSelected(R.color.colorBlack)
                .colorItemDefault(R.color.colorGray)
                .build();

        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void onItemClick(int position) {

        Fragment mFragment = null;

        // Get the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();


        // Cases match onInt's entries only if each separator takes a position: 2 and 7 are the
        // separators, have no case and fall to default. For example, the sixth label added is
        // index 6, not 5, because the separator before it occupies 2.
        switch (position) {
            case 0:
                setTitle("Автопарк");
                mFragment = new FragmentAutopark();
                break;
            case 1:
                setTitle("Адреса");
                mFragment = new FragmentAddresses();
                break;
            case 3:
                setTitle("Персональные данные");
                mFragment = new FragmentPersonalData();
                break;
            case 4:
                setTitle("Карты премий");
                mFragment = new FragmentBonusCards();
                break;
            case 5:
                setTitle("Баланс карты премий");
                mFragment = new FragmentCardBalance();
                break;
            case 6:
                setTitle("Кредитная карта");
                mFragment = new FragmentCreditCard();
                break;
            // Leaves mFragment null, so the current fragment and title stay as they are while a
            // store listing opens in whichever app handles the view intent.
            case 8:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.recordonservice"));
                startActivity(browserIntent);
                break;
            case 9:
                setTitle("Описание");
                mFragment = new FragmentDescription();
                break;
            case 10:
                setTitle("Реквизиты оператора");
                mFragment = new FragmentOperatorDetails();
                break;
            default:
                break;
        }

        // Null for separators, unknown positions and case 8; the replace is not added to the back
        // stack.
        if (mFragment != null) {
            // Insert the fragment by replacing any existing fragment
            fragmentManager.beginTransaction().replace(R.id.container, mFragment)
                    .commit();
        }

    }

    /**
     * Moves the whole task to the background rather than finishing, so this screen stays alive
     * when the user leaves.
     */
    @Override
    public void onBackPressed()
    {
        moveTaskToBack(true);
    }

}
