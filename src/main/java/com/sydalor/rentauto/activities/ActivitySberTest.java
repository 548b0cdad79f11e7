/*
 * Sends test requests to a card payment gateway and logs the raw replies. onCreate calls only
 * getDataGooglePay; getData builds a similar request for the register endpoint. Both methods make
 * the blocking OkHttp call on a new thread, because Android forbids network calls on the main
 * thread, then log the body on the UI thread.
 */
package com.sydalor.rentauto.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ActivitySberTest extends AppCompatActivity {

    private Function function = new Function();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sber_test);
        getDataGooglePay();
    }

    /**
     * Sends the fields below URL-encoded as a POST form to the register endpoint and logs the
     * reply under the tag CMExspert response 1.
     */
    public void getData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final OkHttpClient client = new OkHttpClient();

                FormBody formBody = new FormBody.Builder()
                        .add("userName", "YOUR_API_USERNAME")
                        .add("password", "YOUR_API_PASSWORD")
                        .add("orderNumber", "аренда_тест_1")
                        .add("amount", "105700")
                        .add("returnUrl", "https://company.example/")
                        .add("pageView", "MOBILE")
                        .build();
                Request request = new Request.Builder()
                        .url("https://3dsec.sberbank.ru/payment/rest/register.do")
                        .post(formBody)
                        .build();

                // If execute throws, response stays null; the body() call in the UI runnable then
                // throws inside its own try and is only printed.
                Response response = null;
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Response finalResponse = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // string() reads the whole body at once, and an OkHttp body can be
                            // read only once.
                            Log.w("CMExspert response 1", finalResponse.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Follows the same flow as getData but posts to the payment endpoint, with a merchant field in
     * place of userName.
     */
    public void getDataGooglePay() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final OkHttpClient client = new OkHttpClient();

                FormBody formBody = new FormBody.Builder()
                        .add("merchant", "YOUR_MERCHANT_LOGIN")
                        .add("orderNumber", "google_pay_test_0")
                        .add("password", "YOUR_API_PASSWORD")
                        .add("orderNumber", "аренда_тест_1")
                        .add("amount", "105700")
                        .add("returnUrl", "https://company.example/")
                        .add("pageView", "MOBILE")
                        .build();
                Request request = new Request.Builder()
                        .url("https://3dsec.sberbank.ru/payment/rest/payment.do")
                        .post(formBody)
                        .build();

                Response response = null;
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Response finalResponse = response;
                // Logs under the same tag as getData, so the log alone does not show which of the
                // two requests replied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.w("CMExspert response 1", finalResponse.body().string());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
