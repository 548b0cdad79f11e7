/*
 * Runs a card payment inside a WebView and, once the gateway page shows its success text, sends
 * the customer an SMS and credits a reward. onCreate reads the payment URL, order number, amount,
 * reward sum and bonus-card flag from the intent, shows the final price, then loads the URL with a
 * JavaScript bridge named HTMLOUT. After each page load the client sends the page HTML back
 * through the bridge. A match on the success phrase triggers, once, an SMS request and then a
 * reward request, each posted from a worker thread with its reply handled on the UI thread. The
 * isEnd flag records that success and decides the result code returned when the user leaves.
 */
package com.sydalor.rentauto.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import org.json.JSONObject;

public class ActivitySberPayment extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; llProgress and llData are swapped while a server
     * request runs, and llAll is hidden when there is no connection.
     */
    @BindView(R.id.llAll)
    LinearLayout llAll;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.llData)
    LinearLayout llData;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.llBtnCancelPayment)
    LinearLayout llBtnCancelPayment;

    private Function function = new Function();

    /**
     * Last page HTML received from the bridge; it is written on the bridge's thread, not the UI
     * thread.
     */
    private String htmlForSearch = "";
    /**
     * Filled from intent extras in onCreate: paymentNameCount and requestCoast only go into
     * message text, while dayCost10Percent is sent as the reward sum.
     */
    private String formUrl = "";
    private String paymentNameCount = "";
    private String requestCoast = "";
    private String dayCost10Percent = "";
    /**
     * Compared with the text "true" to pick the price message; the default holds only if onCreate
     * skips the intent branch.
     */
    private String chbBonusCardUse = "false";
    /**
     * Set when the success page is first seen and read only on the UI thread; it blocks repeat SMS
     * and reward requests and makes the exit dialog return RESULT_OK.
     */
    private boolean isEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sber_payment);
        ButterKnife.bind(this);

        // The price dialog and the page load start together; the dialog stays over the WebView
        // until its OK button is pressed.
        if (getIntent() != null) {
            Bundle arguments = getIntent().getExtras();
            formUrl = arguments.getString("formUrl");
            paymentNameCount = arguments.getString("paymentNameCount");
            requestCoast = arguments.getString("requestCoast");
            dayCost10Percent = arguments.getString("dayCost10Percent");
            Log.w("dayCost10Percent", dayCost10Percent);
            chbBonusCardUse = arguments.getString("chbBonusCardUse");
            if (chbBonusCardUse.equals("true")) {
                showMessage(2, "Итоговая цена", "С учетом использования карты премий сумма к оплате составляет " + requestCoast + " Р");
            } else {
                showMessage(2, "Итоговая цена", "Cумма к оплате составляет " + requestCoast + " Р");
            }

            getData();
        }

        llBtnCancelPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMaessageBtn();
            }
        });

    }

    /**
     * JavaScript must be on for the script injected in onPageFinished, and the bridge must be
     * registered as HTMLOUT before loading, because that script calls window.HTMLOUT.processHTML.
     * Offline, the whole layout is hidden and only the warning from CheckInternet remains.
     */
    private void getData() {
        if (CheckInternet()) {
            llAll.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            webView.getSettings().setBuiltInZoomControls(false);
            // Constructing the client also shows its loading dialog, because that dialog is
            // created in a field initializer.
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(formUrl);
        } else {
            llAll.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the payment confirmation SMS for the order; its reply goes to parseRequestData, which
     * chains the reward request. Offline, nothing is sent and the reward request is never reached.
     */
    private void sendRequest() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            String sendMessage = "Вами была выполнена оплата за аренду автомобиля. " +
                    "Номер заказа: " + paymentNameCount + ", " +
                    "сумма заказа: " + requestCoast + " Р.";

            // postRequest blocks, so it runs on a new thread; the reply comes back through
            // runOnUiThread because parseRequestData changes views.
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<Param> data = new ArrayList<Param>();
                    String phone = function.getStringResource(ActivitySberPayment.this, "rent_auto_key_phone");
                    // skip the first two characters of the stored number
                    String cleanPhone = "";
                    // Example: a stored "+71234567890" becomes "1234567890" here and "71234567890"
                    // in smsnum; a value of two characters or fewer leaves it empty, so smsnum is
                    // just "7".
                    for (int i = 2; i < phone.length(); i++) {
                        cleanPhone += phone.charAt(i);
                    }
                    data.add(new Param("send", ""));
                    data.add(new Param("smsnum", "7" + cleanPhone));
                    data.add(new Param("Memo", sendMessage));
                    final String answerRequest = function.postRequest("https://app.company.example/api.php", data);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseRequestData("Отправление СМС клиенту", answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Only the exact failure text counts as an error; any other reply, whatever it contains, is
     * taken as sent and leads to the reward request. The progress panel is hidden before
     * sendRequestBonusMoney, which shows it again while its own request runs.
     */
    private void parseRequestData(String locationData, String input) {
        Log.w("ActivitySberPayment - parseRequestData(), " + locationData, input);

        if (input.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                sendRequestBonusMoney();
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении СМС сообщения с кодом подтверждения регистрации");
            }
        }
    }

    /**
     * Posts dayCost10Percent as the reward sum for the stored bonus card number. It runs only from
     * the SMS reply handler, so the two requests never overlap.
     */
    private void sendRequestBonusMoney() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<Param> data = new ArrayList<Param>();
                    data.add(new Param("FreeCharge", ""));
                    data.add(new Param("CardNumber", function.getStringResource(ActivitySberPayment.this, "rent_auto_key_use_bonus_card")));
                    data.add(new Param("Sum", dayCost10Percent));
                    final String answerRequest = function.postRequest("https://app.company.example/api.php", data);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseRequestDataBonusMoney("Зачисление бонусов", answerRequest);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The reply must be JSON with a ResponceStatus field, matched against OK in any letter case; a
     * reply that is not JSON or lacks the field throws and lands in the catch.
     */
    private void parseRequestDataBonusMoney(String locationData, String input) {
        Log.w("ActivityAuthorization2Code - parseRequestData(), " + locationData, input);
        Log.w("ActivitySberPayment - parseRequestData(), " + locationData, input);

        if (input.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
        } else {
            try {
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                // Only an OK status means the reward was credited.
                if (new JSONObject(input).getString("ResponceStatus").equalsIgnoreCase("OK")) {
                    showMessage(0, "Зачисление вознаграждения", "Зачислено вознаграждение на карту премий");
                } else {
                    showMessage(1, "Ошибка работы с сервером", "Вознаграждение не было зачислено на карту премий");
                }
            } catch (Exception e) {
                e.printStackTrace();
                llProgress.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении СМС сообщения с кодом подтверждения регистрации");
            }
        }
    }

    class MyJavaScriptInterface {

        /**
         * Called by the script injected in onPageFinished with the whole document HTML. The
         * WebView calls bridge methods on its own background thread, so the success work is posted
         * to the UI thread.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            // обработка полученного html
            htmlForSearch = html;
            Log.w("htmlForSearch", htmlForSearch);
            // поиск сообщения об успешной оплате в html страницы
            if (htmlForSearch.contains("Оплата заказа выполнена успешно")) {
                // The isEnd check sits inside the posted runnable so the flag is read and set only
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The success page can finish loading more than once; the SMS and the
                        // reward go once.
                        if (isEnd) return;
                        isEnd = true;
                        sendRequest();
                    }
                });

            }
        }
    }

    /**
     * Keeps every navigation inside this WebView and, after each page finishes, pulls the page
     * HTML back through the bridge.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Shown as soon as the client is constructed, shown again on each page start and dismissed
         * on each finish.
         */
        public ProgressDialog pd = ProgressDialog.show(ActivitySberPayment.this, "", "Загрузка...", true);

        /**
         * Load errors are only reported as a toast with the WebView's description.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(ActivitySberPayment.this, description, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pd.show();
        }

        public void onPageFinished(WebView view, final String url) {
            Log.w("URL", url);
            try {
                pd.dismiss();

                // Wraps the html element's innerHTML in html tags and passes the result to
                // processHTML, so the success search sees the page as rendered, including
                // script-built content.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links and redirects from leaving for
            // an external browser.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Asks before leaving. Yes returns RESULT_OK if the success page was seen and RESULT_CANCELED
     * otherwise, then finishes; No only closes the dialog.
     */
    public void showMaessageBtn() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_dialog_btns, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText("Завершение оплаты");
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Вы хотите завершить оплату и вернуться назад к заказу?");
        LinearLayout btnNo = dialogView.findViewById(R.id.btnNo);
        LinearLayout btnYes = dialogView.findViewById(R.id.btnYes);
        dialogBuilder.setView(dialogView);
        final AlertDialog finalAlert = dialogBuilder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnd) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                ActivitySberPayment.this.finish();
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * countButton picks the icon: 0 is positive, 1 is negative and 2 is warning; any other value
     * leaves the icons as the layout defines them. The single OK button only closes the dialog.
     */
    private void showMessage(int countButton, String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = dialogView.findViewById(R.id.ivPositive);
        ImageView ivNegative = dialogView.findViewById(R.id.ivNegative);
        ImageView ivWarning = dialogView.findViewById(R.id.ivWarning);
        switch (countButton) {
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
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk = dialogView.findViewById(R.id.btnOk);
        dialogBuilder.setView(dialogView);
        final AlertDialog finalAlert = dialogBuilder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        finalAlert.show();
    }

    /**
     * Returns the result of Function.isOnline; when offline it also shows the warning dialog, so
     * callers just stop.
     */
    private boolean CheckInternet() {
        if (function.isOnline(this)) {
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
        }
        return false;
    }

    /**
     * Back sends the whole task to the background instead of finishing, so no result is set and
     * the payment page keeps its state; leaving with a result goes through llBtnCancelPayment.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

}
