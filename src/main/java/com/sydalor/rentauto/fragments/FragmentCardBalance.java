/*
 * Shows the balance of a bonus card and, on request, its history of operations for a date range
 * chosen in a dialog. onCreateView binds the views with ButterKnife and starts the balance request
 * at once. The history button opens a two-date dialog whose confirm button validates both dates
 * and calls cardOperationsRequest. Both requests run the POST on a new thread, then pass the raw
 * answer to parseData on the UI thread with a mode number: 0 for balance, 1 for operations. The
 * two date fields and four flags are shared between the dialog's text watchers and the history
 * request.
 */
package com.sydalor.rentauto.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.adapters.AdapterItemCardOperations;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;
import com.sydalor.rentauto.items.ItemCardOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCardBalance extends Fragment implements OnClickListener {

    /**
     * Shared helper used for the card number resource, the POST requests, the online check and the
     * JSON key search.
     */
    Function function = new Function();

    /**
     * llProgress and llData are swapped: progress is visible while a request runs, and data is
     * shown once an answer parses.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;

    @BindView(R.id.tvBalance)
    TextView tvBalance;
    @BindView(R.id.lvCardOperations)
    ListView lvCardOperations;

    @BindView(R.id.llBtnGetHistory)
    LinearLayout llBtnGetHistory;

    /**
     * Assigned anew each time showMessageTwoDate builds its dialog; cardOperationsRequest reads
     * their text, so it can only run after that dialog exists.
     */
    EditText etDate0, etDate1;

    /**
     * Each flag stops its text watcher from adding a dot again when the watcher's own setText call
     * fires it once more. A flag returns to true only when the text length drops back to exactly
     * the length where its dot was added.
     */
    private boolean isAddPoin0 = true; // Используется для добавлении точек в etDate0
    private boolean isAddPoin1 = true; // Используется для добавлении точек в etDate0
    private boolean isAddPoin2 = true; // Используется для добавлении точек в etDate1
    private boolean isAddPoin3 = true; // Используется для добавлении точек в etDate1

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_card_balance, container, false);

        // Binding must run before the list and button are touched below, since those fields are
        // null until then.
        ButterKnife.bind(this, v);

        // The history list stays hidden until an operations answer fills it.
        lvCardOperations.setVisibility(View.GONE);
        llBtnGetHistory.setOnClickListener(this);

        // The balance loads as soon as the view is created; when offline, CheckInternet shows a
        // warning and nothing is requested.
        balanceRequest();

        return v;
    }

    /**
     * Requests the balance of the card whose number is read from a string resource, and hands the
     * answer to parseData with mode 0.
     */
    public void balanceRequest() {
        if (CheckInternet()) {
            // The progress panel replaces the data panel for the whole request; parseData swaps
            // them back.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The network call runs off the main thread; only the result is posted back.
            new Thread(new Runnable() {

                public void run() {
                    final ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("balance_request", ""));
                    // The card number comes from a string resource looked up by name through
                    // function.
                    final String key = function.getStringResource(getActivity(), "rent_auto_key_use_bonus_card");
                    params.add(new Param("card_number", key));

                    final String answerJson = function.postRequest("https://app.carrental.example/api.php", params);

                    // If the fragment has been detached meanwhile, getActivity() is null and the
                    // answer is dropped; otherwise parsing and view changes go to the UI thread,
                    // where views must be touched.
                    if (getActivity() == null) return; else getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            parseData(0, "getBalance()", answerJson);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Requests the operations between the two dialog dates; both fields must hold dates in
     * DD.MM.YYYY form, which the dialog checks with isDateValid before calling this.
     */
    public void cardOperationsRequest() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {

                public void run() {
                    final ArrayList<Param> params = new ArrayList<>();
                    params.add(new Param("operation_request", ""));
                    final String key = function.getStringResource(getActivity(), "rent_auto_key_use_bonus_card");
                    params.add(new Param("card_number", key));
                    String date0 = etDate0.getText().toString();
                    // Splitting on the dot gives day, month and year in part[0], part[1] and
                    // part[2], reordered below. A date that passed isDateValid equals its own
                    // dd.MM.yyyy formatting, so it splits into exactly three parts.
                    String[] part = date0.split("\\.");
                    String dateStart = part[2] + "-" + part[1] + "-" + part[0]; // YYYY-MM-DD
                    params.add(new Param("date_start", dateStart));
                    String date1 = etDate1.getText().toString();
                    part = date1.split("\\.");
                    String dateEnd = part[2] + "-" + part[1] + "-" + part[0]; // YYYY-MM-DD
                    params.add(new Param("date_end", dateEnd));

                    final String answerJson = function.postRequest("https://app.carrental.example/api.php", params);

                    if (getActivity() == null) return; else getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Mode 1 selects the operations branch of parseData; the second
                            // argument only labels the log line.
                            parseData(1, "getOpertions()", answerJson);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Handles a raw answer on the UI thread: mode 0 reads the Balance field and mode 1 builds the
     * operations list, while any other mode only logs. A fixed error text is checked first so that
     * no parsing is tried on it.
     */
    public void parseData(int mode, String methodName, String answerJson) {
        Log.w("ActivityCardBalance - parseData(), " + methodName, answerJson);

        // This exact text is treated as a failed request: progress is hidden, but llData stays
        // hidden too, so only the error dialog shows.
        if (answerJson.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);

            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }

        switch (mode) {
            case 0:
                try {
                    JSONObject jOb = new JSONObject(answerJson);
                    // getString throws when Balance is missing, which sends control to the catch;
                    // the catch hides progress but leaves llData hidden.
                    String balance = jOb.getString("Balance");

                    tvBalance.setText(balance + " Р");

                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();

                    llProgress.setVisibility(View.GONE);

                    showMessage(1, "Ошибка работы с сервером", "Ошибка при загрузке баланса используемой карты премий");
                }
                break;

            case 1:
                try {
                    // A plain substring test: an answer without the word Transaction anywhere
                    // counts as an empty history, so the data panel shows without the list and a
                    // warning appears.
                    if (answerJson.contains("Transaction")) {
                        JSONObject jOb = new JSONObject(answerJson);

                        ArrayList<ItemCardOperation> itemsCardOperations = new ArrayList<>();

                        // When searchInJson returns true for the quoted key followed by a colon,
                        // Transaction is read as a single object; otherwise it is read as an
                        // array. In both cases a missing field in an entry throws and lands in the
                        // catch.
                        if (function.searchInJson(answerJson, "\"Transaction\":")) {
                            JSONObject jObTransaction = jOb.getJSONObject("Transaction");
                            String operationName = jObTransaction.getString("OperationName");
                            String income = jObTransaction.getString("Income");
                            String spent = jObTransaction.getString("Spent");
                            String data = jObTransaction.getString("Data");
                            String srokeBalance = jObTransaction.getString("SrokeBalance");

                            itemsCardOperations.add(new ItemCardOperation(operationName, income, spent, data, srokeBalance));

                            AdapterItemCardOperations adapterItemCardOperations = new AdapterItemCardOperations(getActivity(), itemsCardOperations);

                            lvCardOperations.setVisibility(View.VISIBLE);
                            lvCardOperations.setAdapter(adapterItemCardOperations);
                            lvCardOperations.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                        } else {
                            JSONArray jArTransaction = jOb.getJSONArray("Transaction");

                            // Walks the array from its last element down, so the list shows
                            // entries in reverse of the server order; with three entries, indexes
                            // 2, 1, 0 become rows 0, 1, 2.
                            for (int i = jArTransaction.length() - 1; i >= 0; i--) {
                                JSONObject jObTransaction = jArTransaction.getJSONObject(i);
                                String operationName = jObTransaction.getString("OperationName");
                                String income = jObTransaction.getString("Income");
                                String spent = jObTransaction.getString("Spent");
                                String data = jObTransaction.getString("Data");
                                String srokeBalance = jObTransaction.getString("SrokeBalance");

                                itemsCardOperations.add(new ItemCardOperation(operationName, income, spent, data, srokeBalance));
                            }

                            AdapterItemCardOperations adapterItemCardOperations = new AdapterItemCardOperations(getActivity(), itemsCardOperations);

                            lvCardOperations.setVisibility(View.VISIBLE);
                            lvCardOperations.setAdapter(adapterItemCardOperations);
                            lvCardOperations.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                        }

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    } else {
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        lvCardOperations.setVisibility(View.GONE);

                        showMessage(2, "Уведомление", "В указанный вами промежуток дат отсутствует история операций");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    llProgress.setVisibility(View.GONE);

                    showMessage(1, "Ошибка работы с сервером", "Ошибка при загрузке истории операций используемой карты премий");
                }
                break;
        }
    }

    /**
     * Builds a one-button dialog from a custom layout. Modes 0, 1 and 2 each show only the
     * positive, error or warning icon; any other mode leaves the icons as the layout defines them.
     */
    private void showMessage(int mode, String title, String message) {
        AlertDialog alert;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = dialogLayout.findViewById(R.id.ivPositive);
        ImageView ivNegative = dialogLayout.findViewById(R.id.ivNegative);
        ImageView ivWarning = dialogLayout.findViewById(R.id.ivWarning);
        switch (mode) {
            case 0: // Positive message
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;

            case 1: // Message error
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;

            case 2: // Warning message
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
        }

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = dialogLayout.findViewById(R.id.btnOk);

        alertDialog.setView(dialogLayout);
        alert = alertDialog.create();
        // A final copy lets the anonymous click listener close this dialog.
        final AlertDialog finalAlert = alert;

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });

        alert.show();
    }

    /**
     * Opens a dialog with two date fields, each with a watcher that inserts dots while typing, and
     * hands the range to cardOperationsRequest once both dates are valid. The cancel and confirm
     * buttons both hide the keyboard first.
     */
    public void showMessageTwoDate() {
        AlertDialog alert;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_dialog_two_date, null);

        LinearLayout llAllEt = dialogLayout.findViewById(R.id.llAllEt);
        // Overwrites the field, so the watchers and the later request use this dialog's views.
        etDate0 = dialogLayout.findViewById(R.id.etDate0);
        etDate0.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Dots are added in two steps, and the flags prevent repeats: typing 1 then 2 gives
            // 12, which becomes 12. and typing 0 then 5 gives 12.05, which becomes 12.05. Each
            // setText fires this method again, but with its flag now false and the length past 2
            // or 5, nothing changes.
            @Override
            public void afterTextChanged(Editable s) {
                // DD.MM.YYYY
                String buff = s.toString();
                if (buff.length() >= 2) {
                    if (isAddPoin0) {
                        String newString = "";

                        // Copies every character and inserts a dot right after index 1, so text
                        // longer than two characters also gets the dot at that place.
                        for (int i = 0; i < buff.length(); i++) {
                            char c = buff.charAt(i);
                            newString += c;

                            switch (i) {
                                case 1:
                                    newString += ".";
                                    break;
                            }
                        }

                        isAddPoin0 = false;
                        etDate0.setText(newString);
                        etDate0.setSelection(etDate0.getText().toString().length()); // Размещаем курсор в конце строки.
                    } else {
                        // Deleting back to two characters, for example from 12. to 12, re-arms the
                        // flag without adding a dot; the next digit then turns 123 into 12.3.
                        if (buff.length() == 2) isAddPoin0 = true;
                    }
                }
                if (buff.length() >= 5) {
                    if (isAddPoin1) {
                        String newString = "";

                        // Same copy, with the dot inserted right after index 4.
                        for (int i = 0; i < buff.length(); i++) {
                            char c = buff.charAt(i);
                            newString += c;

                            switch (i) {
                                case 4:
                                    newString += ".";
                                    break;
                            }
                        }

                        isAddPoin1 = false;
                        etDate0.setText(newString);
                        etDate0.setSelection(etDate0.getText().toString().length()); // Размещаем курсор в конце строки.
                    } else {
                        // Same re-arming as for the first dot, at length 5.
                        if (buff.length() == 5) isAddPoin1 = true;
                    }
                }
                // A full date of ten characters moves focus to the second field.
                if (buff.length() == 10) {
                    llAllEt.requestChildFocus(etDate1, etDate1);

                    etDate1.requestFocus();
                    etDate1.requestFocusFromTouch();
                }
            }
        });
        etDate1 = dialogLayout.findViewById(R.id.etDate1);
        // The second field uses the same dot logic with its own two flags, but does not move focus
        // at ten characters.
        etDate1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // DD.MM.YYYY
                String buff = s.toString();
                if (buff.length() >= 2) {
                    if (isAddPoin2) {
                        String newString = "";

                        for (int i = 0; i < buff.length(); i++) {
                            char c = buff.charAt(i);
                            newString += c;

                            switch (i) {
                                case 1:
                                    newString += ".";
                                    break;
                            }
                        }

                        isAddPoin2 = false;
                        etDate1.setText(newString);
                        etDate1.setSelection(etDate1.getText().toString().length()); // Размещаем курсор в конце строки.
                    } else {
                        if (buff.length() == 2) isAddPoin2 = true;
                    }
                }
                if (buff.length() >= 5) {
                    if (isAddPoin3) {
                        String newString = "";

                        for (int i = 0; i < buff.length(); i++) {
                            char c = buff.charAt(i);
                            newString += c;

                            switch (i) {
                                case 4:
                                    newString += ".";
                                    break;
                            }
                        }

                        isAddPoin3 = false;
                        etDate1.setText(newString);
                        etDate1.setSelection(etDate1.getText().toString().length()); // Размещаем курсор в конце строки.
                    } else {
                        if (buff.length() == 5) isAddPoin3 = true;
                    }
                }
            }
        });
        // The first field gets focus, and the keyboard is forced open when the input service is
        // available.
        etDate0.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        LinearLayout btnNo = dialogLayout.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogLayout.findViewById(R.id.btnYes);

        alertDialog.setView(dialogLayout);
        alert = alertDialog.create();
        final AlertDialog finalAlert = alert;

        btnNo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etDate0.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etDate1.getWindowToken(), 0);

                finalAlert.cancel();
            }
        });
        // Empty fields and invalid dates each show an error dialog and leave the date dialog open;
        // only a valid pair hides the keyboard, starts the request and closes the dialog.
        btnYes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (etDate0.getText().toString().length() > 0 && etDate1.getText().toString().length() > 0) {
                    if (isDateValid(etDate0.getText().toString()) && isDateValid(etDate1.getText().toString())) {
                        imm.hideSoftInputFromWindow(etDate0.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(etDate1.getWindowToken(), 0);

                        // cardOperationsRequest checks the connection again and shows the offline
                        // warning instead of requesting when there is none.
                        cardOperationsRequest();

                        finalAlert.cancel();
                    } else {
                        showMessage(1, "Ошибка дат", "Одна из дат указана неверно, проверьте ввод и повторите действие еще раз");
                    }
                } else {
                    showMessage(1, "Ошибка ввода данных", "Указаны не все данные");
                }
            }
        });

        alert.show();
    }

    @Override
    public void onClick(View v) {
        // Only the history button is handled; it opens the date dialog only when online.
        switch (v.getId()) {
            case R.id.llBtnGetHistory:
                if (CheckInternet()) showMessageTwoDate();
                break;
        }
    }

    /**
     * Validates dd.MM.yyyy strictly: non-lenient parsing rejects out-of-range days or months, and
     * the round trip below also rejects unpadded parts, since a day written as 5 formats back as
     * 05 and fails the equality.
     */
    public static boolean isDateValid(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        simpleDateFormat.setLenient(false);
        try {
            // Parsing stops at the first character it can't read and takes "19" as year 19, so
            // the date must come back the same.
            if (!simpleDateFormat.format(simpleDateFormat.parse(date)).equals(date)) return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether function.isOnline reports a connection, showing a warning dialog when it
     * does not; both request methods and the history button call it first.
     */
    private boolean CheckInternet() {
        if (!function.isOnline(getActivity())) {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }

        return true;
    }
}
