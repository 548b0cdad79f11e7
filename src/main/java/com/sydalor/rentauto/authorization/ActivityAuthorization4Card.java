/*
 * Shows the user's bonus card numbers fetched from a backend and lets the user pick one, add one
 * or delete one. Every server call goes through sendRequest, which builds POST parameters for a
 * numbered request type on a background thread and hands the raw answer to parseRequestData on the
 * UI thread. Types 0, 2 and 3 answer with a card list that replaces cardItems and rebuilds the
 * list adapter, while type 1 creates a card and then starts type 0. Calls must respect an order:
 * newCard is set before type 2 is sent, and a card is removed from cardItems before type 3 is
 * sent. Picking a card saves it through function.setStringResource and returns RESULT_OK.
 */
package com.sydalor.rentauto.authorization;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.BuildConfig;
import com.sydalor.rentauto.R;
import com.sydalor.rentauto.adapters.AdapterItemCard;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's callback interface so card rows report choose and delete clicks by
 * position, and those positions are used as indexes into cardItems.
 */
public class ActivityAuthorization4Card extends AppCompatActivity
        implements View.OnClickListener, AdapterItemCard.OnCallbackListener {

    /**
     * Progress panel, shown while a request runs; its visibility also serves as the busy flag that
     * onBackPressed checks.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    /**
     * Holds the card list; sendRequest hides it when a request starts, and only a card-list answer
     * that parses shows it again.
     */
    @BindView(R.id.llData)
    LinearLayout llData;

    @BindView(R.id.llAddCardNumber)
    LinearLayout llAddCardNumber;

    @BindView(R.id.lvCard)
    ListView lvCard;

    /**
     * Helper used here for POST requests, stored string values, JSON text searches and the
     * connectivity check.
     */
    private Function function = new Function();
    /**
     * Card numbers currently listed, in server order; each successful card-list parse replaces
     * this with a new list.
     */
    private ArrayList<String> cardItems = new ArrayList<>();
    private AdapterItemCard adapter;
    /**
     * Number typed in the add dialog, read by the worker thread when it builds a type 2 request.
     */
    private String newCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_4_card);

        getSupportActionBar().setElevation(0);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Binding must happen before any annotated view is used, including the listener set on the
        // next line.
        ButterKnife.bind(this);
        llAddCardNumber.setOnClickListener(this);
        // Loads the card list as soon as the screen opens.
        sendRequest(0);
    }

    /**
     * When CheckInternet fails, only its warning is shown and the panels stay as they were.
     * Otherwise this swaps the data panel for the progress panel, runs the POST off the main
     * thread, and posts the answer back with runOnUiThread because parseRequestData changes views.
     */
    private void sendRequest(int requestType){
        if(CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Declared final so the UI-thread runnable can read it, so each switch branch,
                    // including the default, must assign it exactly once.
                    final String requestLog;
                    String api_url = "https://backend.example/api.php";
                    ArrayList<Param> params = new ArrayList<Param>();
                    switch (requestType){
                        case 0:
                            // импорт данных профиля пользователя !!!!
                            requestLog = "Импорт данных пользователя";
                            // The action name is sent as a parameter with an empty value, followed
                            // by the data that action needs, which comes from stored string
                            // values.
                            params.add(new Param("import_appuserdata_profile", ""));
                            params.add(new Param("phone_number", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_phone")));
                            break;
                        case 1:
                            // добавление Карты пользователя !!!!
                            requestLog = "Создание новой карты премии";
                            params.add(new Param("add_card_byphonenumber", ""));
                            params.add(new Param("Name", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_name")));
                            params.add(new Param("MiddleName", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_patronymic")));
                            params.add(new Param("LastName", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_lastname")));
                            params.add(new Param("PhoneNumber", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_phone")));
                            params.add(new Param("Birthday", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_birthday")));
                            break;
                        case 2:
                            // обновление - отправка новой Карты пользователя !!!!
                            requestLog = "Экспорт данных пользователя";
                            params.add(new Param("export_appuserdata_card", ""));
                            params.add(new Param("PhoneNumber", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_phone")));
                            params.add(new Param("Name", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_name")));
                            params.add(new Param("LastName", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_lastname")));
                            // Sends the existing cards followed by the new one. For example, with
                            // cardItems ["A","B"] the loop adds card[0]=A and card[1]=B, and at
                            // n=1 it also adds card[2]=newCard. With an empty list only
                            // card[0]=newCard is sent. cardItems itself is not changed here.
                            if(cardItems.size()>0){
                                for(int n=0; n < cardItems.size(); n++){
                                    params.add(new Param("card[" + n + "]", cardItems.get(n)));
                                    if(n == cardItems.size() - 1){
                                        params.add(new Param("card[" + (n+1) + "]", newCard));
                                    }
                                }
                            }else {
                                params.add(new Param("card[0]", newCard));
                            }
                            break;
                        case 3:
                            // обновление - удаление Карты пользователя !!!!
                            requestLog = "Удаление карты премии";
                            params.add(new Param("export_appuserdata_card", ""));
                            params.add(new Param("PhoneNumber", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_phone")));
                            params.add(new Param("Name", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_name")));
                            params.add(new Param("LastName", function.getStringResource(ActivityAuthorization4Card.this, "rent_auto_key_lastname")));
                            // cardItems already lacks the deleted card, because onDeleteItemClick
                            // removes it first. For example, ["A","B","C"] with position 1 deleted
                            // sends card[0]=A and card[1]=C.
                            for(int n=0; n < cardItems.size(); n++){
                                Log.w("card[" + n + "]", cardItems.get(n));
                                params.add(new Param("card[" + n + "]", cardItems.get(n)));
                            }
                            break;
                        // Every call in this class passes a type from 0 to 3. This branch keeps
                        // requestLog assigned, and it would post to an empty URL.
                        default:
                            requestLog = "";
                            api_url = "";
                            break;
                    }
                    // Blocks this worker thread until the request returns. The returned string is
                    // what parseRequestData compares with its failure text.
                    final String answerRequest = function.postRequest(api_url, params);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseRequestData(requestType, requestLog, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    private void parseRequestData(int requestType, String requestLog, String answerRequest){
        // The imported profile is personal data, so the answers go to the log in debug builds only.
        if (BuildConfig.DEBUG) Log.w("ActivityAuthorization4Card - parseRequestData(), " + requestLog, answerRequest);
        // The answer is compared with this exact text to detect a failed post. In that case the
        // data panel stays hidden, as sendRequest left it.
        if(answerRequest.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        }else{
            // Types 0, 2 and 3 use the same parsing, so after an add or a delete the displayed
            // list is whatever list the server answers with.
            switch (requestType){
                case 0:
                    // импорт данных пользователя !!!!
                    try {
                        JSONObject bodyObj = new JSONObject(answerRequest);
                        // The raw text is searched to decide the JSON shape. When "CardList":
                        // holds an object, it is read as one. Otherwise it is read as an array,
                        // and an empty array offers to create a card.
                        if(function.searchInJson(answerRequest, "\"CardList\":")) {
                            JSONObject cardListObj = bodyObj.getJSONObject("CardList");
                            // A new list is built rather than the old one cleared, and the adapter
                            // is recreated with it. This keeps the adapter's rows and cardItems
                            // lined up by position for the choose and delete callbacks.
                            cardItems = new ArrayList<>();
                            // If the answer text contains the Card key, Card is read as a single
                            // object, which gives a one-card list. Otherwise it is read as an
                            // array.
                            if(function.searchInJson(answerRequest, "\"Card\":")) {
                                JSONObject cardObj = cardListObj.getJSONObject("Card");
                                String cardNumber = cardObj.getString("CardNumber");
                                cardItems.add(cardNumber);
                                adapter = new AdapterItemCard(this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);
                                // A fully transparent drawable replaces the list's overscroll
                                // footer.
                                lvCard.setOverscrollFooter(new ColorDrawable(0));
                                registerForContextMenu(lvCard);
                            }else {
                                JSONArray cardArray = cardListObj.getJSONArray("Card");
                                // For Card = [{CardNumber:X},{CardNumber:Y}] this yields cardItems
                                // [X, Y].
                                for (int i=0; i < cardArray.length(); i++){
                                    JSONObject cardObj = cardArray.getJSONObject(i);
                                    String cardNumber = cardObj.getString("CardNumber");
                                    cardItems.add(cardNumber);
                                }
                                adapter = new AdapterItemCard(this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);
                                lvCard.setOverscrollFooter(new ColorDrawable(0));
                                registerForContextMenu(lvCard);
                            }
                        }else {
                            // An empty array shows the create-card offer. A non-empty array on
                            // this path adds nothing, so cardItems and the adapter keep their
                            // previous contents.
                            JSONArray listCards = bodyObj.getJSONArray("CardList");
                            if(listCards.length() == 0){
                                showMaessageBtn();
                            }
                        }
                        // Every branch that parses reaches this point, so the data panel is shown
                        // again even while the create-card dialog is open.
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;
                case 1:
                    // добавление карты пользователя !!!!
                    try {
                        // Success is the plain text true, ignoring case. The list is then imported
                        // again, which shows the progress panel anew. Any other answer shows an
                        // error and leaves the data panel hidden.
                        if(answerRequest.equalsIgnoreCase("true")) {
                            sendRequest(0);
                        }else {
                            llProgress.setVisibility(View.GONE);
                            showMessage(1, "Новая карта премий", "Ошибка при добавлении новой карты премий");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при добавлении новой карты премий");
                    }
                    break;
                case 2:
                    // обновление - отправка новой Карты пользователя !!!!
                    try {
                        // Parsed the same way as the import: the list from the server decides what
                        // is displayed, not the local newCard.
                        JSONObject bodyObj = new JSONObject(answerRequest);
                        if(function.searchInJson(answerRequest, "\"CardList\":")) {
                            JSONObject cardListObj = bodyObj.getJSONObject("CardList");
                            cardItems = new ArrayList<>();
                            if(function.searchInJson(answerRequest, "\"Card\":")) {
                                JSONObject cardObj = cardListObj.getJSONObject("Card");
                                String cardNumber = cardObj.getString("CardNumber");
                                cardItems.add(cardNumber);
                                adapter = new AdapterItemCard(this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);
                                lvCard.setOverscrollFooter(new ColorDrawable(0));
                                registerForContextMenu(lvCard);
                            }else {
                                JSONArray cardArray = cardListObj.getJSONArray("Card");
                                for (int i=0; i < cardArray.length(); i++){
                                    JSONObject cardObj = cardArray.getJSONObject(i);
                                    String cardNumber = cardObj.getString("CardNumber");
                                    cardItems.add(cardNumber);
                                }
                                adapter = new AdapterItemCard(this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);
                                lvCard.setOverscrollFooter(new ColorDrawable(0));
                                registerForContextMenu(lvCard);
                            }
                        }else {
                            JSONArray listCards = bodyObj.getJSONArray("CardList");
                            if(listCards.length() == 0){
                                showMaessageBtn();
                            }
                        }
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;
                case 3:
                    // обновление - удаление Карты пользователя !!!!
                    try {
                        // Parsed the same way as the import, so the list shown after a delete
                        // comes from the server's answer.
                        JSONObject bodyObj = new JSONObject(answerRequest);
                        if(function.searchInJson(answerRequest, "\"CardList\":")) {
                            JSONObject cardListObj = bodyObj.getJSONObject("CardList");
                            cardItems = new ArrayList<>();
                            if(function.searchInJson(answerRequest, "\"Card\":")) {
                                JSONObject cardObj = cardListObj.getJSONObject("Card");
                                String cardNumber = cardObj.getString("CardNumber");
                                cardItems.add(cardNumber);
                                adapter = new AdapterItemCard(this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);
                                lvCard.setOverscrollFooter(new ColorDrawable(0));
                                registerForContextMenu(lvCard);
                            }else {
                                JSONArray cardArray = cardListObj.getJSONArray("Card");
                                for (int i=0; i < cardArray.length(); i++){
                                    JSONObject cardObj = cardArray.getJSONObject(i);
                                    String cardNumber = cardObj.getString("CardNumber");
                                    cardItems.add(cardNumber);
                                }
                                adapter = new AdapterItemCard(this, cardItems);
                                adapter.setCallbackListener(this);
                                lvCard.setAdapter(adapter);
                                lvCard.setOverscrollFooter(new ColorDrawable(0));
                                registerForContextMenu(lvCard);
                            }
                        }else {
                            JSONArray listCards = bodyObj.getJSONArray("CardList");
                            if(listCards.length() == 0){
                                showMaessageBtn();
                            }
                        }
                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Ошибка при получении списка карт премий");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only llAddCardNumber registers this listener, so other ids do nothing.
        switch (view.getId()){
            case R.id.llAddCardNumber:
                // When offline, CheckInternet shows its warning and the add dialog does not open.
                if(CheckInternet()) {
                    addNewCardInList();
                }
                break;
        }
    }

    /**
     * Offered when the imported list is an empty array. Yes starts request type 1, built from
     * stored profile values, and success on that request reloads the list. No only closes the
     * dialog.
     */
    public void showMaessageBtn(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);

        final View alertView = getLayoutInflater().inflate(R.layout.alert_dialog_btns, null);

        TextView title = alertView.findViewById(R.id.tvTitle);
        title.setText("Список карт премий");
        TextView message = alertView.findViewById(R.id.tvMessage);
        message.setText("Ваш список карт премий пуст, желаете завести новую кату премий, ее номер будет такой же как ваш номер телефона?");

        final LinearLayout btnNo = alertView.findViewById(R.id.btnNo);
        final LinearLayout btnYes = alertView.findViewById(R.id.btnYes);

        builder.setView(alertView);
        final android.app.AlertDialog finalAlert = builder.create();

        // обрабатываем нажатие кнопок
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes sure the busy flag that onBackPressed reads is off when the offer is
                // declined.
                llProgress.setVisibility(View.GONE);
                finalAlert.cancel();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendRequest shows the progress panel itself, so the dialog can close right
                // after.
                sendRequest(1);
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * The type selects the icon: 0 positive, 1 negative, 2 warning. Any other value leaves the
     * three icons as the layout defines them. This class passes 1 for errors and 2 for the offline
     * notice.
     */
    private void showMessage(final int type, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);

        final View alertView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        // проставляем картинку обозначающую тип сообщения
        ImageView iconPositive = alertView.findViewById(R.id.ivPositive);
        ImageView iconNegative = alertView.findViewById(R.id.ivNegative);
        ImageView iconWarning = alertView.findViewById(R.id.ivWarning);
        switch (type){
            case 0: iconPositive.setVisibility(View.VISIBLE); iconNegative.setVisibility(View.GONE); iconWarning.setVisibility(View.GONE); break;
            case 1: iconPositive.setVisibility(View.GONE); iconNegative.setVisibility(View.VISIBLE); iconWarning.setVisibility(View.GONE); break;
            case 2: iconPositive.setVisibility(View.GONE); iconNegative.setVisibility(View.GONE); iconWarning.setVisibility(View.VISIBLE); break;
        }
        TextView tvTitleToast = alertView.findViewById(R.id.tvTitle);
        tvTitleToast.setText(title);
        TextView tvMessageToast = alertView.findViewById(R.id.tvMessage);
        tvMessageToast.setText(message);

        final LinearLayout btnOk = alertView.findViewById(R.id.btnOk);

        builder.setView(alertView);
        final android.app.AlertDialog finalAlert = builder.create();

        // обрабатываем нажатие кнопок
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Asks for a card number and, once its length is accepted, sends it with request type 2
     * together with the current cards.
     */
    public void addNewCardInList() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAuthorization4Card.this);

        final View alertView = getLayoutInflater().inflate(R.layout.alert_dialog_add_card, null);
        final EditText etCard = alertView.findViewById(R.id.etCard);
        etCard.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the focused field, and both buttons hide it again before
        // closing.
        if(imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        final LinearLayout btnNo = alertView.findViewById(R.id.btnNo);
        final LinearLayout btnYes = alertView.findViewById(R.id.btnYes);

        builder.setView(alertView);
        final android.app.AlertDialog finalAlert = builder.create();

        // обрабатываем нажатие кнопок
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                finalAlert.cancel();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: 12 or 13 characters pass. An 11-character entry
                // shows the error and leaves this dialog open so the number can be corrected.
                if(etCard.getText().toString().length() != 12 &&
                        etCard.getText().toString().length() != 13){
                    showMessage(1, "Ошибка ввода данных",
                            "Неправильно указана добавляемая карта премий");
                }else {
                    // newCard must be set before sendRequest(2), because the worker thread reads
                    // this field when it builds the card[n] parameters.
                    newCard = etCard.getText().toString();
                    sendRequest(2);
                    imm.hideSoftInputFromWindow(etCard.getWindowToken(), 0);
                    finalAlert.cancel();
                }
            }
        });

        finalAlert.show();
    }

    @Override
    public void onChooseItemClick(int position) {
        function.setStringResource(this, "rent_auto_has_bonus_card", "true");
        function.setStringResource(this, "rent_auto_key_use_bonus_card", cardItems.get(position));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDeleteItemClick(int position) {
        // The card is removed before sendRequest(3) because the background request builds its
        // card[n] parameters from cardItems. Offline, nothing is removed.
        if(CheckInternet()) {
            cardItems.remove(position);
            sendRequest(3);
        }
    }

    /**
     * Returns the connectivity result. When offline it also shows the warning, so callers only
     * need to check the boolean.
     */
    private boolean CheckInternet(){
        if (function.isOnline(this)) {
            return true;
        }else{
            showMessage(2, "Отсутствует подключение к интернету",
                    "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up button goes through onBackPressed, so it obeys the same busy guard.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a request runs the screen cannot be left, and a toast asks the user to wait.
        // Otherwise RESULT_CANCELED tells the caller that no card was chosen.
        if(llProgress.getVisibility() != View.VISIBLE){
            setResult(RESULT_CANCELED);
            finish();
        }else {
            Toast.makeText(ActivityAuthorization4Card.this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }

}
