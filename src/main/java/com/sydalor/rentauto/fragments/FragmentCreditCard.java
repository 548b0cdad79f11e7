/*
 * Collects a credit card number, expiry date and CVC in three text fields, stores them as strings
 * through Function under rent_auto_ keys, and reloads them when the fragment is shown again.
 * onCreateView loads any saved values first and only then attaches the text watchers, so filling
 * the fields does not trigger the focus jumps or the dot insertion. The watchers move focus
 * forward as each field reaches its full length and put a dot into the expiry date. The save
 * button checks only field lengths, in a fixed order, before saving. Results and errors appear in
 * a custom dialog.
 */
package com.sydalor.rentauto.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;

public class FragmentCreditCard extends Fragment implements View.OnClickListener  {

    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.llAllEt)
    LinearLayout llAllEt;
    @BindView(R.id.etCreditCardNumber)
    EditText etCreditCardNumber;
    @BindView(R.id.etCreditCardDateEnd)
    EditText etCreditCardDateEnd;
    @BindView(R.id.etCreditCardCvc)
    EditText etCreditCardCvc;
    @BindView(R.id.llBtnSave)
    LinearLayout llBtnSave;

    /**
     * Helper whose getStringResource and setStringResource read and write string values by key.
     * Every load and save in this fragment goes through it.
     */
    private Function function = new Function();
    /**
     * True when the expiry watcher should insert a dot after the second character the next time
     * the text has two or more characters. Loading saved data sets it to false, because the saved
     * expiry already contains the dot.
     */
    private boolean isAddPoin0 = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);

        ButterKnife.bind(this, view);

        // Saved data loads unless the flag key holds exactly "false". This runs before the
        // watchers are added below, so the setText calls in loadCreditCardData reach no watcher.
        if (!function.getStringResource(getActivity(), "rent_auto_has_credit_card").equals("false"))
            loadCreditCardData();

        etCreditCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputString = editable.toString();
                // Focus moves only on exactly 16 characters. Typing a 17th character does not move
                // focus again.
                if (inputString.length() == 16) {
                    llAllEt.requestChildFocus(etCreditCardDateEnd, etCreditCardDateEnd);
                    etCreditCardDateEnd.requestFocus();
                    etCreditCardDateEnd.requestFocusFromTouch();
                }
            }
        });

        etCreditCardDateEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputString = editable.toString();

                // Example: typing "1" then "2" gives "12". The flag is true, so the loop builds
                // "12." and the cursor goes to the end. Typing "2" and "5" then gives "12.25".
                if (inputString.length() >= 2) {
                    if (isAddPoin0) {
                        String temp = "";

                        for (int i = 0; i < inputString.length(); i++) {
                            temp += inputString.charAt(i);

                            if (i == 1)
                                temp += ".";
                        }
                        // The flag is cleared before setText because setText runs this watcher
                        // again with "12.". With the flag false, that nested call only checks the
                        // length and does not insert a second dot.
                        isAddPoin0 = false;
                        etCreditCardDateEnd.setText(temp);
                        etCreditCardDateEnd.setSelection(etCreditCardDateEnd.getText().toString().length());
                    } else {
                        // Deleting back to exactly two characters, e.g. "12." to "12", re-arms the
                        // flag. The next character then gets a dot in front of it: typing "1"
                        // turns "121" into "12.1".
                        if (inputString.length() == 2)
                            isAddPoin0 = true;
                    }
                }

                // Five characters is the full "MM.YY" form, so focus moves on to the CVC field.
                if (inputString.length() == 5) {
                    llAllEt.requestChildFocus(etCreditCardCvc, etCreditCardCvc);
                    etCreditCardCvc.requestFocus();
                    etCreditCardCvc.requestFocusFromTouch();
                }
            }
        });

        llBtnSave.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnSave:
                // The checks run in order: all fields non-empty, then number length 16, expiry
                // length 5, CVC length 3. The first check that fails shows an error dialog with
                // icon 1 and moves focus to that field. Only lengths are checked, not the
                // characters themselves.
                if (etCreditCardNumber.getText().toString().length() > 0 &&
                        etCreditCardDateEnd.getText().toString().length() > 0 &&
                        etCreditCardCvc.getText().toString().length() > 0) {
                    if (etCreditCardNumber.getText().toString().length() == 16) {
                        if (etCreditCardDateEnd.getText().toString().length() == 5) {
                            if (etCreditCardCvc.getText().toString().length() == 3) {
                                saveCreditCardData();
                            } else {
                                showMessage(1,"Ошибка ввода CVC кода кредитной карты","CVC код кредитной карты состоит из 3 цифр");
                                llAllEt.requestChildFocus(etCreditCardCvc, etCreditCardCvc);
                                etCreditCardCvc.requestFocus();
                            }
                        } else {
                            showMessage(1,"Ошибка ввода срока действия кредитной карты", "Дата окончания срока действия кредитной карты должна состоять из 5 символов, " +
                                    "2 цифры обозначающие месяц, точка и 2 цифры обозначающие две последние цифры в году");
                            llAllEt.requestChildFocus(etCreditCardDateEnd, etCreditCardDateEnd);
                            etCreditCardDateEnd.requestFocus();
                        }
                    } else {
                        showMessage(1,"Ошибка ввода номера кредитной карты", "Номер кредитной карты состоит из 16 цифр");
                        llAllEt.requestChildFocus(etCreditCardNumber, etCreditCardNumber);
                        etCreditCardNumber.requestFocus();
                    }
                } else {
                    showMessage(1,"Ошибка ввода данных", "Указаны не все данные");
                }
                break;
        }
    }

    /**
     * Sets the flag key to "true" so that the next onCreateView loads these values, then writes
     * the three field texts as they are. It logs the flag after reading it back and shows a
     * success dialog with icon 0.
     */
    private void saveCreditCardData() {
        function.setStringResource(getActivity(), "rent_auto_has_credit_card", "true");
        function.setStringResource(getActivity(), "rent_auto_key_credit_card_number", etCreditCardNumber.getText().toString());
        function.setStringResource(getActivity(), "rent_auto_key_credit_card_date_end", etCreditCardDateEnd.getText().toString());
        function.setStringResource(getActivity(), "rent_auto_key_credit_card_cvc", etCreditCardCvc.getText().toString());
        Log.w("FragmentCreditCard - saveCreditCardData()","Сохранение данных кредитной карты");
        Log.w("HAS_CREDIT_CARD",function.getStringResource(getActivity(),"rent_auto_has_credit_card"));

        showMessage(0, "Сохранение выполнено успешно", "Данные о кредитной карте сохранены в памяти вашего устройства, они будут удалены " +
                "после удаления приложения");
    }

    /**
     * Clearing the flag stops a dot from being added when the user edits an expiry date that
     * already contains one.
     */
    private void loadCreditCardData() {
        isAddPoin0 = false;

        etCreditCardNumber.setText(function.getStringResource(getActivity(), "rent_auto_key_credit_card_number"));
        etCreditCardDateEnd.setText(function.getStringResource(getActivity(), "rent_auto_key_credit_card_date_end"));
        etCreditCardCvc.setText(function.getStringResource(getActivity(), "rent_auto_key_credit_card_cvc"));
        Log.w("FragmentCreditCard - loadCreditCardData()","Загрузка данных кредитной карты");
    }

    /**
     * iconOfMessage 0 shows the positive icon, 1 the negative icon and 2 the warning icon, hiding
     * the other two. Any other value leaves all three icons as the layout defines them.
     */
    private void showMessage(int iconOfMessage, String name, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = dialogView.findViewById(R.id.ivPositive);
        ImageView ivNegative = dialogView.findViewById(R.id.ivNegative);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
        switch (iconOfMessage) {
            case 0:
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 1:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            case 2:
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }

        ((TextView) dialogView.findViewById(R.id.tvTitle)).setText(name);
        ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
        LinearLayout ok = dialogView.findViewById(R.id.btnOk);

        builder.setView(dialogView);

        final AlertDialog alert = builder.create();

        // The custom OK button is the only close action added here. It cancels the dialog created
        // from this builder.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        alert.show();
    }
}
