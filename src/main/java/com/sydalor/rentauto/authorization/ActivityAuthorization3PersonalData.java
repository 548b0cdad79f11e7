/*
 * Shows a profile form, checks the entries and sends them to the server, first filling the form
 * from the server when the user is already known. onCreate reads a stored registration flag. "0"
 * shows an empty form, and "1" calls sendRequest(0), whose reply parseRequestData writes into the
 * fields. The next button is checked in onClick and then calls sendRequest(1). Each request runs
 * on a worker thread, and its reply goes to parseRequestData on the UI thread. A good export reply
 * is written into stored keys, then the activity sets RESULT_OK and closes, while the visibility
 * of llProgress acts as the busy flag that onBackPressed checks.
 */
package com.sydalor.rentauto.authorization;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.BuildConfig;
import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that llBtnNext can hand its clicks to onClick below.
 */
public class ActivityAuthorization3PersonalData extends AppCompatActivity implements View.OnClickListener{

    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    @BindView(R.id.llData)
    LinearLayout llData;

    @BindView(R.id.tvMessage)
    TextView tvMessage;

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etLastname)
    EditText etLastname;
    @BindView(R.id.etPatronymic)
    EditText etPatronymic;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etBirthday)
    EditText etBirthday;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.rbMan)
    RadioButton rbMan;
    @BindView(R.id.rbWomen)
    RadioButton rbWomen;

    @BindView(R.id.llAllEt)
    LinearLayout llAllEt;

    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    /**
     * Used for every stored-key read and write, the connectivity check and the POST call on this
     * screen.
     */
    private Function function = new Function();
    /**
     * Holds "male" or "female" from the radio listener, and this is the Gender value that is sent.
     * Empty means no choice yet, which onClick rejects.
     */
    private String manOrWomen = "";

    /**
     * These arm the automatic dot after the day (index 1) and after the month (index 4). Each is
     * cleared before setText, because setText runs the watcher again. Each is re-armed only when
     * the text length returns to exactly 2 or 5.
     */
    private boolean isAddPoin0 = true;
    private boolean isAddPoin1 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_3_personal_data);

        getSupportActionBar ().setElevation(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Binding must come before any use of the annotated fields; the next line would otherwise
        // touch a null llData.
        ButterKnife.bind(this);

        // The form stays hidden until the flag below decides. A flag other than "0" or "1" leaves
        // it hidden and sends no request.
        llData.setVisibility(View.GONE);

        String key_registered = function.getStringResource(this, "rent_auto_key_registered");

        // In the "1" branch llData stays hidden and llProgress is shown by sendRequest until the
        // reply arrives.
        if (key_registered.equalsIgnoreCase("0")) {
            // ... пользователь регистрируется впервые
            tvMessage.setText("Вы регистрируетесь впервые, поэтому заполните данные о себе прежде чем продолжить");
            llData.setVisibility(View.VISIBLE);
        } else if (key_registered.equalsIgnoreCase("1")){
            // ... пользователь УЖЕ регистрировался
            tvMessage.setText("Вы уже регистрировались ранее в этом приложении или в приложении \"Запись на сервис\", " +
                    "поэтому проверьте данные о себе и измените их если в этом есть необходимость прежде чем продолжить");
            // сформировать строку запроса и отправить запрос на получение данных о пользователе
            sendRequest(0);
        }

        // This also fires when parseRequestData checks a radio button, so an imported gender fills
        // manOrWomen as well.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbMan:
                        manOrWomen = "male";
                        break;
                    case R.id.rbWomen:
                        manOrWomen = "female";
                        break;
                }

            }
        });

        llBtnNext.setOnClickListener(this);


        etBirthday.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For typed input "1","2", the text "12" gets "12." with the flag cleared. The
                // nested call for "12." does nothing, so "12.05" then becomes "12.05.".
                String text = s.toString();
                // An imported "31051990" becomes "31.051990" here. The nested call adds the second
                // dot to give "31.05.1990", and the outer call then finds isAddPoin1 cleared and
                // stops.
                if (text.length() >= 2){
                    if (isAddPoin0){
                        String dataWithPoint = "";
                        for (int i = 0; i < text.length(); i++){
                            dataWithPoint = dataWithPoint + text.charAt(i);
                            if (i == 1){
                                dataWithPoint = dataWithPoint + ".";
                            }
                        }
                        isAddPoin0 = false;
                        etBirthday.setText(dataWithPoint);
                        etBirthday.setSelection(etBirthday.getText().toString().length());
                    } else {
                        // A backspace over the dot gives length 2 and re-arms the flag, so the dot
                        // comes back with the next typed character: "12" becomes "124" and then
                        // "12.4".
                        if (text.length() == 2) isAddPoin0 = true;
                    }
                }
                // Same rule as above for the dot after the month, at index 4.
                if (text.length() >= 5){
                    if (isAddPoin1){
                        String dataWithPoint = "";
                        for (int i = 0; i < text.length(); i++){
                            dataWithPoint = dataWithPoint + text.charAt(i);
                            if (i == 4){
                                dataWithPoint = dataWithPoint + ".";
                            }
                        }
                        isAddPoin1 = false;
                        etBirthday.setText(dataWithPoint);
                        // Moving the cursor to the end keeps later typing appended after the
                        // inserted dot.
                        etBirthday.setSelection(etBirthday.getText().toString().length());
                    } else {
                        if (text.length() == 5) isAddPoin1 = true;
                    }
                }
            }
        });

    }



    /**
     * requestType 0 loads the profile for the stored phone, and 1 sends the form. Any other value
     * posts with an empty request string and no parameters.
     */
    private void sendRequest(int requestType) {

        // When offline, only the warning dialog appears; the progress view and the form stay as
        // they were.
        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // Network calls run off the main thread, and the reply comes back to it below.
            new Thread(new Runnable() {
                // Запуск нового потока
                public void run() {

                    // Формирование запроса
                     String request = "";
                     String requestLog = "";
                     ArrayList<Param> params = new ArrayList<>();

                    switch (requestType){
                        case 0:
                            // Загрузка данных пользователя

                            request = "https://app.carrental.example/api.php";

                            // The stored phone key is prefixed with "+7" to form the full number.
                            String PhoneNumber = "+7" + function.getStringResource(ActivityAuthorization3PersonalData.this, "rent_auto_key_phone");

                            params.add(new Param("import_appuserdata_profile", ""));
                            params.add(new Param("phone_number", PhoneNumber));

                            requestLog = "Импорт (загрузка) данных пользователя";

                            break;

                        case 1:
                            // Экспорт (отправка) данных пользователя

                            request = "https://app.carrental.example/api.php";

                            params.add(new Param("export_appuserdata_profile", ""));

                            String QRToken = "0";
                            params.add(new Param("TypeRequest", QRToken));

                            String PhoneNumber2 = "+7" + function.getStringResource(ActivityAuthorization3PersonalData.this, "rent_auto_key_phone");
                            params.add(new Param("PhoneNumber", PhoneNumber2));

                            String Name = etName.getText().toString();
                            params.add(new Param("Name", Name));

                            String LastName = etLastname.getText().toString();
                            params.add(new Param("LastName", LastName));

                            String MiddleName = etPatronymic.getText().toString();
                            params.add(new Param("MiddleName", MiddleName));

                            // For example "31.05.1990" splits into 31, 05 and 1990 and is sent as
                            // "1990-05-31". The three parts are there because onClick only calls
                            // this after isDateValid accepts the text.
                            String[] separated = etBirthday.getText().toString().split("\\.");
                            String Birthday = separated[2] + "-" + separated[1] + "-" + separated[0];
                            params.add(new Param("Birthday", Birthday));

                            String Gender = manOrWomen;
                            params.add(new Param("Gender", Gender));

                            String Email = etEmail.getText().toString();
                            params.add(new Param("Email", Email));

                            String Blocked = function.getStringResource(ActivityAuthorization3PersonalData.this, "rent_auto_key_blocked");
                            params.add(new Param("Blocked", Blocked));

                            requestLog = "Експорт (отправление) данных пользователя";

                            break;
                    }


                    // Blocks this worker thread until the reply or the error text comes back.
                    String answerRequest = function.postRequest(request, params);

                    // A copy is needed because the inner Runnable may only capture effectively
                    // final locals.
                    String finalRequestLog = requestLog;
                    // Views can only be changed on the UI thread, so parsing and view updates run
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(requestType, finalRequestLog, answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Both branches treat a reply equal to the error text as a failed request. Either way they
     * hide the progress view and show the form again, so the user can retry, unless an export
     * succeeds and the activity closes.
     */
    private void parseRequestData(int requestType, String requestLog, String answerRequest) {
        // The answers carry the profile, so they go to the log in debug builds only.
        if (BuildConfig.DEBUG) Log.w("ActivityAuthorization3PersonalData - parseRequestData(), " + requestLog, answerRequest);

        switch (requestType){

            // The import reply uses keys with capital letters, unlike the export reply below.
            case 0:
                // Импорт (загрузка) данных пользователя

                if (answerRequest.equals("Ошибка при выполнении пост запроса")){
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(answerRequest);
                        // The PhoneNumber value is discarded, but getString still throws if the
                        // key is absent, which sends the reply to the catch branch.
                        jsonObject.getString("PhoneNumber");
                        String Name = jsonObject.getString("Name");
                        String MiddleName = jsonObject.getString("MiddleName");
                        String LastName = jsonObject.getString("LastName");
                        String Birthday = jsonObject.getString("Birthday");
                        String Gender = jsonObject.getString("Gender");
                        String Email = jsonObject.getString("Email");
                        // The Blocked key works the same way: its value is unused here, but its
                        // absence fails the parse.
                        jsonObject.getString("Blocked");


                        etLastname.setText(LastName);
                        etName.setText(Name);
                        etPatronymic.setText(MiddleName);
                        etEmail.setText(Email);

                        // A birthday of "1990-05-31" becomes "31051990", and the birthday watcher
                        // then adds the dots.
                        String[] separated = Birthday.split("-");
                        String data = separated[2] + separated[1] + separated[0];
                        etBirthday.setText(data);

                        // A gender other than male or female leaves both buttons unchecked, so the
                        // user must pick one before onClick accepts the form.
                        if (Gender.equalsIgnoreCase("male")) {
                            rbMan.setChecked(true);
                        } else if (Gender.equalsIgnoreCase("female")){
                            rbWomen.setChecked(true);
                        }

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        // Reached on bad JSON, a missing key or a birthday with fewer than three
                        // parts. The form is still shown, holding whatever fields were set before
                        // the failure.
                        e.printStackTrace();

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);
                        showMessage(1, "Ошибка работы с сервером", "Проблемы при загрузке персональных данных");
                    }

                }

                break;

            case 1:
                // Экспорт (отправка) данных пользователя


                if (answerRequest.equals("Ошибка при выполнении пост запроса")){
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(answerRequest);
                        // The export reply uses snake_case keys, and these values replace the
                        // stored profile keys rather than the form contents.
                        String PhoneNumber = jsonObject.getString("phone_number");
                        String Name = jsonObject.getString("name");
                        String MiddleName = jsonObject.getString("middle_name");
                        String LastName = jsonObject.getString("last_name");
                        String Birthday = jsonObject.getString("birthday");
                        String Gender = jsonObject.getString("gender");
                        String Email = jsonObject.getString("email");
                        String Blocked = jsonObject.getString("blocked");

                        // ... пишем данные о пользователе в ключи приложения для дальнейшей работы
                        function.setStringResource(this, "rent_auto_has_profile", "true");

                        function.setStringResource(this, "rent_auto_key_phone", PhoneNumber);
                        function.setStringResource(this, "rent_auto_key_lastname", LastName);
                        function.setStringResource(this, "rent_auto_key_name", Name);
                        function.setStringResource(this, "rent_auto_key_patronymic", MiddleName);
                        function.setStringResource(this, "rent_auto_key_email", Email);
                        function.setStringResource(this, "rent_auto_key_birthday", Birthday);
                        function.setStringResource(this, "rent_auto_key_gender", Gender);
                        function.setStringResource(this, "rent_auto_key_blocked", Blocked);

                        // ... возвращаем флаг о том что мы задали новое значение в ключи приложения
                        setResult(RESULT_OK);

                        // The progress view stays up until the activity closes, so back stays
                        // blocked in the meantime.
                        finish();

                    } catch (Exception e) {
                        // Reached on bad JSON or a missing key, in which case no stored key is
                        // written unless the failure came after some setStringResource calls.
                        e.printStackTrace();

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                        showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении персональных данных");
                    }
                }

                break;
        }

    }



    @Override
    public void onClick(View v) {

        // Only llBtnNext is registered with this listener, so its id is the only case handled.
        switch (v.getId()){
           case R.id.llBtnNext:



               // Length only counts characters, so a field that holds only spaces passes this
               // check.
               if (etLastname.getText().length() > 0 && etName.getText().length() > 0
                       && etPatronymic.getText().length() > 0 && etEmail.getText().length() > 0
                       && etBirthday.getText().length() > 0 && manOrWomen.length() > 0){

                   // "31.05.1990" passes this check, while "31.02.1990" and "1.5.1990" fail it.
                   if (isDateValid(etBirthday.getText().toString())) {
                       sendRequest(1);

                   } else {
                       showMessage(1, "Ошибка ввода даты рождения", "Некорректно указана дата рождения");
                       // The first call scrolls the container to the birthday field, and the
                       // second moves the cursor there.
                       llAllEt.requestChildFocus(etBirthday, etBirthday);
                       etBirthday.requestFocus();
                   }

               } else {
                   showMessage(1, "Ошибка ввода данных", "Указаны не все данные");
               }


               break;

        }
    }

    /**
     * whatIconShow 0 shows the positive icon, 1 the negative one and 2 the warning one. Other
     * values leave the icons as the layout sets them. This screen uses 1 for errors and 2 for the
     * offline case.
     */
    private void showMessage(int whatIconShow, String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityAuthorization3PersonalData.this);
        LayoutInflater factory = getLayoutInflater();

        View view = factory.inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);

        switch (whatIconShow){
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

        TextView tvAlertTitle = view.findViewById(R.id.tvTitle);
        tvAlertTitle.setText(title);
        TextView tvAlertMessage = view.findViewById(R.id.tvMessage);
        tvAlertMessage.setText(message);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        alertDialog.setView(view);

        // The dialog is created before the button listener is attached, because that listener
        // needs the dialog in order to cancel it.
        final AlertDialog alert = alertDialog.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ... закрываем диалог по нажатию кнопки
                alert.cancel();

            }
        });

        alert.show();

    }

    /**
     * Non-lenient parsing rejects impossible dates such as "31.02.1990" instead of rolling them
     * into the next month. Parsing stops at the first character it can't read and takes "19" as
     * year 19, so the date must come back the same.
     */
    public static boolean isDateValid(String date){
        // A new formatter is built on each call, so calls share no parser state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        dateFormat.setLenient(false);
        try{
            return dateFormat.format(dateFormat.parse(date)).equals(date);
        }catch(Exception e){
            return false;
        }
    }



    /**
     * Returns false and shows the warning dialog when Function.isOnline reports no connection;
     * only sendRequest uses it.
     */
    private boolean CheckInternet() {

        if (function.isOnline(this)) return true;
        else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow goes through the same busy check as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {

        // While a request is running, leaving is refused so that the reply still finds this
        // activity. At other times the caller gets RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }

    }
}
