/*
 * Shows the start screen of the authorization flow, where six tappable rows open outside pages,
 * the dialer, or the start action. The start row runs start(), which requires both storage
 * permissions and then opens the first unfinished step, judged from flags read through
 * Function.getStringResource. Steps are opened with startActivityForResult. onActivityResult
 * either re-runs start() or chains to the next step, ending at ActivityMainMenu. When permissions
 * are missing, a warning dialog comes first; its OK button fires the system request, and
 * onRequestPermissionsResult re-enters start() when both are granted.
 */
package com.sydalor.rentauto.authorization;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalor.rentauto.BuildConfig;
import com.sydalor.rentauto.R;
import com.sydalor.rentauto.activities.ActivityMainMenu;
import com.sydalor.rentauto.api.Function;

public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Views injected by ButterKnife.bind in onCreate through the generated binding class; they
     * stay null until that call returns and are set back to null by its unbind.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    @BindView(R.id.llFirm) LinearLayout llFirm;
    @BindView(R.id.llVersion) LinearLayout llVersion;
    @BindView(R.id.llPolitica) LinearLayout llPolitica;
    @BindView(R.id.llOffer) LinearLayout llOffer;
    @BindView(R.id.llCallNext) LinearLayout llCallNext;
    @BindView(R.id.llBtnStart) LinearLayout llBtnStart;

    /**
     * Request code for the storage permission request; onRequestPermissionsResult compares against
     * it to recognise its own answer, so it only needs to differ from other permission codes used
     * here.
     */
    private final int REQUEST_CODE_PERMISSION = 5634;
    /**
     * Request codes for the three step screens; onActivityResult switches on them to know which
     * step finished, so the three values must stay distinct from each other.
     */
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE=639;
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE=704;
    private final int KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD=375;

    /**
     * Used here only for getStringResource, whose returned strings act as flags compared
     * case-insensitively to "true" and as values written to the log.
     */
    private Function function=new Function();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getSupportActionBar() returns null when the theme has no action bar, so this line relies
        // on the activity theme providing one.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_authorization_0_start);

        // Must come after setContentView, since the binding searches the window's decor view;
        // called earlier, the lookups fail and the listener lines below would have no views.
        ButterKnife.bind(this); // Reference View Binding

        // Every row registered here reaches onClick below, which tells them apart by view id;
        // llProgress and llData get no listener.
        llFirm.setOnClickListener(this);
        llVersion.setOnClickListener(this);
        llPolitica.setOnClickListener(this);
        llOffer.setOnClickListener(this);
        llCallNext.setOnClickListener(this);
        llBtnStart.setOnClickListener(this);

    } // onCreate(Bundle savedInstanceState)

    @Override
    public void onClick(View v)
    {
        // Resource ids work as case labels only while they are compile-time constants, as R fields
        // are in an application module.
        switch (v.getId())
        {
            case R.id.llFirm:
                // Hands the site address to whichever app handles ACTION_VIEW for that URI,
                // usually a browser.
                Intent intentWebsiteLink=new Intent(Intent.ACTION_VIEW);
                intentWebsiteLink.setData(Uri.parse("http://company.example"));
                startActivity(intentWebsiteLink);
                break;

            case R.id.llVersion:
                // Opens the store listing for this app, identified by the package id in the query
                // string.
                Intent intentVersion=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sydalor.rentauto"));
                startActivity(intentVersion);
                break;

            case R.id.llPolitica:
                Intent intentPolitica=new Intent(Intent.ACTION_VIEW);
                intentPolitica.setData(Uri.parse("http://company.example/pd-policy"));
                startActivity(intentPolitica);
                break;

            case R.id.llOffer:
                Intent intentOffer=new Intent(Intent.ACTION_VIEW);
                intentOffer.setData(Uri.parse("http://rent.company.example/oferta/"));
                startActivity(intentOffer);
                break;

            case R.id.llCallNext:
                // ACTION_DIAL only pre-fills the dialer and needs no CALL_PHONE permission;
                // resolveActivity returns null when no app can dial, and then the tap does
                // nothing.
                Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:*5550"));
                if(intentDial.resolveActivity(getPackageManager()) != null)
                {
                    startActivity(intentDial);
                } // if(intentDial.resolveActivity(getPackageManager()) != null)
                break;

            case R.id.llBtnStart:
                // All routing into the flow goes through start(), which is also re-entered after
                // the phone step and after permissions are granted.
                start();
                break;

        } // switch (v.getId())

    } // public void onClick(View v)

    /**
     * Routes by checking three stored flags in a fixed order: has_id, then has_profile, then
     * has_bonus_card. The first flag not equal to "true" picks the step. For example, has_id
     * "true" with has_profile "false" opens personal data under the person-type code. All three
     * true opens the main menu with plain startActivity, so no result returns here.
     */
    private void start()
    {
        // Read and write are checked separately, and both must be granted; a grant of only one
        // still leads to the permission dialog.
        int permissionCheckRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheckRead==PackageManager.PERMISSION_GRANTED &&
           permissionCheckWrite==PackageManager.PERMISSION_GRANTED)
        {
            // equalsIgnoreCase accepts any casing such as "TRUE" or "True"; every other text
            // counts as the phone step not being done.
            if(this.function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
            {
                // Reached only once an id exists; a missing profile sends the user to personal
                // data, which in turn always chains to the card step.
                if(this.function.getStringResource(this, "rent_auto_has_profile").equalsIgnoreCase("true"))
                {
                    // With id and profile present, this flag alone decides between the card step
                    // and the main menu.
                    if(this.function.getStringResource(this, "rent_auto_has_bonus_card").equalsIgnoreCase("true"))
                    {
                        // Переходим на домашнюю страницу
                        startActivity(new Intent(this, ActivityMainMenu.class));
                    }
                    else // if(this.function.getStringResource(this, "rent_auto_has_bonus_card").equalsIgnoreCase("true"))
                    {
                        // Переходим на ввод карты
                        startActivityForResult(new Intent(this, ActivityAuthorization4Card.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD);
                    } // ELSE // if(this.function.getStringResource(this, "rent_auto_has_bonus_card").equalsIgnoreCase("true"))
                } // if(this.function.getStringResource(this, "rent_auto_has_profile").equalsIgnoreCase("true"))
                else // ELSE // if(this.function.getStringResource(this, "rent_auto_has_profile").equalsIgnoreCase("true"))
                {
                    // Переходим на ввод личных данных
                    startActivityForResult(new Intent(this, ActivityAuthorization3PersonalData.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE);
                } // ELSE // if(this.function.getStringResource(this, "rent_auto_has_profile").equalsIgnoreCase("true"))
            } // if(this.function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
            else // ELSE // if(this.function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
            {
                // Переходим на авторизацию
                startActivityForResult(new Intent(this, ActivityAuthorization1Phone.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE);
            } // ELSE // if(this.function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
        } // if(permissionCheckRead==PackageManager.PERMISSION_GRANTED && permissionCheckWrite==PackageManager.PERMISSION_GRANTED)
        else // ELSE // if(permissionCheckRead==PackageManager.PERMISSION_GRANTED && permissionCheckWrite==PackageManager.PERMISSION_GRANTED)
        {
            // Запрашиваем разрешения
            showMessagePermission(2, "Разрешения", "Для корректной работы приложения требуются некоторые разрешения, после нажатия кнопки \"Ок\" появятся соответсвующий запрос, если будет запрещено хотя бы одно, то работа с приложением будет недоступна");
        } // ELSE // if(permissionCheckRead==PackageManager.PERMISSION_GRANTED && permissionCheckWrite==PackageManager.PERMISSION_GRANTED)
    } // private void start()

    /**
     * Each finished step returns here with its request code. Only RESULT_OK moves the flow on, so
     * a cancelled or backed-out step leaves the user on this screen to tap start again. The phone
     * step re-runs start() so that all three flags are re-read. The later steps chain directly:
     * personal data to card, and card to main menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The super call lets AppCompat deliver results that were requested by fragments.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // 1) Авторизация
            case KEY_ACTIVITY_RESULT_AUTHORIZATION_1_PHONE:
                if(resultCode==RESULT_OK)
                {
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных после условия 0, регистрация и блокировка");

                    // Flag values are logged in every build; only the phone number is kept behind
                    // BuildConfig.DEBUG.
                    Log.w("HAS_ID", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_has_id"));
                    Log.w("KEY_REGISTERED", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_registered"));
                    Log.w("KEY_BLOCKED", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_blocked"));
                    // Personal data goes to the log in debug builds only.
                    if (BuildConfig.DEBUG) Log.w("KEY_PHONE", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_phone"));

                    // After a successful phone step, has_id still not being "true" is reported as
                    // a blocked account. A negative-icon dialog is shown and the flow stops there;
                    // otherwise start() picks the profile or card step.
                    if(function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_has_id").equalsIgnoreCase("true"))
                    {
                        start();
                    } // IF // if(function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
                    else // ELSE // if(function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
                    {
                        showMessage(1, "Ошибка при регистрации", "Ваш аккаунт был заблокирован, для его восстановления свяжитесь с оператором по номеру указанном ниже");
                    } // ELSE // if(function.getStringResource(this, "rent_auto_has_id").equalsIgnoreCase("true"))
                } // IF // if(resultCode==RESULT_OK)
                break;

            // 3) Личные данные
            case KEY_ACTIVITY_RESULT_AUTHORIZATION_3_PERSON_TYPE:
                if (resultCode == RESULT_OK)
                {
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных при условии 2, персональные данные");
                    Log.w("HAS_PROFILE", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_has_profile"));
                    // Name, email, birthday and gender are written to the log only in debug
                    // builds.
                    if (BuildConfig.DEBUG)
                    {
                        Log.w("KEY_LASTNAME", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_lastname"));
                        Log.w("KEY_NAME", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_name"));
                        Log.w("KEY_PATRONYMIC", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_patronymic"));
                        Log.w("KEY_EMAIL", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_email"));
                        Log.w("KEY_BIRTHDAY", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_birthday"));
                        Log.w("KEY_GENDER", this.function.getStringResource(ActivityAuthorization0Start.this, "rent_auto_key_gender"));
                    } // if (BuildConfig.DEBUG)

                    // has_profile is logged but not re-checked; any OK result from personal data
                    // leads straight to the card step.
                    startActivityForResult(new Intent(this, ActivityAuthorization4Card.class), KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD);
                } // IF // if(resultCode==RESULT_OK)
                break;

            // 4) Бонусная карта
            case KEY_ACTIVITY_RESULT_AUTHORIZATION_4_CARD:
                if(resultCode==RESULT_OK)
                {
                    Log.w("ActivityAuthorization0Start - onActivityResult()", "*** Проверка данных при условии 3, используемая карта премий");

                    Log.w("HAS_BONUS_CARD", this.function.getStringResource(this, "rent_auto_has_bonus_card"));
                    Log.w("KEY_USE_BONUS_CARD", this.function.getStringResource(this, "rent_auto_key_use_bonus_card"));

                    // Any OK result from the card step opens the main menu, whatever values the
                    // two logged flags hold.
                    startActivity(new Intent(this, ActivityMainMenu.class));
                } // IF // if(resultCode==RESULT_OK)
                break;

        } // switch (requestCode)

    } // protected void onActivityResult(int requestCode, int resultCode, Intent data)

    /**
     * Answers the request made from the permission dialog's OK button. grantResults follows the
     * order of the requested array, read then write, so index 0 is read and index 1 is write. Both
     * must be granted for start() to route again. An empty array, which the system delivers when
     * the request is interrupted, goes to the error dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode==REQUEST_CODE_PERMISSION)
        {
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
            {
                // Разрешено
                start();
            } // if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
            else // ELSE // if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
            {
                // Запрещено
                showMessage(1, "Ошибка разрешений", "Для работы приложения предоставлены не все разрешения");
            } // ELSE // if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
        } // if(requestCode==REQUEST_CODE_PERMISSION)
    } // public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)

    /**
     * Builds a dialog from the shared alert_dialog_btn layout. type picks one icon: 0 positive, 1
     * negative, 2 warning; any other value leaves the layout's default visibilities. The OK row
     * only cancels the dialog, so an error shown here does not change the flow and the user stays
     * on this screen.
     */
    private void showMessage(int type, String title, String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAuthorization0Start.this);
        // Inflated with a null parent because setView below attaches it to the dialog rather than
        // to this activity's layout.
        View alertDialog = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = alertDialog.findViewById(R.id.ivPositive);
        ImageView ivNegative = alertDialog.findViewById(R.id.ivNegative);
        ImageView ivWarning = alertDialog.findViewById(R.id.ivWarning);
        switch (type)
        {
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

        } // switch (type)
        TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk= alertDialog.findViewById(R.id.btnOk);
        alert.setView(alertDialog);
        // The dialog is created before the listener is set so the click handler can cancel this
        // exact instance; it is final so the anonymous class can capture it.
        final AlertDialog alertD = alert.create();
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertD.cancel();
            } // public void onClick(View v)
        });
        alertD.show();

    } // private void showMessage(int type, String title, String message)

    /**
     * Same dialog as showMessage, except that its OK row also fires the system request for read
     * and write storage under REQUEST_CODE_PERMISSION before cancelling. The answer arrives later
     * in onRequestPermissionsResult. Dismissing the dialog any other way, such as with back, sends
     * no request and leaves start() waiting for another tap.
     */
    private void showMessagePermission(int type, String title, String message)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityAuthorization0Start.this);
        View alertDialog = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = alertDialog.findViewById(R.id.ivPositive);
        ImageView ivNegative = alertDialog.findViewById(R.id.ivNegative);
        ImageView ivWarning = alertDialog.findViewById(R.id.ivWarning);
        switch (type)
        {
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

        } // switch (type)
        TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        LinearLayout btnOk= alertDialog.findViewById(R.id.btnOk);
        alert.setView(alertDialog);
        final AlertDialog alertD = alert.create();
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The order of this array fixes which grantResults index belongs to read and which
                // to write in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(ActivityAuthorization0Start.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                alertD.cancel();
            } // public void onClick(View v)
        });
        alertD.show();

    } // private void showMessagePermission(int type, String title, String message)

} // public class ActivityAuthorization0Start extends AppCompatActivity implements View.OnClickListener
