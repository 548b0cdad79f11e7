/*
 * Collects a ten-digit phone number and sends it, with a random four-digit code in the message
 * text, to a remote endpoint on a background thread. On any non-error reply it opens
 * ActivityAuthorization2Code with the code and number so the user can confirm them. The visibility
 * of llProgress serves as a busy flag: sendRequest sets it, parseRequestData and onActivityResult
 * clear it on failure or cancel, and onBackPressed refuses to leave while it is shown. RESULT_OK
 * from the second screen is passed straight back to this screen's caller. One fixed test number
 * skips the network and stores the flags directly.
 */
package com.sydalor.rentauto.authorization;

import android.app.AlertDialog;
import android.content.Intent;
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class ActivityAuthorization1Phone extends AppCompatActivity {

    //правила поведения

    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_2_CODE = 958;

    //layout

    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.etPhoneNumber) EditText etPhoneNumber;
    @BindView(R.id.llBtnGetCode) LinearLayout llBtnGetCode;

    //данные

    private Function function = new Function();
    /**
     * Set by sendRequest and handed to the next screen as the "activationCode" extra; it stays
     * empty until a request is sent.
     */
    private String activationCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_1_phone);

        getSupportActionBar().setElevation(0);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Binding must follow setContentView, since the views are looked up in the content just
        // set, and must come before the listener below, which uses llBtnGetCode.
        ButterKnife.bind(this);

        //создание пользователя

       llBtnGetCode.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Only the length is checked, not that every character is a digit; the error text
               // asks for the ten digits that follow +7.
               if (etPhoneNumber.getText().toString().length() == 10){

                   //тестовые данные

                   if (etPhoneNumber.getText().toString().equals("0123456789")){
                       function.setStringResource(
                               ActivityAuthorization1Phone.this,
                               "rent_auto_has_id",
                               "true");

                       function.setStringResource(
                               ActivityAuthorization1Phone.this,
                               "rent_auto_has_profile",
                               "true");

                       function.setStringResource(
                               ActivityAuthorization1Phone.this,
                               "rent_auto_has_bonus_card",
                               "true");

                       function.setStringResource(
                               ActivityAuthorization1Phone.this,
                               "rent_auto_key_phone",
                               "0123456789");
                       setResult(RESULT_OK);
                       finish();
                   } else {

                       // проверка на подключение к интернету

                       sendRequest();
                   }
               } else {
                   // Type 1 selects the negative icon in showMessage.
                   showMessage(
                           1,
                           "Ошибка ввода данных",
                           "Для запроса кода подтверждения регистрации нужно ввести " +
                                   "номер телефона, а именно 10 цифр следующих после +7");
               }
           }
       });
    }

    //отправка сообщения

    private void sendRequest(){
        // When offline nothing past this point runs; CheckInternet has already shown the warning
        // dialog.
        if(CheckInternet()){
            // Swapping the form for the progress view marks the screen busy, which blocks
            // onBackPressed until the reply is handled.
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            SecureRandom r = new SecureRandom();
            // nextInt(8999) yields 0 to 8998, so the code is always four digits from 1000 to 9998;
            // a draw of 0 gives "1000" and a draw of 8998 gives "9998".
            activationCode = "" + (r.nextInt(8999) + 1000);
            final String sendMessage = "Ваш код подтверждения регистрации " + activationCode +
                    ", его ввод в приложении является подтверждением вашего согласия" +
                    " с политикой обработки персональных данных, опубликованной на сайте http://company.example/pd-policy";

            //создаем фоновый поток
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // добавляем параметры запроса
                    List<Param> postParam = new ArrayList();
                    postParam.add(new Param("send", ""));
                    // The ten entered digits get a leading 7, so 9123456789 is sent as
                    // 79123456789.
                    postParam.add(new Param("smsnum", "7" + etPhoneNumber.getText().toString()));
                    // The message carries the same activationCode value that is later passed to
                    // the code screen and compared with what the user types.
                    postParam.add(new Param("Memo", sendMessage));

                    //Отправка запроса
                    final String answerRequest = function.postRequest(
                            "https://app.company.example/api.php",
                            postParam);

                    //обновить ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only be changed on the UI thread, so the reply is handed
                            // back there before parsing.
                            parseRequestData(
                                    "Отправление СМС клиенту",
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
        // The request name becomes part of the log tag and the raw reply is the logged message.
        Log.w("ActivityAuthorization1Phone - parseRequestData(), " + nameReqest, answerRequest);
        switch (answerRequest) {
            // Exact failure text returned by Function.postRequest; the form is restored and an
            // error dialog shown.
            case "Ошибка при выполнении пост запроса":
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                break;
            // Any other reply, whatever its content, counts as a sent SMS and moves on to code
            // entry; the progress view stays visible while the second screen is open.
            default:
                try {
                    Intent intent = new Intent(ActivityAuthorization1Phone.this, ActivityAuthorization2Code.class);
                    intent.putExtra("activationCode", activationCode);
                    intent.putExtra("phone", etPhoneNumber.getText().toString());
                    startActivityForResult(intent, KEY_ACTIVITY_RESULT_AUTHORIZATION_2_CODE);
                } catch (Exception e) {
                    // If the next screen cannot be started, the form is restored so the user can
                    // try again.
                    e.printStackTrace();
                    llProgress.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                    showMessage(1, "Ошибка работы с сервером",
                            "Проблемы при отправлении СМС сообщения с кодом подтверждения регистрации");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from code entry is passed on to this screen's caller and the screen closes;
        // RESULT_CANCELED brings back the form hidden since sendRequest; any other result code
        // leaves the progress view showing.
        if (requestCode == KEY_ACTIVITY_RESULT_AUTHORIZATION_2_CODE){
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED){
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
            }
        }
    }

    //окно сообщений (alertdialog)

    private void showMessage(int settingAlert, String settingTitle, String settingMessage){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        final ImageView ivPositive = mView.findViewById(R.id.ivPositive);
        final ImageView ivNegative = mView.findViewById(R.id.ivNegative);
        final ImageView ivWarning = mView.findViewById(R.id.ivWarning);

        // 0, 1 and 2 show the positive, negative and warning icon respectively; any other value
        // leaves the icons as the layout declares them.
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

        // The custom OK button is the only close control added here; it cancels the dialog.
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
        boolean reply = function.isOnline(this);
        // Returns true when Function.isOnline reports a connection; otherwise it shows a warning
        // dialog with icon type 2 and returns false.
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
        // The up arrow is routed to onBackPressed so that it obeys the same busy check; super is
        // still called and its result returned.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight (progress visible), leaving is refused with a toast;
        // otherwise the screen closes with RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
    }
}
