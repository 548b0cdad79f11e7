/*
 * Shows the details of one car passed in from the previous screen and lets the user pick rental
 * start and end dates and times, choose extra options and optionally enter a coupon, then hands
 * everything to ActivityRequest. onCreate binds the views, reads the car and coupon list from the
 * intent and builds the static UI in setUiData. It then calls getStartRentData, which asks the
 * server on a background thread for the car's schedule over the next 100 days; parseStartRentData
 * runs back on the UI thread and fills both the load* defaults and the working day0…second1
 * fields. A date row click opens a date picker, onDateSet stores the day and opens a time picker,
 * and onTimeSet completes and shows the value; chooseDateType tells both callbacks which end is
 * being edited. The next button checks the coupon, collects the checked extras with getRequestData
 * and starts ActivityRequest for a result, and an OK result closes this screen as well.
 */
package com.sydalor.rentauto.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;
import com.sydalor.rentauto.items.ItemAuto;
import com.sydalor.rentauto.items.ItemCarRenDateAvaliable;
import com.sydalor.rentauto.items.ItemExtra;
import com.sydalor.rentauto.items.ItemExtraItem;
import com.sydalor.rentauto.items.ItemVoucher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the listener for view clicks and for both picker callbacks, so all user
 * input on this screen passes through onClick, onDateSet and onTimeSet.
 */
public class ActivityChooseAutoRent extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Shown while the schedule request runs; onBackPressed refuses to leave while this row is
     * visible.
     */
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    /**
     * Holds the real content and is hidden while llProgress is shown, so the two are always
     * toggled together.
     */
    @BindView(R.id.llData)
    LinearLayout llData;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int START_ACTIVITY_FOR_RESUTL_ACTIVITY_REQUEST = 9347;


    //Класс с самыми нужными и повторяющимися функциями
    private Function function = new Function();
    //Данные об авто, для которого нужно отобразить список аренд
    private ItemAuto itemAuto = null;
    //Массив активных купонов
    private ArrayList<ItemVoucher> itemsVoucher = new ArrayList<>();
    //Выбранный купон
    private ItemVoucher chooseItemVoucher = null;
    //Какую дату выбираем: 0 - начало аренды, 1 - завершение аренды
    private int chooseDateType = 0;
    //Tекущие значения даты и времени или же даты и времени, которые были внесены или
    //полученны из API, для подставки в масив компонентов
    private Calendar now = Calendar.getInstance();
    //Массив свободных дат заднного авто
    private ArrayList<ItemCarRenDateAvaliable> itemCarRenDateAvaliables = new ArrayList<>();

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.ivSlider)
    SliderLayout ivSlider;


    @BindView(R.id.tvVolume)
    TextView tvVolume;
    @BindView(R.id.tvEngine)
    TextView tvEngine;
    @BindView(R.id.tvGear)
    TextView tvGear;
    @BindView(R.id.tvRun)
    TextView tvRun;
    @BindView(R.id.tvSeatCount)
    TextView tvSeatCount;
    @BindView(R.id.tvForceCount)
    TextView tvForceCount;
    @BindView(R.id.tvDoorCount)
    TextView tvDoorCount;
    @BindView(R.id.tvVolumeCount)
    TextView tvVolumeCount;
    @BindView(R.id.tvTarif0)
    TextView tvTarif0;
    @BindView(R.id.tvTarif1)
    TextView tvTarif1;
    @BindView(R.id.tvTarif2)
    TextView tvTarif2;
    @BindView(R.id.tvDeposit)
    TextView tvDeposit;
    @BindView(R.id.llParameters0)
    LinearLayout llParameters0;
    @BindView(R.id.llParameters1)
    LinearLayout llParameters1;
    @BindView(R.id.llParameters2)
    LinearLayout llParameters2;
    @BindView(R.id.llParameters3)
    LinearLayout llParameters3;

    @BindView(R.id.allExtras)
    LinearLayout allExtras;

    @BindView(R.id.tvDateStart)
    TextView tvDateStart;
    @BindView(R.id.llGetDateStart)
    LinearLayout llGetDateStart;
    @BindView(R.id.tvDateEnd)
    TextView tvDateEnd;
    @BindView(R.id.llGetDateEnd)
    LinearLayout llGetDateEnd;
    @BindView(R.id.etCupon)
    EditText etCupon;
    @BindView(R.id.llBtnNext)
    LinearLayout llBtnNext;

    //Первая свободная дата, полученная с сервера, с временем начала и завершения аренды по умолчанию
    private String loadDay0 = "", loadMonth0 = "", loadYear0 = "", loadHour0 = "", loadMinute0 = "", loadSecond0 = "", loadDay1 = "", loadMonth1 = "", loadYear1 = "", loadHour1 = "", loadMinute1 = "", loadSecond1 = "";
    //Рабочие данные для начала и завершения аренды
    private String day0 = "", month0 = "", year0 = "", hour0 = "", minute0 = "", second0 = "";
    /**
     * End-of-rental working fields; all of these are zero-padded strings that stay empty until
     * parseStartRentData or the pickers fill them, and onClick checks year0 for emptiness to know
     * whether a start has been set.
     */
    private String day1 = "", month1 = "", year1 = "", hour1 = "", minute1 = "", second1 = "";
    //Массив доп опций, выбранных пользователем
    private ArrayList<ItemExtraItem> requestiItemExtraItems = new ArrayList<>();



    /**
     * Sets up the screen; setContentView must come before ButterKnife.bind, and the bind must come
     * before the listeners and setUiData touch any bound field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_auto_rent);


        getSupportActionBar().setElevation(0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Fills every @BindView field from the layout that was just set; any use of those fields
        // before this line would see null.
        ButterKnife.bind(this);

        //Клики
        llGetDateStart.setOnClickListener(this);
        llGetDateEnd.setOnClickListener(this);
        llBtnNext.setOnClickListener(this);

        //Забираем с предыдущего экрана переданные данные выбранного авто и купонов
        if (getIntent() != null) {
            //Получаем данные выбранного авто
            Bundle extras = getIntent().getExtras();
            // The car and the coupon list arrive as Parcelables under the keys "itemAuto" and
            // "itemsVoucher"; setUiData and getStartRentData both read itemAuto, so they depend on
            // it being present here.
            itemAuto = extras.getParcelable("itemAuto");
            itemsVoucher = extras.getParcelableArrayList("itemsVoucher");

            //Формируем данные на экране
            setUiData();
        }

        //Забираем массив занятых дат выбранного авто
        getStartRentData();

    }



    /**
     * Fills the fixed part of the screen from itemAuto and builds one inflated block per extra
     * option group inside allExtras, in the same order as itemAuto.itemsExtras, which
     * getRequestData later relies on when it pairs blocks with groups by index.
     */
    private void setUiData() {
        tvTitle.setText(itemAuto.model);

        //Картинки
        ivSlider.setDuration(6);
        // Each image entry becomes one slider page; an empty list leaves the slider with no pages.
        for (int i = 0; i < itemAuto.images.size(); i++) {
            DefaultSliderView sliderView = new DefaultSliderView(ActivityChooseAutoRent.this);
            sliderView.image(itemAuto.images.get(i));
            ivSlider.addSlider(sliderView);
        }

        //Основные данные
        if (itemAuto.group.equals("Коммерческий") || itemAuto.group.equals("Грузовой")) {
            // For the two group names tested above, the first three parameter rows are hidden;
            // llParameters3 stays visible for every group.
            llParameters0.setVisibility(View.GONE);
            llParameters1.setVisibility(View.GONE);
            llParameters2.setVisibility(View.GONE);
        }
        tvVolume.setText(itemAuto.volume);
        tvEngine.setText(itemAuto.engine);
        tvGear.setText(itemAuto.gear);
        tvRun.setText(itemAuto.run);
        //Габариты
        tvSeatCount.setText(itemAuto.itemParameter.seatsNumber);
        tvForceCount.setText(itemAuto.itemParameter.capacity + " л");
        tvDoorCount.setText(itemAuto.itemParameter.doors);
        tvVolumeCount.setText(itemAuto.itemParameter.fuelEx + " л");

        // All three tariff rows start hidden, and the loop below reveals one row per tariff, up to
        // three; a fourth or later tariff has no row and is not shown. For example, two tariffs
        // reveal tvTarif0 and tvTarif1 while tvTarif2 stays hidden.
        tvTarif0.setVisibility(View.GONE);
        tvTarif1.setVisibility(View.GONE);
        tvTarif2.setVisibility(View.GONE);
        //Тарифная сетка
        for (int i = 0; i < itemAuto.itemsRentTariff.size(); i++) {
            switch (i) {
                case 0:
                    tvTarif0.setVisibility(View.VISIBLE);
                    // With from 1, till 3 and coast 2000 the row reads "от 1 до 3 дней - 2000 Р/"
                    // followed by the dim value; the other two cases build the same text for their
                    // row.
                    tvTarif0.setText("от " + itemAuto.itemsRentTariff.get(i).from + " до " + itemAuto.itemsRentTariff.get(i).till + " дней - " + itemAuto.itemsRentTariff.get(i).coast + " Р/" + itemAuto.itemsRentTariff.get(i).dim);
                    break;
                case 1:
                    tvTarif1.setVisibility(View.VISIBLE);
                    tvTarif1.setText("от " + itemAuto.itemsRentTariff.get(i).from + " до " + itemAuto.itemsRentTariff.get(i).till + " дней - " + itemAuto.itemsRentTariff.get(i).coast + " Р/" + itemAuto.itemsRentTariff.get(i).dim);
                    break;
                case 2:
                    tvTarif2.setVisibility(View.VISIBLE);
                    tvTarif2.setText("от " + itemAuto.itemsRentTariff.get(i).from + " до " + itemAuto.itemsRentTariff.get(i).till + " дней - " + itemAuto.itemsRentTariff.get(i).coast + " Р/" + itemAuto.itemsRentTariff.get(i).dim);
                    break;
            }
        }

        // The deposit is shown as a plain string followed by the rouble sign; no formatting is
        // applied to the number.
        tvDeposit.setText("Возвратный депозит - " + itemAuto.deposite + " Р");


        //Доп опции
        for (int i = 0; i < itemAuto.itemsExtras.size(); i++) {
            ItemExtra itemExtra = itemAuto.itemsExtras.get(i);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout oneExtra;
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied; the LayoutParams built below are passed to addView instead for every block
            // after the first.
            oneExtra = (LinearLayout) inflater.inflate(R.layout.one_extra, null);

            TextView tvTitle = oneExtra.findViewById(R.id.tvTitle);
            tvTitle.setText(itemExtra.name + ":");

            //Если имеется пометка, что группа радио то задаем значение переменной
            boolean isRadioButtonGroup = false;
            // A group counts as radio buttons as soon as any one item has defaultValue "true";
            // otherwise every item becomes an independent checkbox. getRequestData repeats exactly
            // this test to know which view type to cast to, so the two must stay in step.
            for (int j = 0; j < itemExtra.itemsExtrasItem.size(); j++) {
                if (itemExtra.itemsExtrasItem.get(j).defaultValue.equals("true")) {
                    isRadioButtonGroup = true;
                    break;
                }

            }

            final LinearLayout llRbns = oneExtra.findViewById(R.id.llRbns);
            for (int j = 0; j < itemExtra.itemsExtrasItem.size(); j++) {
                final ItemExtraItem itemExtraItem = itemExtra.itemsExtrasItem.get(j);
                if (isRadioButtonGroup) {
                    // The radio buttons go into a plain LinearLayout, not a RadioGroup, so mutual
                    // exclusion has to be done by hand in the click listener below.
                    final RadioButton rbOneRadio = (RadioButton) inflater.inflate(R.layout.one_radio_button, null);

                    rbOneRadio.setText(itemExtraItem.extraValue);
                    rbOneRadio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RadioButton rb = (RadioButton) v;
                            // Unchecks every sibling whose label differs, ignoring case, from the
                            // clicked one; matching is by text, so two items with the same label
                            // would both stay checked.
                            for (int i = 0; i < llRbns.getChildCount(); i++) {
                                RadioButton childRb = (RadioButton) llRbns.getChildAt(i);
                                if (!childRb.getText().toString().equalsIgnoreCase(rb.getText().toString())) {
                                    childRb.setChecked(false);
                                }
                            }
                        }
                    });

                    // Preselects the default items; if several items are marked "true" they all
                    // start checked until the user clicks one of them.
                    if (itemExtraItem.defaultValue.equals("true")) {
                        rbOneRadio.setChecked(true);
                    }
                    llRbns.addView(rbOneRadio);

                } else {
                    final CheckBox cbOneCheck = (CheckBox) inflater.inflate(R.layout.one_checkbox, null);
                    cbOneCheck.setText(itemExtraItem.extraValue);
                    llRbns.addView(cbOneCheck);
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin is read from resources in pixels and cast to int, dropping any
            // fraction.
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin20);

            // The first block is added without a top margin and every later block gets margin20
            // above it, spacing the groups apart.
            if (i < 1) {
                allExtras.addView(oneExtra);
            } else {
                allExtras.addView(oneExtra, layoutParams);
            }

        }


    }


    /**
     * Rebuilds the list of chosen extras from the current check state. Child i of allExtras is
     * paired with itemAuto.itemsExtras.get(i), so allExtras must hold only the blocks from
     * setUiData, in that order; each checked view is mapped back to the first item of its group
     * whose extraValue equals the view's label exactly.
     */
    private void getRequestData() {
        // A fresh list on every call, so pressing next more than once does not pile up selections
        // from earlier presses.
        requestiItemExtraItems = new ArrayList<>();

        for (int i = 0; i < allExtras.getChildCount(); i++) {
            LinearLayout llLayout = (LinearLayout) allExtras.getChildAt(i);
            LinearLayout llRbns = llLayout.findViewById(R.id.llRbns);
            ItemExtra itemExtra = itemAuto.itemsExtras.get(i);
            //Если имеется пометка, что группа радио то задаем значение переменной
            boolean isRadioButtonGroup = false;
            // Same radio test as in setUiData, so the casts below match the view types that were
            // inflated for this group.
            for (int j = 0; j < itemExtra.itemsExtrasItem.size(); j++) {
                if (itemExtra.itemsExtrasItem.get(j).defaultValue.equals("true")) {
                    isRadioButtonGroup = true;
                    break;
                }

            }

            for (int j = 0; j < llRbns.getChildCount(); j++) {
                if (isRadioButtonGroup) {
                    // In a radio group normally one button is checked, but every checked one is
                    // added, so preselected defaults that were never clicked can add several
                    // items.
                    RadioButton rb = (RadioButton) llRbns.getChildAt(j);
                    if (rb.isChecked()) {
                        for (int k = 0; k < itemExtra.itemsExtrasItem.size(); k++) {
                            ItemExtraItem itemExtraItem = itemExtra.itemsExtrasItem.get(k);
                            if (rb.getText().toString().equals(itemExtraItem.extraValue)) {
                                requestiItemExtraItems.add(itemExtraItem);
                                break;
                            }
                        }
                    }
                } else {
                    // In a checkbox group every checked box adds its item, from none to all of
                    // them.
                    CheckBox cb = (CheckBox) llRbns.getChildAt(j);
                    if (cb.isChecked()) {
                        for (int k = 0; k < itemExtra.itemsExtrasItem.size(); k++) {
                            ItemExtraItem itemExtraItem = itemExtra.itemsExtrasItem.get(k);
                            if (cb.getText().toString().equals(itemExtraItem.extraValue)) {
                                requestiItemExtraItems.add(itemExtraItem);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Logs the uid and label of each picked item under tags "item 0", "item 1" and so on, one
        // pair per item.
        for (int i = 0; i < requestiItemExtraItems.size(); i++) {
            Log.w("item " + i, requestiItemExtraItems.get(i).uid);
            Log.w("item " + i, requestiItemExtraItems.get(i).extraValue);
        }
    }


    /**
     * Builds the query window from today to today plus 100 days in yyyy-MM-dd form with
     * zero-padded month and day, then fetches the car's schedule for that window in the
     * background. Day 5 of month 3 becomes "05" and "03".
     */
    private void getStartRentData() {
        //Вычисляем первоначальные значения даты и времени для подставки их в окна выбора даты и времени

        Calendar c = Calendar.getInstance();
        int currentDay = c.get(Calendar.DATE);
        final String finalCurrentDay0 = currentDay < 10 ? "0" + currentDay : "" + currentDay;
        // Calendar.MONTH counts from zero, so one is added to get the calendar month number.
        int currentMonth = c.get(Calendar.MONTH) + 1;
        final String finalCurrentMonth0 = currentMonth < 10 ? "0" + currentMonth : "" + currentMonth;
        final String finalCurrentYear0 = c.get(Calendar.YEAR) + "";
        // Calendar.add rolls over months and years, so the end of the window can fall in the next
        // year.
        c.add(Calendar.DATE, 100);

        currentDay = c.get(Calendar.DATE);
        final String finalCurrentDay1 = currentDay < 10 ? "0" + currentDay : "" + currentDay;
        currentMonth = c.get(Calendar.MONTH) + 1;
        final String finalCurrentMonth1 = currentMonth < 10 ? "0" + currentMonth : "" + currentMonth;
        final String finalCurrentYear1 = c.get(Calendar.YEAR) + "";

        // Without a connection CheckInternet shows a warning and no request is made; the working
        // date fields then stay empty and the next button reports missing dates.
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The network call blocks, so it runs on a new thread; its answer is posted back with
            // runOnUiThread because parseStartRentData changes views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Param> params = new ArrayList<Param>();
                    // The first parameter names the server operation with an empty value, and the
                    // car's uid is sent under the array-style key below.
                    params.add(new Param("GetScheduleRentCarsUse", ""));
                    params.add(new Param("DateStart", finalCurrentYear0 + "-" + finalCurrentMonth0 + "-" + finalCurrentDay0));
                    params.add(new Param("DateEnd", finalCurrentYear1 + "-" + finalCurrentMonth1 + "-" + finalCurrentDay1));
                    params.add(new Param("UIDCarList[UIDCar][0]", itemAuto.uid));
                    // postRequest returns the response body or, as parseStartRentData checks, a
                    // fixed error string.
                    final String answerRequest = function.postRequest("https://rent.example/api.php", params);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseStartRentData("Узнавание дат с которых можно начать аренду автомобиля", answerRequest);
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Expects an object ScheduleRentCarUse.enc_value.ScheduleUseData holding an array of entries
     * with Data and Available. Only the first unbroken run of "available" days is kept: days
     * before the first free one are skipped and the first non-free day after it ends the scan. For
     * statuses busy, available, available, busy, available the list holds the two middle days.
     */
    private void parseStartRentData(String funName, String response) {
        Log.w("Парсинг", funName);
        Log.w("Результат", response);

        // An exact match with the error marker from Function; the data view is shown again with an
        // error dialog and no dates are set.
        if (response.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }

        try {
            JSONArray jsonArrayScheduleUseData = new JSONObject(response).getJSONObject("ScheduleRentCarUse").getJSONObject("enc_value").getJSONArray("ScheduleUseData");
            boolean isFound = false, booResetData = true;

            // Replaced on every parse so results from an earlier answer never mix in.
            itemCarRenDateAvaliables = new ArrayList<>();
            for (int i = 0; i < jsonArrayScheduleUseData.length(); i++) {
                String date = jsonArrayScheduleUseData.getJSONObject(i).getString("Data");
                String status = jsonArrayScheduleUseData.getJSONObject(i).getString("Available");


                if (!isFound) {
                    if (status.equals("available")) {
                        booResetData = false;
                        isFound = true;
                        itemCarRenDateAvaliables.add(new ItemCarRenDateAvaliable(date, status));
                    }
                } else {
                    if (isFound) {
                        if (status.equals("available")) {
                            itemCarRenDateAvaliables.add(new ItemCarRenDateAvaliable(date, status));
                        } else {
                            break;
                        }

                    }
                }
            }
            // booResetData stays true only when no day was free, which is also when the list is
            // empty; the non-cancelable exit dialog then leads the user off the screen.
            if (booResetData) {
                showMessageExit(2, "Автомобиль занят", "В ближайшие 100 дней для данного автомобиля нет доступных дат для его аренды");
            }


            if (itemCarRenDateAvaliables.size() > 0) {
                // Only the first free day is used; Data is split on "-" and read as year, month,
                // day, and a value that does not split into three parts throws and lands in the
                // catch below.
                String allDataOneDat = itemCarRenDateAvaliables.get(0).date;
                String[] parce = allDataOneDat.split("-");
                //Заполняем глобальные переменные началом и завершением аренды
                loadDay0 = parce[2];
                loadMonth0 = parce[1];
                loadYear0 = parce[0];
                // The default rental runs on that same day from 09:00:00 to 19:00:00; onClick
                // later uses these load* values as the picker minimum.
                loadHour0 = "09";
                loadMinute0 = "00";
                loadSecond0 = "00";
                loadDay1 = parce[2];
                loadMonth1 = parce[1];
                loadYear1 = parce[0];
                loadHour1 = "19";
                loadMinute1 = "00";
                loadSecond1 = "00";
                //Подставляем в компоненты значения заданные глобально для стартой и конечной даты
                day0 = loadDay0;
                month0 = loadMonth0;
                year0 = loadYear0;
                hour0 = "09";
                minute0 = "00";
                second0 = "00";
                tvDateStart.setText(day0 + "." + month0 + "." + year0 + ", " + hour0 + ":" + minute0 + ":" + second0);

                day1 = loadDay1;
                month1 = loadMonth1;
                year1 = loadYear1;
                hour1 = loadHour1;
                minute1 = loadMinute1;
                second1 = loadSecond1;
                tvDateEnd.setText(day1 + "." + month1 + "." + year1 + ", " + hour1 + ":" + minute1 + ":" + second1);
            }

            // Reached also after the exit dialog was shown, so by the time that dialog's button is
            // pressed the progress row is already hidden and onBackPressed can finish.
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при получении дат, с которых можно начать аренду");
        }
    }


    /**
     * Handles the two date rows and the next button; the date rows only open a picker, and all
     * values are written later by onDateSet and onTimeSet.
     */
    @Override
    public void onClick(View v) {
        // Every click first resets now to the first free date at the default start time from the
        // server. Calendar months are zero-based, hence the minus one. These values are only
        // filled once parseStartRentData has found a free date; until then now stays the current
        // time.
        now = Calendar.getInstance();
        if (loadYear0.length() > 0) now.set(Integer.valueOf(loadYear0), Integer.valueOf(loadMonth0) - 1, Integer.valueOf(loadDay0), Integer.valueOf(loadHour0), Integer.valueOf(loadMinute0), Integer.valueOf(loadSecond0));

        switch (v.getId()) {
            case R.id.llGetDateStart:
                chooseDateType = 0;
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ActivityChooseAutoRent.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
                // The minimum date is the value set into now above, so days before the first free
                // day cannot be picked; days after the free run stay selectable.
                datePickerDialog.setMinDate(now);

                // Picking a new start clears the end text, so the next button rejects the input
                // until an end is chosen again, although day1 and the other end fields keep their
                // old values.
                tvDateEnd.setText("");
                break;
            case R.id.llGetDateEnd:
                chooseDateType = 1;
                // For the end picker, the earliest selectable day is the currently chosen start
                // date, not the first free date, once a start is set.
                if (year0.length() > 0) now.set(Integer.valueOf(year0), Integer.valueOf(month0) - 1, Integer.valueOf(day0), Integer.valueOf(hour0), Integer.valueOf(minute0), Integer.valueOf(second0));
                final DatePickerDialog datePickerDialog2 = DatePickerDialog.newInstance(ActivityChooseAutoRent.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                datePickerDialog2.show(getSupportFragmentManager(), "Datepickerdialog");
                // Here now holds the chosen start, so the end cannot be earlier than the start
                // day.
                datePickerDialog2.setMinDate(now);
                break;

            case R.id.llBtnNext:
                // When the phone value stored under that resource key equals the fixed value,
                // sending is blocked with a warning and nothing else happens.
                if (function.getStringResource(ActivityChooseAutoRent.this, "rent_auto_key_phone").equals("0123456789")) {
                    showMessage(2, "Тестовый аккаунт", "У вас тестовый аккаунт, поэтому отправление данных для вас недоступно");
                } else {
                    // Both shown values must be non-empty; they are filled only by
                    // parseStartRentData or onTimeSet, and picking a new start clears the end.
                    if (tvDateStart.getText().toString().length() > 0 && tvDateEnd.getText().toString().length() > 0) {

                        //Переменная которая расскажет была ли обноружена ошибка
                        boolean isOk = false;
                        //Проверяем, был ли введен код купона, если да то ищем его в списке доступных купонов
                        if (etCupon.getText().toString().length() > 0) {
                            // Looks for the typed code in the coupon list with a case-insensitive
                            // match against each voucher's dicount field; the first match becomes
                            // chooseItemVoucher.
                            boolean isHaveCupon = false;
                            for (int i = 0; i < itemsVoucher.size(); i++) {
                                if (itemsVoucher.get(i).dicount.equalsIgnoreCase(etCupon.getText().toString())) {
                                    isHaveCupon = true;
                                    chooseItemVoucher = itemsVoucher.get(i);
                                    break;

                                }
                            }
                            if (isHaveCupon) {

                                Date dateUse = null;
                                Date dateRentStart = null;
                                Date dateRentEnd = null;
                                // usesince and both rental days are parsed as yyyy-MM-dd; if any
                                // parse fails the matching date stays null, isOk stays false and
                                // no message is shown.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    dateUse = sdf.parse(chooseItemVoucher.usesince);
                                    dateRentStart = sdf.parse(year0 + "-" + month0 + "-" + day0);
                                    dateRentEnd = sdf.parse(year1 + "-" + month1 + "-" + day1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (dateUse != null && dateRentStart != null && dateRentEnd != null) {
                                    Log.w("dateRentStart before dateRentStart", dateRentStart.before(dateUse) + "");
                                    Log.w("dateRentStart compare dateRentStart", dateRentStart.compareTo(dateUse) + "");
                                    Log.w("dateRentStart after dateRentStart", dateRentStart.after(dateUse) + "");
                                    Log.w("dateRentEnd before dateRentStart", dateRentEnd.before(dateUse) + "");
                                    Log.w("dateRentEnd compare dateRentStart", dateRentEnd.compareTo(dateUse) + "");
                                    Log.w("dateRentEnd after dateRentStart", dateRentEnd.after(dateUse) + "");
                                    // Date.compareTo returns only -1, 0 or 1, so the effective
                                    // rule is that the coupon is accepted when the rental end
                                    // falls on or after usesince. With usesince on day 10, an end
                                    // on day 12 passes, while an end on day 8 shows a message and
                                    // clears the field.
                                    if (dateRentStart.compareTo(dateUse) == 1 || dateRentStart.compareTo(dateUse) == 0 || dateRentStart.compareTo(dateUse) == -1) {
                                        if (dateRentEnd.compareTo(dateUse) == 1 || dateRentEnd.compareTo(dateUse) == 0) {
                                            isOk = true;

                                        } else {
                                            showMessage(2, "Информация по купону", "Указанный вами купон не действует в выбранный вами промежуток дат аренды");
                                            etCupon.setText("");

                                        }
                                    }
                                }
                            } else {
                                // An unknown code shows an error and clears the field, so the next
                                // press goes through without a coupon unless a code is typed
                                // again.
                                showMessage(1, "Ошибка ввода купона", "Введен несуществующий купон, попробуйте ввести его еще раз или оставьте поле пустым");
                                etCupon.setText("");
                            }
                        } else {
                            // With no code typed, any voucher chosen on an earlier press is
                            // dropped and the request goes ahead.
                            chooseItemVoucher = null;
                            isOk = true;
                        }
                        if (isOk) {
                            //Получаем данные о выбранных доп фишках для авто
                            getRequestData();
                            //Переходим на экран заявки, передаем выбранное авто и даты аренды
                            Intent i = new Intent(ActivityChooseAutoRent.this, ActivityRequest.class);
                            // ActivityRequest receives the car, the chosen extras, the twelve date
                            // and time strings and the voucher, which is null when no coupon was
                            // entered.
                            i.putExtra("itemAuto", itemAuto);
                            i.putExtra("requestiItemExtraItems", requestiItemExtraItems);
                            i.putExtra("day0", day0);
                            i.putExtra("month0", month0);
                            i.putExtra("year0", year0);
                            i.putExtra("hour0", hour0);
                            i.putExtra("minute0", minute0);
                            i.putExtra("second0", second0);
                            i.putExtra("day1", day1);
                            i.putExtra("month1", month1);
                            i.putExtra("year1", year1);
                            i.putExtra("hour1", hour1);
                            i.putExtra("minute1", minute1);
                            i.putExtra("second1", second1);
                            i.putExtra("chooseItemVoucher", chooseItemVoucher);
                            // Started for a result so that a successful request also closes this
                            // screen, in onActivityResult.
                            startActivityForResult(i, START_ACTIVITY_FOR_RESUTL_ACTIVITY_REQUEST);
                        }
                    } else {
                        showMessage(1, "Ошибка ввода данных", "Нужно указать дату начала и окончания аренды");
                    }
                }

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as coming back from the request screen, leaves this screen open
        // so the choice can be changed.
        if (requestCode == START_ACTIVITY_FOR_RESUTL_ACTIVITY_REQUEST && resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * Zero-pads the picked day and month, stores them in the start or end fields according to
     * chooseDateType and then opens the matching time picker. Day 7 of monthOfYear 0 gives "07"
     * and "01".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String dayTemp;
        String monthTemp;
        if (dayOfMonth < 10) {
            dayTemp = "0" + dayOfMonth;
        } else {
            dayTemp = "" + dayOfMonth;
        }
        if ((monthOfYear + 1) < 10) {
            monthTemp = "0" + (monthOfYear + 1);
        } else {
            monthTemp = "" + (monthOfYear + 1);
        }
        switch (chooseDateType) {
            case 0:
                day0 = dayTemp;
                month0 = monthTemp;
                year0 = "" + year;
                // The time picker starts at now's time, which onClick set to the 09:00 default
                // start, or to the current time when no free day was loaded.
                final TimePickerDialog timePickerDialog0 = TimePickerDialog.newInstance(ActivityChooseAutoRent.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                //Проверка не текущая ли эта дата
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    Date selectDate = dateFormat.parse(day0 + "." + month0 + "." + year0);
                    // This string is built without padding, for example day 5 and month 3 give
                    // "5.3." plus the year; SimpleDateFormat still parses such single-digit
                    // numbers.
                    Date nowDay = dateFormat.parse(now.get(Calendar.DATE) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR));

                    if (selectDate != null && nowDay != null) {
                        // When the picked day equals the day held in now, times earlier than now's
                        // hour and minute are blocked.
                        if (selectDate.compareTo(nowDay) == 0) {
                            timePickerDialog0.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The time picker cannot be dismissed with back or an outside tap, so a picked
                // date is followed by picking a time.
                timePickerDialog0.setCancelable(false);
                timePickerDialog0.show(getSupportFragmentManager(), "TimepickerDialog");
                break;
            case 1:
                day1 = dayTemp;
                month1 = monthTemp;
                year1 = "" + year;
                // The end picker starts one hour after now, which onClick set to the chosen start;
                // a start at 09:00 opens the picker at 10:00.
                now.add(Calendar.HOUR_OF_DAY, 1);
                final TimePickerDialog timePickerDialog1 = TimePickerDialog.newInstance(ActivityChooseAutoRent.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                //Проверка не совпадает ли дата завершения с датой начала
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    Date selectDate = dateFormat2.parse(day0 + "." + month0 + "." + year0);
                    Date nowDay = dateFormat2.parse(day1 + "." + month1 + "." + year1);

                    if (selectDate != null && nowDay != null) {
                        // When the end falls on the start day, the earliest end time is the start
                        // time plus one hour, so an end on the same day is at least one hour after
                        // the start.
                        if (selectDate.compareTo(nowDay) == 0) {
                            timePickerDialog1.setMinTime(new Timepoint(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                timePickerDialog1.setCancelable(false);
                timePickerDialog1.show(getSupportFragmentManager(), "TimepickerDialog");
                break;

        }
    }


    /**
     * Zero-pads hour, minute and second and writes them to the start or end fields by
     * chooseDateType, then shows the full value as dd.MM.yyyy, HH:mm:ss; 9, 5 and 0 give
     * "09:05:00".
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        String hourTemp;
        String minuteTemp;
        String secondTemp;
        if (hourOfDay < 10) {
            hourTemp = "0" + hourOfDay;
        } else {
            hourTemp = "" + hourOfDay;
        }
        if (minute < 10) {
            minuteTemp = "0" + minute;
        } else {
            minuteTemp = "" + minute;
        }
        if (second < 10) {
            secondTemp = "0" + second;
        } else {
            secondTemp = "" + second;
        }
        switch (chooseDateType) {
            case 0:
                hour0 = hourTemp;
                minute0 = minuteTemp;
                second0 = secondTemp;
                tvDateStart.setText(day0 + "." + month0 + "." + year0 + ", " + hour0 + ":" + minute0 + ":" + second0);
                break;
            case 1:
                hour1 = hourTemp;
                minute1 = minuteTemp;
                second1 = secondTemp;
                tvDateEnd.setText(day1 + "." + month1 + "." + year1 + ", " + hour1 + ":" + minute1 + ":" + second1);
                break;
        }
    }

    /**
     * Shows a dialog with a title, a message and one button that only closes it; type 0 shows the
     * positive icon, 1 the negative one and 2 the warning, and any other value leaves the layout's
     * own icon visibility.
     */
    private void showMessage(int type, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChooseAutoRent.this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        switch (type) {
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

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Same dialog as showMessage, but it cannot be cancelled and its button calls onBackPressed,
     * which closes the screen with RESULT_CANCELED once no request is running.
     */
    private void showMessageExit(int type, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChooseAutoRent.this);
        View view = getLayoutInflater().inflate(R.layout.alert_dialog_btn, null);

        builder.setCancelable(false);

        ImageView ivPositive = view.findViewById(R.id.ivPositive);
        ImageView ivNegative = view.findViewById(R.id.ivNegative);
        ImageView ivWarning = view.findViewById(R.id.ivWarning);
        switch (type) {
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

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        LinearLayout btnOk = view.findViewById(R.id.btnOk);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed runs before the dialog is cancelled, so when it finishes the
                // activity the dialog is closed along with it.
                onBackPressed();
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns whether Function reports a connection; when it does not, the warning dialog is
     * already shown to the user before false is returned.
     */
    private boolean CheckInternet() {
        if (function.isOnline(ActivityChooseAutoRent.this)) {
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so that the same guard against leaving during
        // a request applies.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Stops the slider's automatic page change while the screen is not visible.
        ivSlider.stopAutoCycle(); //остановка карусели
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast while the progress row is visible, so the request's
        // callback never finds a finished activity; otherwise the screen closes with
        // RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(ActivityChooseAutoRent.this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }
}
