/*
 * Shows and edits the personal profile for the phone number stored under rent_auto_key_phone. On
 * creation it hides the form, requests the stored profile from the server and fills the fields
 * once the reply arrives. Each request is posted on a background thread, and its reply is handed
 * to parseRequestData on the UI thread, so the views are changed only from the main thread. The
 * birthday field gets its dots inserted while typing, in dd.MM.yyyy form. The Next button checks
 * that every field and the date are filled in and valid before sending the edited profile, and a
 * successful send stores the returned values through Function. Results and errors are reported in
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentPersonalData extends Fragment implements View.OnClickListener{
    /**
     * Shared helper for stored string values, the connectivity check and the POST requests. It is
     * created in the constructor, so it exists before onCreateView uses it.
     */
    private Function function;

    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.tvChoosePhone)
    TextView tvChoosePhone;
    @BindView(R.id.llAllEt)
    LinearLayout llAllEt;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;
    @BindView(R.id.etLastname)
    EditText etLastname;
    @BindView(R.id.etName)
    EditText etName;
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
    /**
     * Gender value sent to the server, "male" or "female". It stays empty until a radio button is
     * checked, and onClick treats empty as missing input.
     */
    private String manOrWomen;

    /**
     * Cleared once the first dot has been inserted, so the watcher's own setText call doesn't
     * insert it again. It is set back to true only when the text is exactly two characters long.
     */
    private boolean isAddPoin0 = true;
    /**
     * Same role for the second dot, reset only at exactly five characters.
     */
    private boolean isAddPoin1 = true;


    public FragmentPersonalData() {
        // Required empty public constructor
        function = new Function();
        manOrWomen = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_personal_data, container, false);

        // Fills the @BindView fields through FragmentPersonalData_ViewBinding. It must run before
        // any bound field below is touched.
        ButterKnife.bind(this, view);

        tvChoosePhone.setText(function.getStringResource(getActivity(), "rent_auto_key_phone"));
        // The form stays hidden until a profile load succeeds; parseRequestData reveals it.
        llData.setVisibility(View.GONE);

        // Also fires when parseRequestData checks a button in code, so a loaded gender fills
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
                String str = s.toString();

                // чтобы добавить в строку точку
                if(str.length() >= 2){
                    if(isAddPoin0) {
                        String str1 = "";

                        for(int i=0; i<str.length(); i++){
                            char ch = str.charAt(i);
                            str1 = str1 + ch;

                            if(i == 1){
                                str1 = str1 + '.';
                            }
                        }

                        isAddPoin0 = false;
                        // setText runs this watcher again before this call returns. The flag
                        // cleared just above stops the nested call from adding a second dot at the
                        // same place, while it may still add the second dot.
                        etBirthday.setText(str1);
                        etBirthday.setSelection(etBirthday.getText().toString().length());
                    } else {
                        if(str.length() == 2){
                            isAddPoin0 = true;
                        }
                    }
                }

                // чтобы добавить во вторую точку
                if(str.length() >= 5){
                    if(isAddPoin1) {

                        String str2 = "";
                        for(int i=0; i<str.length(); i++){
                            char ch = str.charAt(i);
                            str2 = str2 + ch;

                            if(i == 4){
                                str2 = str2 + '.';
                            }
                        }

                        isAddPoin1 = false;
                        etBirthday.setText(str2);
                        etBirthday.setSelection(etBirthday.getText().toString().length());

                    } else {
                        if(str.length() == 5){
                            isAddPoin1 = true;
                        }
                    }
                }
            }
        });

        // Starts the profile load as soon as the view exists.
        sendRequest(0);

        return view;
    }

    /**
     * Offline, it only shows the dialog from CheckInternet. Otherwise it shows the spinner, hides
     * the form and runs the request off the main thread. requestType 0 loads the profile and 1
     * sends the form.
     */
    private void sendRequest(final int requestType){

        if(CheckInternet()){
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> param = new ArrayList<>();

                    String host = "";
                    String text = "";
                    switch (requestType){
                        case 0: // запрос на получение данных
                            text = "Импорт (загрузка) данных пользователя";
                            host = "https://app.rent-service.example/api.php";
                            param.add(new Param("import_appuserdata_profile", ""));
                            param.add(new Param("phone_number",
                                    function.getStringResource(getActivity(), "rent_auto_key_phone")));
                            break;
                        case 1: // запрос на отправку данных
                            text = "Експорт (отправление) данных пользователя";
                            host = "https://app.rent-service.example/api.php";
                            param.add(new Param("export_appuserdata_profile", ""));
                            param.add(new Param("TypeRequest", "0"));
                            param.add(new Param("PhoneNumber",
                                    function.getStringResource(getActivity(), "rent_auto_key_phone")));
                            param.add(new Param("Name", etName.getText().toString()));
                            param.add(new Param("LastName", etLastname.getText().toString()));
                            param.add(new Param("MiddleName", etPatronymic.getText().toString()));

                            // Reorders dd.MM.yyyy into yyyy-MM-dd: "31.05.1990" splits into
                            // ["31","05","1990"] and becomes "1990-05-31". onClick calls this only
                            // after isDateValid, so three parts are present.
                            String[] mas = etBirthday.getText().toString().split("\\.");
                            String birthday = mas[2] + "-" + mas[1] + "-" + mas[0];
                            param.add(new Param("Birthday", birthday));

                            param.add(new Param("Gender", manOrWomen));
                            param.add(new Param("Email", etEmail.getText().toString()));
                            param.add(new Param("Blocked",
                                    function.getStringResource(getActivity(), "rent_auto_key_blocked")));
                            break;
                    }

                    final String finalText = text;
                    // Blocks this worker thread until the reply or the failure text comes back.
                    final String finalAnswerRequest = function.postRequest(host, param);

                    // The fragment may be detached while the request runs. getActivity() then
                    // returns null, and calling runOnUiThread on it would throw.
                    if(getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseRequestData(requestType, finalText, finalAnswerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread, and logText only labels the log entry. A reply equal to the fixed
     * error text counts as a failed post. Any other reply must be JSON holding every key read
     * below, since getString throws on a missing key and the catch then shows an error.
     */
    private void parseRequestData(int requestType, String logText, String requestServer){
        Log.w("ActivityAuthorization3PersonalData - parseRequestData(), " + logText, requestServer);

        switch (requestType){
            case 0: // обработка запроса на получение данных
                // After a failed load the form stays hidden, so only the dialog is left on screen.
                if(requestServer.equals("Ошибка при выполнении пост запроса")){
                    llProgress.setVisibility(View.GONE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");

                } else {

                    try {
                        JSONObject responseProfile = new JSONObject(requestServer);

                        // The value is discarded, but the call still requires the key to be
                        // present.
                        responseProfile.getString("PhoneNumber");
                        String name = responseProfile.getString("Name");
                        String middleName = responseProfile.getString("MiddleName");
                        String lastName = responseProfile.getString("LastName");
                        String birthday = responseProfile.getString("Birthday");
                        String gender = responseProfile.getString("Gender");
                        String email = responseProfile.getString("Email");
                        responseProfile.getString("Blocked");

                        etLastname.setText(lastName);
                        etName.setText(name);
                        etPatronymic.setText(middleName);
                        etEmail.setText(email);

                        String[] mas = birthday.split("-");
                        // Server dates come as yyyy-MM-dd. The parts are joined without separators
                        // and the birthday watcher adds the dots: "1990-05-31" gives "31051990",
                        // the watcher turns it into "31.051990", and its nested call makes
                        // "31.05.1990".
                        etBirthday.setText(mas[2] + mas[1] + mas[0]);

                        // Any other gender value checks neither button, so manOrWomen keeps its
                        // value and the user must choose before sending.
                        if(gender.equalsIgnoreCase("male")){
                            rbMan.setChecked(true);
                        } else if(gender.equalsIgnoreCase("female")){
                            rbWomen.setChecked(true);
                        }

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                    } catch (Exception e){
                        e.printStackTrace();

                        llProgress.setVisibility(View.GONE);
                        showMessage(1, "Ошибка работы с сервером", "Проблемы при загрузке персональных данных");
                    }
                }
                break;
            case 1: // обработка запроса на выгрузку данных
                if(requestServer.equals("Ошибка при выполнении пост запроса")){
                    llProgress.setVisibility(View.GONE);
                    // Unlike a failed load, the form is shown again so the user can retry.
                    llData.setVisibility(View.VISIBLE);

                    showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                } else {

                    try {
                        JSONObject responseProfile = new JSONObject(requestServer);

                        // The send reply uses lower-case snake_case keys, unlike the keys in the
                        // load reply.
                        String phoneNumber = responseProfile.getString("phone_number");
                        String name = responseProfile.getString("name");
                        String middleName = responseProfile.getString("middle_name");
                        String lastName = responseProfile.getString("last_name");
                        String birthday = responseProfile.getString("birthday");
                        String gender = responseProfile.getString("gender");
                        String email = responseProfile.getString("email");

                        String blocked = responseProfile.getString("blocked");

                        // Nothing is stored unless every key above parsed. This marks that a
                        // profile exists and replaces the stored phone with the one the server
                        // returned.
                        function.setStringResource(getActivity(), "rent_auto_has_profile", "true");
                        function.setStringResource(getActivity(), "rent_auto_key_phone", phoneNumber);
                        function.setStringResource(getActivity(), "rent_auto_key_lastname", lastName);
                        function.setStringResource(getActivity(), "rent_auto_key_name", name);
                        function.setStringResource(getActivity(), "rent_auto_key_patronymic", middleName);
                        function.setStringResource(getActivity(), "rent_auto_key_email", email);
                        function.setStringResource(getActivity(), "rent_auto_key_birthday", birthday);
                        function.setStringResource(getActivity(), "rent_auto_key_gender", gender);
                        function.setStringResource(getActivity(), "rent_auto_key_blocked", blocked);

                        llProgress.setVisibility(View.GONE);
                        llData.setVisibility(View.VISIBLE);

                        showMessage(0, "Успех", "Персональные данные успешно сохранены");

                    } catch (Exception e){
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
        // llBtnNext is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.llBtnNext:
                // Only raw text length is checked, so text made only of spaces passes this step.
                if (etLastname.getText().length() <= 0 || etName.getText().length() <= 0 || etPatronymic.getText().length() <= 0
                        || etEmail.getText().length() <= 0  || etBirthday.getText().length() <= 0 || manOrWomen.length() <= 0) {

                    showMessage(1, "Ошибка ввода данных", "Указаны не все данные");

                } else {
                    // Only a date that passes this check reaches sendRequest(1), whose reordering
                    // needs three dot-separated parts.
                    if(isDateValid(etBirthday.getText().toString())) {
                        sendRequest(1);
                    } else {
                        showMessage(1, "Ошибка ввода даты рождения", "Некорректно указана дата рождения");
                        // Moves focus to the birthday field, so the user lands on the value to
                        // correct.
                        llAllEt.requestChildFocus(etBirthday, etBirthday);
                        etBirthday.requestFocus();
                    }
                }
                break;
        }
    }

    /**
     * typeImage picks the icon: 0 positive, 1 negative, 2 warning. Any other value leaves the
     * three icons as the layout defines them. The builder uses getActivity(), so the fragment must
     * be attached.
     */
    private void showMessage(int typeImage, String title, String message){
        // создаем AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.alert_dialog_btn, null);

        ImageView iv1 = dialogLayout.findViewById(R.id.ivPositive);
        ImageView iv2 = dialogLayout.findViewById(R.id.ivNegative);
        ImageView iv3 = dialogLayout.findViewById(R.id.ivWarning);

        switch (typeImage) {
            case 0: // positive
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                break;
            case 1: // negative
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.GONE);
                break;
            case 2: // warning
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.VISIBLE);
                break;
            default:break;
        }

        TextView tvTitle = dialogLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout llBtnOk = dialogLayout.findViewById(R.id.btnOk);

        builder.setView(dialogLayout);
        final AlertDialog finalAlert = builder.create();

        llBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom layout supplies the only button; tapping its OK view closes the
                // dialog.
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Non-lenient parsing rejects impossible dates such as "31.02.1990" instead of rolling them
     * into March. Parsing stops at the first character it can't read and takes "19" as year 19, so
     * the date must come back the same.
     */
    public static boolean isDateValid(String date)
    {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setLenient(false);
        try {
            // For example, "1.5.1990" parses but formats back as "01.05.1990", so it is rejected.
            // A null or unparsable string throws and returns false.
            if (!format.format(format.parse(date)).equals(date)) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Shows a warning dialog and returns false when offline, so callers only need to skip their
     * work.
     */
    private boolean CheckInternet(){
        if (!function.isOnline(getActivity())) {
            this.showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");

            return false;
        } else {
            return true;
        }
    }
}
