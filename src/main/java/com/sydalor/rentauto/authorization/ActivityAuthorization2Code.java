/*
 * Checks the code the user types against the one passed from ActivityAuthorization1Phone, then
 * asks the server for the phone's registration and block status and stores the result through
 * Function.setStringResource. The code and phone arrive as extras in onCreate. A match in the
 * click handler starts sendRequest, whose background thread posts the phone and hands the reply to
 * parseRequestData on the UI thread. As on the phone screen, the visible progress view marks the
 * screen busy and blocks leaving. Every parsed reply finishes with RESULT_OK, and errors restore
 * the form for another try.
 */
package com.sydalor.rentauto.authorization;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityAuthorization2Code extends AppCompatActivity {

    //layout

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.etCode) EditText etCode;
    @BindView(R.id.llBtnAcceptCode) LinearLayout llBtnAcceptCode;

    //данные

    private Function function = new Function();
    /**
     * Filled from the launch extras; until then both are empty strings.
     */
    private String activationCode = "", phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_2_code);

        getSupportActionBar().setElevation(0);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ButterKnife.bind(this);

        //получаем данные из прошлого класса

        if (getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            // Bundle.getString returns null for a missing key, and equalsIgnoreCase(null) is
            // false, so without this extra no entered code can match.
            activationCode = bundle.getString("activationCode");
            phone = bundle.getString("phone");
        }

        //создание пользователя

        llBtnAcceptCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Case-insensitive comparison; for the four-digit numeric codes made by the
                // previous screen this acts as an exact match.
                if (etCode.getText().toString().equalsIgnoreCase(activationCode)){
                    sendRequest();
                } else {
                    showMessage(
                        1,
                        "Ошибка ввода данных",
                        "Введен неверный код подтверждения регистрации");
                    // A wrong code clears the field so the user types it afresh; no request is
                    // made.
                    etCode.setText("");
                }
            }
        });
    }

    //отправка запроса

    private void sendRequest(){
        // When offline, CheckInternet shows its warning and no request starts.
        if(CheckInternet()){
            // Hiding the form shows the busy state that onBackPressed checks.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            //создаем фоновый поток
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // добавляем параметры запроса
                    List<Param> postParam = new ArrayList();
                    postParam.add(new Param("\u0441heck_status_app_user", ""));
                    // The stored ten digits are sent with a +7 prefix, so 9123456789 becomes
                    // +79123456789, while the previous screen sent its SMS number without the
                    // plus.
                    postParam.add(new Param("phone", "+7" + phone));

                    //Отправка запроса
                    final String answerRequest = function.postRequest(
                            "https://app.company.example/api.php",
                            postParam);

                    //обновить ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Handled on the UI thread because parseRequestData changes views and
                            // may finish the activity.
                            parseRequestData(
                                    "Подтверждение регистрации",
                                    answerRequest);
                        }
                    });
                }
            });
            //отправляем фоновый поток на выполнение
            t.start();
        }
    }

    //разбор пришедших данных

    private void parseRequestData(String nameReqest, String answerRequest) {
        Log.w("ActivityAuthorization2Code - parseRequestData(), " + nameReqest, answerRequest);
        switch (answerRequest) {
            // Exact failure text returned by Function.postRequest; the form comes back with an
            // error dialog.
            case "Ошибка при выполнении пост запроса":
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                break;
            default:
                try {
                    // The reply must be a JSON object with "registered" and "blocked" keys; a
                    // non-JSON reply or a missing key throws and lands in the catch below.
                    JSONObject mainObject = new JSONObject(answerRequest);

                    String registered = mainObject.getString("registered");
                    String blocked = mainObject.getString("blocked");
                    // blocked "0" records the signed-in state: {"registered":"1","blocked":"0"}
                    // stores has_id "true", registered "1", blocked "0" and the phone. blocked "1"
                    // stores only has_id "false", and any other value stores nothing.
                    if (blocked.equalsIgnoreCase("0")){
                        function.setStringResource(
                            ActivityAuthorization2Code.this,
                                "rent_auto_has_id",
                                "true");

                        function.setStringResource(
                            ActivityAuthorization2Code.this,
                                "rent_auto_key_registered",
                                registered);

                        function.setStringResource(
                            ActivityAuthorization2Code.this,
                                "rent_auto_key_blocked",
                                blocked);

                        function.setStringResource(
                            ActivityAuthorization2Code.this,
                                "rent_auto_key_phone",
                                phone);
                    } else if (blocked.equalsIgnoreCase("1")){
                        function.setStringResource(
                            ActivityAuthorization2Code.this,
                                "rent_auto_has_id",
                                "false");
                    }
                    // Reached for every parsed reply, blocked or not, so RESULT_OK here means the
                    // check ran, not that access was granted; the phone screen then passes it on
                    // and closes too.
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    // A parsing failure restores the form so the user can send the code again.
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении кода подтверждения регистрации");
                }
                break;
        }
    }

    //окно сообщений (alertdialog)

    private void showMessage(int settingAlert, String settingTitle, String settingMessage){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        final ImageView ivPositive = mView.findViewById(R.id.ivPositive);
        final ImageView ivNegative = mView.findViewById(R.id.ivNegative);
        final ImageView ivWarning = mView.findViewById(R.id.ivWarning);

        // Icons are chosen as on the phone screen: 0 positive, 1 negative, 2 warning.
        switch (settingAlert){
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

        TextView tvTitle = mView.findViewById(R.id.tvTitle);
        tvTitle.setText(settingTitle);

        TextView tvMessage = mView.findViewById(R.id.tvMessage);
        tvMessage.setText(settingMessage);

        LinearLayout btnOk = mView.findViewById(R.id.btnOk);

        builder.setView(mView);

        final AlertDialog alert = builder.create();

        // OK cancels the dialog; no other close button is set.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    //Проверка на подключение к инету

    private boolean CheckInternet(){
        // True when Function.isOnline reports a connection; otherwise the warning dialog is shown
        // and false is returned.
        boolean reply = function.isOnline(this);
        if(reply){
            return true;
        } else {
            showMessage(
                    2,
                    "Отсутствует подключение к интернету",
                    "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }

    //стрелочка в левом верхнем углу или кнопка back на телефоне - назад

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so the busy check applies.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast while the request runs; otherwise RESULT_CANCELED makes
        // the phone screen show its form again.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
    }
}
