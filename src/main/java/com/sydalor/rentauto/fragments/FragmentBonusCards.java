/*
 * Shows the user's bonus card numbers, lets them pick one for use, add one or delete one, and
 * keeps the list in step with a remote API. Loading, adding and deleting all go through
 * sendRequest, which builds a POST parameter list for one of four request codes on a background
 * thread and hands the raw answer back on the UI thread to parseRequestData. The cardItems field
 * is shared state: parsing rebuilds it from the server answer, add and delete requests turn it
 * into indexed card parameters, and selection reads it by list position. The progress layout and
 * the data layout are swapped when a request starts and swapped back when its answer is parsed.
 */
package com.sydalor.rentauto.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.sydalor.rentauto.adapters.AdapterItemCard;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback target for the card adapter's choose and delete events and as the click
 * listener for the add-card row; views are bound by ButterKnife in onCreateView, so they are
 * usable only after that call.
 */
public class FragmentBonusCards extends Fragment implements AdapterItemCard.OnCallbackListener, View.OnClickListener {

    /**
     * Shown while a request is in flight; sendRequest makes it visible and hides llData, and the
     * parse paths hide it again.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.lvCard)
    ListView lvCard;
    @BindView(R.id.llAddCardNumber)
    LinearLayout llAddCardNumber;
    @BindView(R.id.tvChooseCard)
    TextView tvChooseCard;

    /**
     * Rebuilt with a fresh AdapterItemCard on each successful list parse, so it always wraps the
     * cardItems list created by that parse.
     */
    private AdapterItemCard adapter;
    private Function function = new Function();
    /**
     * Card numbers from the last parsed answer, in server order; positions here are the ids passed
     * to onChooseItemClick and onDeleteItemClick and become the card[i] indexes in requests 2 and
     * 3.
     */
    private ArrayList<String> cardItems = new ArrayList<>();
    /**
     * Set by the add-card dialog just before sendRequest(2) and read on the worker thread when
     * that request builds its parameters.
     */
    private String newCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ButterKnife binding must run before any bound view is touched, which is why tvChooseCard
        // is set only after it.
        View view = inflater.inflate(R.layout.fragment_bonus_cards, container, false);
        ButterKnife.bind(this, view);

        // The header shows the currently selected card number as stored under the use_bonus_card
        // key, which onChooseItemClick also writes.
        tvChooseCard.setText("№" + function.getStringResource(getActivity(), "rent_auto_key_use_bonus_card"));
        llAddCardNumber.setOnClickListener(this);
        // Request code 0 loads the existing card list as soon as the view is created.
        sendRequest(0);

        return view;
    }

    /**
     * Request codes: 0 imports the profile card list by phone, 1 asks the server to create a card
     * from the stored name, patronymic, last name, phone and birthday, 2 exports the current list
     * with newCard appended, and 3 exports the current list as it stands after a local deletion.
     * If the connectivity check fails nothing is sent and the views keep their current visibility.
     */
    private void sendRequest(int requestTyps) {
        if (CheckInternet()) {
            //показать прогресс загрузки
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The POST runs off the main thread; its answer is posted back with runOnUiThread
            // because parseRequestData changes views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = "";
                    String requestLog = "";
                    ArrayList<Param> param = new ArrayList<>();
                    switch (requestTyps) {
                        case 0: {
                            url = "https://app.rentservice.example/api.php";
                            requestLog = "Импорт данных пользователя";
                            param.add(new Param("import_appuserdata_profile", ""));
                            param.add(new Param("phone_number", function.getStringResource(getActivity(), "rent_auto_key_phone")));
                            break;
                        }
                        case 1: {
                            url = "https://app.rentservice.example/api.php";
                            requestLog = "Создание новой карты премии";
                            param.add(new Param("add_card_byphonenumber", ""));
                            param.add(new Param("Name", function.getStringResource(getActivity(), "rent_auto_key_name")));
                            param.add(new Param("MiddleName", function.getStringResource(getActivity(), "rent_auto_key_patronymic")));
                            param.add(new Param("LastName", function.getStringResource(getActivity(), "rent_auto_key_lastname")));
                            param.add(new Param("PhoneNumber", function.getStringResource(getActivity(), "rent_auto_key_phone")));
                            param.add(new Param("Birthday", function.getStringResource(getActivity(), "rent_auto_key_birthday")));
                            break;
                        }
                        // Cases 2 and 3 send the same export action with the same identity fields;
                        // they differ only in whether newCard is added to the card list.
                        case 2: {
                            url = "https://app.rentservice.example/api.php";
                            requestLog = "Экспорт данных пользователя";
                            param.add(new Param("export_appuserdata_card", ""));
                            param.add(new Param("PhoneNumber", function.getStringResource(getActivity(), "rent_auto_key_phone")));
                            param.add(new Param("Name", function.getStringResource(getActivity(), "rent_auto_key_name")));
                            param.add(new Param("LastName", function.getStringResource(getActivity(), "rent_auto_key_lastname")));
                            // существующие карты, новая карта добавляется последней
                            if (cardItems.size() > 0) {
                                // Example: with cardItems ["A", "B"] the loop adds card[0]=A and
                                // card[1]=B, and on the last index also card[2]=newCard, so the
                                // new card always gets the index one past the existing cards.
                                for (int i = 0; i < cardItems.size(); i++) {
                                    param.add(new Param("card[" + i + "]", cardItems.get(i)));
                                    if (i == cardItems.size() - 1) {
                                        param.add(new Param("card[" + (i + 1) + "]", newCard));
                                    }
                                }
                            } else {
                                // With no existing cards the new card is the only entry, at index
                                // 0.
                                param.add(new Param("card[0]", newCard));
                            }
                            break;
                        }
                        case 3: {
                            url = "https://app.rentservice.example/api.php";
                            requestLog = "Удаление карты премии";
                            param.add(new Param("export_appuserdata_card", ""));
                            param.add(new Param("PhoneNumber", function.getStringResource(getActivity(), "rent_auto_key_phone")));
                            param.add(new Param("Name", function.getStringResource(getActivity(), "rent_auto_key_name")));
                            param.add(new Param("LastName", function.getStringResource(getActivity(), "rent_auto_key_lastname")));
                            // The entry removed in onDeleteItemClick is already gone from
                            // cardItems here, so the indexes are renumbered without a gap.
                            for (int i = 0; i < cardItems.size(); i++) {
                                Log.w("card[" + i + "]", cardItems.get(i));
                                param.add(new Param("card[" + i + "]", cardItems.get(i)));
                            }
                            break;
                        }
                    }
                    String answerRequest = function.postRequest(url, param);
                    // If the fragment has been detached while the request ran, there is no
                    // activity to run on, so the answer is dropped.
                    if (getActivity() == null) return;
                    // A final copy is needed so the inner Runnable can capture the log label.
                    String finalRequestLog = requestLog;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(requestTyps, finalRequestLog, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread. A fixed failure text as the answer means the POST itself failed;
     * otherwise the request code picks how the body is read. Codes 0, 2 and 3 all expect a JSON
     * object with a CardList that holds Card either as one object or as an array of objects with a
     * CardNumber field, and rebuild the list the same way; code 1 expects a plain true or false.
     */
    private void parseRequestData(int requestType, String requestLog, String answerRequest) {
        Log.w("ActivityAuthorization4Card - parseRequestData(), " + requestLog, answerRequest);
        // Compared before any JSON parsing, because that failure text is not JSON and would
        // otherwise land in the parse error path with a less precise message.
        if (answerRequest.equals("Ошибка при выполнении пост запроса")) {
            //прячем прогресбар
            llProgress.setVisibility(View.GONE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            switch (requestType) {
                case 0: {
                    try {
                        JSONObject jsonObject = new JSONObject(answerRequest);
                        // The key checks tell an object from an array in the raw response. Any
                        // shape that the following getJSONObject or getJSONArray calls do not
                        // expect throws, and the catch below shows the list-loading error.
                        if (function.searchInJson(answerRequest, "\"CardList\":")) {
                            jsonObject = jsonObject.getJSONObject("CardList");
                            // A new list replaces the old one rather than clearing it, and a new
                            // adapter is built over it, so the field and the adapter stay pointed
                            // at the same list.
                            cardItems = new ArrayList<>();
                            String cardName;
                            if (function.searchInJson(answerRequest, "\"Card\":")) {
                                // A single Card object yields a one-item list.
                                cardName = jsonObject.getJSONObject("Card").getString("CardNumber");
                                cardItems.add(cardName);
                                adapter = new AdapterItemCard(getActivity(), cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                // Registered again on every parse because the adapter is recreated
                                // each time.
                                registerForContextMenu(lvCard);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("Card");
                                // Example: a Card array of three objects yields three card numbers
                                // in array order.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    cardName = jsonArray.getJSONObject(i).getString("CardNumber");
                                    cardItems.add(cardName);
                                }

                                adapter = new AdapterItemCard(getActivity(), cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            }
                        } else if (jsonObject.getJSONArray("CardList").length() == 0) {
                            showMaessageBtn();
                        }

                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;
                }
                case 1: {
                    try {
                        // The server's answer is compared case-insensitively to true; on success
                        // request 0 runs again, leaving the progress view up until the refreshed
                        // list is parsed, so the new card appears in the list.
                        if (answerRequest.equalsIgnoreCase("true")) {
                            sendRequest(0);
                        } else {
                            //прячем прогресбар
                            llProgress.setVisibility(View.GONE);
                            showMessage(1, "Новая карта премий", "Ошибка при добавлении новой карты премий");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при добавлении новой карты премий");
                    }
                    break;
                }
                case 2: {
                    try {
                        // Same parsing as request 0, since the export answer carries the updated
                        // card list.
                        JSONObject jsonObject = new JSONObject(answerRequest);
                        if (function.searchInJson(answerRequest, "\"CardList\":")) {
                            jsonObject = jsonObject.getJSONObject("CardList");
                            cardItems = new ArrayList<>();
                            String cardName;
                            if (function.searchInJson(answerRequest, "\"Card\":")) {
                                cardName = jsonObject.getJSONObject("Card").getString("CardNumber");
                                cardItems.add(cardName);
                                adapter = new AdapterItemCard(getActivity(), cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("Card");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    cardName = jsonArray.getJSONObject(i).getString("CardNumber");
                                    cardItems.add(cardName);
                                }

                                adapter = new AdapterItemCard(getActivity(), cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            }
                        } else if (jsonObject.getJSONArray("CardList").length() == 0) {
                            showMaessageBtn();
                        }

                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;
                }
                case 3: {
                    try {
                        // Same parsing as request 0; the server's answer, not the local removal,
                        // decides the final list.
                        JSONObject jsonObject = new JSONObject(answerRequest);
                        if (function.searchInJson(answerRequest, "\"CardList\":")) {
                            jsonObject = jsonObject.getJSONObject("CardList");
                            cardItems = new ArrayList<>();
                            String cardName;
                            if (function.searchInJson(answerRequest, "\"Card\":")) {
                                cardName = jsonObject.getJSONObject("Card").getString("CardNumber");
                                cardItems.add(cardName);
                                adapter = new AdapterItemCard(getActivity(), cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("Card");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    cardName = jsonArray.getJSONObject(i).getString("CardNumber");
                                    cardItems.add(cardName);
                                }

                                adapter = new AdapterItemCard(getActivity(), cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);

                                lvCard.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                                registerForContextMenu(lvCard);
                            }
                        } else if (jsonObject.getJSONArray("CardList").length() == 0) {
                            showMaessageBtn();
                        }

                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                        //если в списке осталась одна карта, выбираем её
                        if (cardItems.size() == 1) {
                            // Selecting the sole remaining card keeps the stored choice pointing
                            // at an existing card after a deletion.
                            onChooseItemClick(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //прячем прогресбар
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add-card row is handled; the connectivity check runs first so the dialog opens
        // only when online.
        switch (v.getId()) {
            case R.id.llAddCardNumber: {
                if (CheckInternet()) {
                    addNewCardInList();
                }
                break;
            }
        }
    }

    /**
     * Asks whether to create a card whose number matches the phone number; Yes sends request 1 and
     * No only hides the progress view, leaving the list empty.
     */
    public void showMaessageBtn() {

        final AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewDlg = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);

        TextView tvTitle = viewDlg.findViewById(R.id.tvTitle);
        tvTitle.setText("Список карт премий");

        TextView tvMessage = viewDlg.findViewById(R.id.tvMessage);
        tvMessage.setText("Ваш список карт премий пуст, желаете завести новую кату премий, ее номер будет такой же как ваш номер телефона?");

        LinearLayout btnNo = viewDlg.findViewById(R.id.btnNo);
        LinearLayout btnYes = viewDlg.findViewById(R.id.btnYes);

        builder.setView(viewDlg);
        alert = builder.create();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //прячем прогресбар загрузки
                llProgress.setVisibility(View.GONE);

                alert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest(1);
                alert.cancel();
            }
        });
        alert.show();

    }

    /**
     * Generic one-button message dialog; typeMessage 0 shows the positive icon, 1 the negative one
     * and 2 the warning one, while any other value leaves the icons as the layout defines them.
     */
    private void showMessage(int typeMessage, String title, String message) {
        final AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewDlg = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = viewDlg.findViewById(R.id.ivPositive);
        ImageView ivNegative = viewDlg.findViewById(R.id.ivNegative);
        ImageView ivWarning = viewDlg.findViewById(R.id.ivWarning);
        switch (typeMessage) {
            //Все хорошо
            case 0: {
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            //ошибка
            case 1: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            //варнинг
            case 2: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
            }
        }

        TextView tvTitle = viewDlg.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = viewDlg.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = viewDlg.findViewById(R.id.btnOk);

        builder.setView(viewDlg);
        alert = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Opens a dialog for typing a card number and forces the soft keyboard up before the dialog is
     * shown so input can start at once.
     */
    public void addNewCardInList() {

        final AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewDlg = getLayoutInflater().inflate(R.layout.alert_dialog_add_card, null);

        EditText etCard = viewDlg.findViewById(R.id.etCard);
        etCard.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        LinearLayout btnNo = viewDlg.findViewById(R.id.btnNo);
        LinearLayout btnYes = viewDlg.findViewById(R.id.btnYes);

        builder.setView(viewDlg);
        alert = builder.create();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                alert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only 12- or 13-character entries are accepted; for example an 11-character entry
                // shows an error and leaves the dialog open so the user can correct it.
                if (etCard.getText().toString().length() == 12 || etCard.getText().toString().length() == 13) {
                    // newCard must be set before sendRequest(2), because the worker thread reads
                    // it when building the card parameters.
                    newCard = etCard.getText().toString();
                    sendRequest(2);
                    imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                    alert.cancel();
                } else {
                    showMessage(1, "Ошибка ввода данных", "Неправильно указана добавляемая карта премий");
                }
            }
        });
        alert.show();
    }

    @Override
    public void onChooseItemClick(int id) {
        // Stores a flag that a bonus card is chosen and the chosen number, then rereads the stored
        // number to refresh the header, so the header always shows what was saved.
        function.setStringResource(getActivity(), "rent_auto_has_bonus_card", "true");
        function.setStringResource(getActivity(), "rent_auto_key_use_bonus_card", cardItems.get(id));
        tvChooseCard.setText("№" + function.getStringResource(getActivity(), "rent_auto_key_use_bonus_card"));
    }

    @Override
    public void onDeleteItemClick(int id) {
        // The last remaining card cannot be deleted. With more than one card, the entry is removed
        // locally first so that request 3 sends the shortened list.
        // Offline, nothing is removed.
        if (cardItems.size() > 1) {
            if (CheckInternet()) {
                cardItems.remove(id);
                sendRequest(3);
            }
        } else {
            // Reached when only one card is left; the list is not changed and no request is sent.
            showMessage(2, "Недопустимое удаление", "Список карт премий не может быть пустым, должна быть хотя бы одна карта для использования");
        }
    }

    /**
     * Returns whether the device is online and, when it is not, shows the warning dialog itself,
     * so callers only need to skip their action on false.
     */
    private boolean CheckInternet() {
        if (function.isOnline(getActivity())) {
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }
}
