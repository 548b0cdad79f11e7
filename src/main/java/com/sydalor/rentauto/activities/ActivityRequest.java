/*
 * Computes the price of a car rental for the dates, voucher and extra services passed in the
 * launching intent, books the car on the rental server and then optionally registers an online
 * card payment. onCreate reads the extras and calls balanceRequest, which fetches the bonus card
 * balance on a worker thread. parseBonusCardData then runs setUiData, which fills the day,
 * voucher, extras, deposit and bonus fields that sendData and sendSberRequest later read. The Next
 * button posts the order through sendData; a successful reply in parseData swaps it for the
 * payment button, whose confirmation dialog leads to sendSberRequest and ActivitySberPayment. Each
 * network call shows llProgress and hides llData until its reply is handled on the UI thread, and
 * onBackPressed refuses to leave while llProgress is visible.
 */
package com.sydalor.rentauto.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.sydalor.rentauto.R;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;
import com.sydalor.rentauto.items.ItemAuto;
import com.sydalor.rentauto.items.ItemExtraItem;
import com.sydalor.rentauto.items.ItemRentTariff;
import com.sydalor.rentauto.items.ItemVoucher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Listens to clicks of its own two buttons, llBtnNext and llBtnSberPayment, and onClick tells them
 * apart by view id.
 */
public class ActivityRequest extends AppCompatActivity implements View.OnClickListener {

    /**
     * Helper that supplies stored string values, the online check and form POST requests for this
     * screen.
     */
    private Function function;

    /**
     * Car being rented; its images, model, tariff list, deposit and uid feed the slider, the
     * title, the prices and the order.
     */
    private ItemAuto itemAuto;
    /**
     * Voucher from the intent extras; when it is null the per-day discount pass is skipped and the
     * order carries an empty discount.
     */
    private ItemVoucher chooseItemVoucher;
    /**
     * Extra services chosen on the previous screen; they add to extraCost and the bonus limit, and
     * each one with a uid becomes its own order row.
     */
    private ArrayList<ItemExtraItem> requestItemExtraItems;

    /**
     * Start date parts as strings; they are shown on screen, parsed for the day count and sent as
     * DataStart, and they start empty until the intent extras replace them.
     */
    private String day0;
    private String month0;
    private String year0;

    /**
     * Start time parts, joined with the date into one dd.MM.yyyy-HH:mm:ss string before parsing.
     */
    private String hour0;
    private String minute0;
    private String second0;

    /**
     * End date and time parts, used the same way as the start parts and sent as DataEnd.
     */
    private String day1;
    private String month1;
    private String year1;

    private String hour1;
    private String minute1;
    private String second1;

    /**
     * Billable days, where each started 24 hours of the period counts as one day; multiplies the
     * tariff and per-day extra prices and becomes the Quantity of the order rows.
     */
    private int daysFromHours;

    /**
     * Tariff whose day range contains daysFromHours; null until setUiData finds one, after which
     * its uid, price and bonus percent feed the order and the bonus calculation.
     */
    private ItemRentTariff resultItemRentTariff;

    /**
     * Rental cost after any voucher; this is the value shown, added into resultCost and used as
     * the base for the bonus and the 10 percent figure.
     */
    private int dayCost;
    /**
     * One tenth of dayCost, passed to the payment screen as a string.
     */
    private int dayCost10Percent;
    /**
     * Undiscounted tariff total, days times tariff price; together with dayCostAfterVoucher it
     * gives the discount reported on the tariff order row.
     */
    private int dayCostBeforeVoucher;
    /**
     * Sum of the per-day prices after the voucher pass; stays 0 when no voucher is chosen.
     */
    private int dayCostAfterVoucher;

    /**
     * Extra services total, including each extra's deposit.
     */
    private int extraCost;

    /**
     * Car deposit, shown on its own line and added into resultCost.
     */
    private int depositCost;

    /**
     * Grand total in roubles, dayCost + extraCost + depositCost; the base for the payment amount.
     */
    private int resultCost;

    /**
     * Bonus payable against the tariff part: dayCost times the tariff's bounty percent.
     */
    private float tarifeCostForBonus;
    /**
     * Bonus payable against the extras, computed from their prices only.
     */
    private float extraCostForBonus;
    /**
     * Total bonus payable, capped at bonusCardBalans.
     */
    private float allCostForBonus;
    /**
     * Card balance parsed from the server reply before setUiData runs.
     */
    private float bonusCardBalans;

    private SliderLayout ivSlider;
    private LinearLayout llProgress;
    private LinearLayout llData;
    private TextView tvTitle;
    private TextView tvDateTime0;
    private TextView tvDateTime1;
    private TextView tvCupon;
    private TextView tvDayCost;
    private TextView tvExtraCost;
    private TextView tvDepositCost;
    private TextView tvResutlCost;
    private TextView tvBonusCardInformation;
    private CheckBox chbBonusCardUse;

    /**
     * Only one of these two buttons is visible at a time; the payment button stays hidden until a
     * booking succeeds.
     */
    private LinearLayout llBtnNext;
    private LinearLayout llBtnSberPayment;

    /**
     * Order-name prefix for payment requests; parseData replaces it with the server's
     * WebRefernceID after booking, and sendSberRequest suffixes it with paymentCount.
     */
    private String paymentName;
    /**
     * Incremented before each payment request, so attempts are numbered from 0 upward and each one
     * gets a distinct orderNumber.
     */
    private int paymentCount;

    private String formUrl;
    /**
     * Amount in roubles sent to the payment gateway, also passed to the payment screen.
     */
    private int requestCoast;

    /**
     * на экране происходит подсчет стоимости, производится запрос на оплату сбербанком
     * производится запрос на бронирование автомобиля
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        getSupportActionBar().setElevation(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        function = new Function();

        // Defaults used until the intent extras below overwrite them.
        itemAuto = null;
        chooseItemVoucher = null;
        requestItemExtraItems = new ArrayList<>();

        day0 = "";
        month0 = "";
        year0 = "";

        hour0 = "";
        minute0 = "";
        second0 = "";

        day1 = "";
        month1 = "";
        year1 = "";

        hour1 = "";
        minute1 = "";
        second1 = "";

        daysFromHours = 0;

        resultItemRentTariff = null;

        dayCost = 0;
        dayCost10Percent = 0;
        dayCostBeforeVoucher = 0;
        dayCostAfterVoucher = 0;

        extraCost = 0;

        depositCost = 0;

        resultCost = 0;

        tarifeCostForBonus = 0;
        extraCostForBonus = 0;
        allCostForBonus = 0;
        bonusCardBalans = 0;

        paymentName = "аренда_тест_27";
        paymentCount = -1;//будет формировать числа  от 0 и выше


        formUrl = "";
        requestCoast = 0;


        // init must run before balanceRequest, which shows llProgress and would otherwise touch
        // views that are not yet bound.
        init();

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            // The keys must match those the sender used; the key for the extras list is spelled
            // requestiItemExtraItems exactly as written.
            itemAuto = bundle.getParcelable("itemAuto");
            chooseItemVoucher = bundle.getParcelable("chooseItemVoucher");
            requestItemExtraItems = bundle.getParcelableArrayList("requestiItemExtraItems");

            day0 = bundle.getString("day0");
            month0 = bundle.getString("month0");
            year0 = bundle.getString("year0");

            hour0 = bundle.getString("hour0");
            minute0 = bundle.getString("minute0");
            second0 = bundle.getString("second0");

            day1 = bundle.getString("day1");
            month1 = bundle.getString("month1");
            year1 = bundle.getString("year1");

            hour1 = bundle.getString("hour1");
            minute1 = bundle.getString("minute1");
            second1 = bundle.getString("second1");

        }


        // Starts the load chain. Prices are not computed here but only once the balance reply
        // arrives, because the bonus limit needs that balance.
        balanceRequest();

    }

    /**
     * Binds the views and wires both buttons to onClick; the payment button starts hidden and
     * appears only after a successful booking in parseData.
     */
    private void init() {
        ivSlider = findViewById(R.id.ivSlider);
        llProgress = findViewById(R.id.llProgress);
        llData = findViewById(R.id.llData);
        tvTitle = findViewById(R.id.tvTitle);

        tvDateTime0 = findViewById(R.id.tvDateTime0);
        tvDateTime1 = findViewById(R.id.tvDateTime1);

        tvCupon = findViewById(R.id.tvCupon);

        tvDayCost = findViewById(R.id.tvDayCost);
        tvExtraCost = findViewById(R.id.tvExtraCost);
        tvDepositCost = findViewById(R.id.tvDepositCost);
        tvResutlCost = findViewById(R.id.tvResutlCost);
        tvBonusCardInformation = findViewById(R.id.tvBonusCardInformation);
        chbBonusCardUse = findViewById(R.id.chbBonusCardUse);

        llBtnNext = findViewById(R.id.llBtnNext);
        llBtnNext.setOnClickListener(this);

        llBtnSberPayment = findViewById(R.id.llBtnSberPayment);
        llBtnSberPayment.setOnClickListener(this);
        llBtnSberPayment.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread once the balance is known and fills the slider and texts. It then
     * computes, in this order, the billable days, the tariff, the voucher-adjusted day cost, the
     * extras, the deposit, the total and the bonus limit. Each step reads fields set by the step
     * before, so the order cannot be changed freely. Several totals are accumulated with +=, which
     * relies on the zero start they get in onCreate.
     */
    private void setUiData() {

        ivSlider.setDuration(6);
        // One slide for each entry in the car's image list.
        for (int i = 0; i < itemAuto.images.size(); i++) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);
            defaultSliderView.image(itemAuto.images.get(i));
            ivSlider.addSlider(defaultSliderView);
        }

        tvTitle.setText(itemAuto.model);

        // Shows the start and end as day.month.year hour:minute:second, built straight from the
        // raw string parts.
        tvDateTime0.setText("с " + day0 + "." + month0 + "." + year0 + " " + hour0 + ":" + minute0 + ":" + second0);
        tvDateTime1.setText("по " + day1 + "." + month1 + "." + year1 + " " + hour1 + ":" + minute1 + ":" + second1);

        //запускаем подсчет дней и стоимости аренды
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
        // Reset because the loop below accumulates into it.
        daysFromHours = 0;
        Date date0;
        Date date1;
        try {

            // The month goes through Integer.valueOf before parsing, so "03" becomes "3"; the MM
            // pattern still reads that as the third month.
            date0 = simpleDateFormat.parse(day0 + "." + Integer.valueOf(month0) + "." + year0 + "-" + hour0 + ":" + minute0 + ":" + second0);
            date1 = simpleDateFormat.parse(day1 + "." + Integer.valueOf(month1) + "." + year1 + "-" + hour1 + ":" + minute1 + ":" + second1);

            Log.w("date0", simpleDateFormat.format(date0));
            Log.w("date0", simpleDateFormat.format(date1));

            long different = date1.getTime() - date0.getTime();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;

            // Only whole hours count: the millisecond difference is divided and truncated, so 24 h
            // 59 min becomes 24 hours.
            int elapsedHours = (int) (different / hoursInMilli);

            //каждые начатые 24 часа считаются полным днем
            while (elapsedHours > 0) {
                // Subtracting 24 on each pass counts the started days. 24 hours gives 1 day, 25
                // hours gives 2 (25 → 1 → -23), and 0 or a negative difference gives 0.
                if (elapsedHours > 0) {
                    elapsedHours = elapsedHours - 24;
                    daysFromHours++;
                }
            }


            Log.w("ActivityRequest - daysFromHours", "" + daysFromHours);


            resultItemRentTariff = null;

            // Tariffs are checked in list order and the first match wins. Every tariff except the
            // last needs from <= days <= till, while the last needs only days >= from, so it
            // covers any longer rental. Example: with ranges 1–2, 3–7 and 8+, a 5-day rental picks
            // 3–7 and a 30-day rental picks 8+.
            for (int i = 0; i < itemAuto.itemsRentTariff.size(); i++) {
                ItemRentTariff itemRentTariff = itemAuto.itemsRentTariff.get(i);
                if (i != itemAuto.itemsRentTariff.size() - 1) {//не последний элемент

                    //daysFromHours
                    if (daysFromHours >= Integer.valueOf(itemRentTariff.from)) {

                        if (daysFromHours <= Integer.valueOf(itemRentTariff.till)) {
                            //если тариф попадает под диапазон
                            resultItemRentTariff = itemRentTariff;
                            break;
                        }
                    }
                } else { //последний элемент

                    //daysFromHours
                    if (daysFromHours >= Integer.valueOf(itemRentTariff.from)) {


                        //если тариф попадает под диапазон
                        resultItemRentTariff = itemRentTariff;
                        break;
                    }

                }

            }
            if (resultItemRentTariff != null) {
                // Example: 3 days at a tariff price of 2000 make dayCost and dayCostBeforeVoucher
                // 6000.
                dayCost += daysFromHours * Integer.valueOf(resultItemRentTariff.coast);
                dayCostBeforeVoucher += daysFromHours * Integer.valueOf(resultItemRentTariff.coast);
                tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
            }
            // When no tariff matches, for example at 0 days or at fewer days than the first range
            // starts at, a non-cancelable warning is shown and the rest of the calculation is
            // skipped. That dialog's button leaves the screen.
            if (resultItemRentTariff == null) {
                showMessageExit(2, "Тариф не был найден", "По техническим недочетам для некоторых автомобилей нет аренды на 1 день, попробуйте указать 2 дня");
                return;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        //стоимость


        //обработка купона
        if (chooseItemVoucher != null) { //если коупн не null
            // The voucher pass rebuilds dayCost day by day, so the undiscounted total from above
            // is dropped here; dayCostBeforeVoucher still holds it.
            dayCost = 0;
            tvCupon.setVisibility(View.VISIBLE);

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date2 = null;
            Date date3 = null;
            Date date4 = null;
            try {

                //до этой даты скидка по ваучеру не применяется
                date2 = simpleDateFormat1.parse("2021-03-12");
                // Only the date parts are parsed, so both values compare as midnight of their day.
                date3 = simpleDateFormat1.parse(year0 + "-" + month0 + "-" + day0);
                date4 = simpleDateFormat1.parse(year1 + "-" + month1 + "-" + day1);

                Calendar c = Calendar.getInstance();
                // If the cutoff is before the start date, every rental day may be discounted.
                // Otherwise days before the cutoff are charged at full price and the rest follow
                // the voucher rules. A start on the cutoff day itself takes the second branch,
                // where that first day is already eligible.
                if (date2.compareTo(date3) == -1) {
                    Log.w("Ваучер", "с начала аренды");
                    c.setTime(date3);
                    // One pass per billable day, starting at the start date and moving one
                    // calendar day each time.
                    for (int i = 0; i < daysFromHours; i++) {

                        Log.w("Date " + i, c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.YEAR));
                        Log.w("Day Of Week " + i, "" + c.get(Calendar.DAY_OF_WEEK));
                        // Maps Calendar's Sunday-first day numbers to a Monday-first index 0–6
                        // into chooseItemVoucher.weekdays.
                        int dayOfWeekIndex = -1;
                        switch (c.get(Calendar.DAY_OF_WEEK)) {
                            case Calendar.MONDAY: {
                                dayOfWeekIndex = 0;
                                break;
                            }
                            case Calendar.TUESDAY: {
                                dayOfWeekIndex = 1;
                                break;
                            }
                            case Calendar.WEDNESDAY: {
                                dayOfWeekIndex = 2;
                                break;
                            }
                            case Calendar.THURSDAY: {
                                dayOfWeekIndex = 3;
                                break;
                            }
                            case Calendar.FRIDAY: {
                                dayOfWeekIndex = 4;
                                break;
                            }
                            case Calendar.SATURDAY: {
                                dayOfWeekIndex = 5;
                                break;
                            }
                            case Calendar.SUNDAY: {
                                dayOfWeekIndex = 6;
                                break;
                            }
                        }

                        // weekdays holds one flag per weekday, Monday first: '1' applies the
                        // voucher that day and '0' charges the full price. For example "0000011"
                        // discounts only Saturday and Sunday. Any other character adds nothing for
                        // that day.
                        if (("" + chooseItemVoucher.weekdays.charAt(dayOfWeekIndex)).equals("1")) { //скидка
                            if (resultItemRentTariff != null) {
                                // Percentage voucher: the price minus amount percent of it,
                                // truncated to int. For example, price 3000 with amount 10 gives
                                // 3000 - 300 = 2700 for that day.
                                if (chooseItemVoucher.method.equals("Относительная скидка")) {
                                    dayCost += (int) (Integer.valueOf(resultItemRentTariff.coast) - (Integer.valueOf(resultItemRentTariff.coast) / (float) 100 * Integer.valueOf(chooseItemVoucher.amount)));
                                    dayCostAfterVoucher += (int) (Integer.valueOf(resultItemRentTariff.coast) - (Integer.valueOf(resultItemRentTariff.coast) / (float) 100 * Integer.valueOf(chooseItemVoucher.amount)));
                                    tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                                } else if (chooseItemVoucher.method.equals("Абсолютная скидка")) {
                                    // Fixed voucher: amount roubles off the day price, for example
                                    // 3000 - 500 = 2500. A method text matching neither branch
                                    // adds nothing for a flagged day.
                                    dayCost += (Integer.valueOf(resultItemRentTariff.coast) - Integer.valueOf(chooseItemVoucher.amount));
                                    dayCostAfterVoucher += (Integer.valueOf(resultItemRentTariff.coast) - Integer.valueOf(chooseItemVoucher.amount));
                                    tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                                }
                            }

                        } else if (("" + chooseItemVoucher.weekdays.charAt(dayOfWeekIndex)).equals("0")) {//без скидки
                            if (resultItemRentTariff != null) {
                                dayCost += Integer.valueOf(resultItemRentTariff.coast);
                                dayCostAfterVoucher += Integer.valueOf(resultItemRentTariff.coast);
                                tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                            }
                        }
                        // Moves to the next calendar day; Calendar rolls over month and year ends.
                        c.add(Calendar.DATE, 1);
                    }
                } else {
                    // The cutoff is on or after the start date, so each day is compared against
                    // it.
                    Log.w("Ваучер", "после начала аренды");
                    c.setTime(date3);
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(date2);
                    for (int i = 0; i < daysFromHours; i++) {
                        // Days strictly before the cutoff are charged the full tariff price.
                        if (c.compareTo(c1) == -1) {
                            if (resultItemRentTariff != null) {// без скидки
                                dayCost += Integer.valueOf(resultItemRentTariff.coast);
                                dayCostAfterVoucher += Integer.valueOf(resultItemRentTariff.coast);
                                tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                            }

                        } else {
                            // Same Monday-first mapping as in the branch above.
                            int dayOfWeekIndex = -1;
                            switch (c.get(Calendar.DAY_OF_WEEK)) {
                                case Calendar.MONDAY: {
                                    dayOfWeekIndex = 0;
                                    break;
                                }
                                case Calendar.TUESDAY: {
                                    dayOfWeekIndex = 1;
                                    break;
                                }
                                case Calendar.WEDNESDAY: {
                                    dayOfWeekIndex = 2;
                                    break;
                                }
                                case Calendar.THURSDAY: {
                                    dayOfWeekIndex = 3;
                                    break;
                                }
                                case Calendar.FRIDAY: {
                                    dayOfWeekIndex = 4;
                                    break;
                                }
                                case Calendar.SATURDAY: {
                                    dayOfWeekIndex = 5;
                                    break;
                                }
                                case Calendar.SUNDAY: {
                                    dayOfWeekIndex = 6;
                                    break;
                                }
                            }

                            if (("" + chooseItemVoucher.weekdays.charAt(dayOfWeekIndex)).equals("1")) { //скидка
                                if (resultItemRentTariff != null) {
                                    if (chooseItemVoucher.method.equals("Относительная скидка")) {
                                        dayCost += (int) (Integer.valueOf(resultItemRentTariff.coast) - (Integer.valueOf(resultItemRentTariff.coast) / (float) 100 * Integer.valueOf(chooseItemVoucher.amount)));
                                        dayCostAfterVoucher += (int) (Integer.valueOf(resultItemRentTariff.coast) - (Integer.valueOf(resultItemRentTariff.coast) / (float) 100 * Integer.valueOf(chooseItemVoucher.amount)));
                                        tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                                    } else if (chooseItemVoucher.method.equals("Абсолютная скидка")) {
                                        dayCost += (Integer.valueOf(resultItemRentTariff.coast) - Integer.valueOf(chooseItemVoucher.amount));
                                        dayCostAfterVoucher += (Integer.valueOf(resultItemRentTariff.coast) - Integer.valueOf(chooseItemVoucher.amount));
                                        tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                                    }

                                }

                            } else if (("" + chooseItemVoucher.weekdays.charAt(dayOfWeekIndex)).equals("0")) {//без скидки
                                if (resultItemRentTariff != null) {
                                    dayCost += Integer.valueOf(resultItemRentTariff.coast);
                                    dayCostAfterVoucher += Integer.valueOf(resultItemRentTariff.coast);
                                    tvDayCost.setText(daysFromHours + " день * " + resultItemRentTariff.coast + " Р/" + resultItemRentTariff.dim + " = " + dayCost + " Р");
                                }
                            }
                        }

                        // This sits outside the if, so both pre-cutoff days and voucher days move
                        // the calendar on.
                        c.add(Calendar.DATE, 1);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without a voucher the coupon line is hidden and dayCost keeps the undiscounted
            // total.
            tvCupon.setVisibility(View.GONE);
        }


        // Example: dayCost 5400 gives 540; the float division keeps fractions until the final int
        // cast.
        dayCost10Percent = (int) ((float) dayCost / 100 * 10);

        // When an extra has the marker text "Данные не найдены" instead of a price or deposit,
        // that part is skipped. A price with dimension "сутки" is charged per billable day and any
        // other dimension once, and each extra's deposit is added too. Example: 300 per day for 3
        // days plus a deposit of 1000 adds 1900.
        for (int i = 0; i < requestItemExtraItems.size(); i++) {

            if (!requestItemExtraItems.get(i).price.equals("Данные не найдены")) {
                if (requestItemExtraItems.get(i).dim.equals("сутки")) {
                    extraCost += daysFromHours * Integer.valueOf(requestItemExtraItems.get(i).price);
                } else {
                    extraCost += Integer.valueOf(requestItemExtraItems.get(i).price);
                }
            }
            if (!requestItemExtraItems.get(i).deposite.equals("Данные не найдены")) {
                extraCost += Integer.valueOf(requestItemExtraItems.get(i).deposite);
            }

        }

        tvExtraCost.setText("Сопутсвующие услуги: " + extraCost + " Р");

        tvDepositCost.setText("Возвратный депозит за аренду: " + itemAuto.deposite + "Р");
        // The car deposit is added unchanged; itemAuto.deposite has to be an integer string for
        // Integer.valueOf.
        depositCost += Integer.valueOf(itemAuto.deposite);

        // Example: dayCost 5400, extras 1900 and a deposit of 5000 give 12300.
        resultCost = dayCost + extraCost + depositCost;

        tvResutlCost.setText(resultCost + " Р");


        //производится подсчет бонусного значения, на которое можно оплатить аренду
        if (!resultItemRentTariff.bounty.equals("Данные не найдены")) {
            // bounty is the percent of dayCost that may be paid with bonuses; for example, 20 on
            // 5400 gives 1080. With the marker text, tarifeCostForBonus stays 0.
            int bounty = Integer.valueOf(resultItemRentTariff.bounty);
            tarifeCostForBonus = (float) dayCost / 100 * bounty;
        }

        // Recomputes each extra's price part, leaving the deposit out, and applies that extra's
        // own bounty percent; for example, 900 at 10 percent adds 90.
        for (int i = 0; i < requestItemExtraItems.size(); i++) {

            int dayExtraCost = 0;
            if (!requestItemExtraItems.get(i).price.equals("Данные не найдены")) {
                if (requestItemExtraItems.get(i).dim.equals("сутки")) {
                    dayExtraCost += daysFromHours * Integer.valueOf(requestItemExtraItems.get(i).price);
                } else {
                    dayExtraCost += Integer.valueOf(requestItemExtraItems.get(i).price);
                }
            }

            if (!requestItemExtraItems.get(i).bounty.equals("Данные не найдены")) {
                int bounty = Integer.valueOf(requestItemExtraItems.get(i).bounty);
                extraCostForBonus += (float) dayExtraCost / 100 * bounty;
            }

        }

        Log.w("Заплатить бонусами за аренду", "" + tarifeCostForBonus);
        Log.w("Заплатить бонусами за доп услуги", "" + extraCostForBonus);
        allCostForBonus = tarifeCostForBonus + extraCostForBonus;
        Log.w("Суммарная цена оплаты бонусами", "" + allCostForBonus);
        Log.w("Баланс карты", "" + bonusCardBalans);
        // Caps the payable bonus at the card balance: 1170 payable with a balance of 500 becomes
        // 500.
        allCostForBonus = bonusCardBalans < allCostForBonus ? bonusCardBalans : allCostForBonus;

        // Both amounts are formatted with two decimals in the default locale.
        tvBonusCardInformation.setText("На вашей карте премий " + String.format("%.2f", bonusCardBalans) + " Р, в счет итоговой цены из них вы можете заплатить " + String.format("%.2f", allCostForBonus) + " Р, для этого ниже поставьте галочку использовать карту премий");
        // The stored card value "false" means no bonus card was given; the checkbox is then hidden
        // and the text replaced.
        if (function.getStringResource(this, "rent_auto_key_use_bonus_card").equals("false")) {
            tvBonusCardInformation.setText("Вы не указали карту премий, поэтому вы не сможете оплатить часть итоговой цены бонусами");
            chbBonusCardUse.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the bonus card balance. When CheckInternet fails, only its warning is shown and
     * setUiData never runs.
     */
    public void balanceRequest() {

        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // The POST runs on a worker thread because network calls are not allowed on the main
            // thread, and the reply comes back through runOnUiThread because only the UI thread
            // may touch views.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<Param> arrayListParams = new ArrayList<>();
                    arrayListParams.add(new Param("balance_request", ""));
                    // The value stored under this key is sent as is, including "false" when no
                    // card was given.
                    arrayListParams.add(new Param("card_number", function.getStringResource(ActivityRequest.this, "rent_auto_key_use_bonus_card")));
                    String answer = function.postRequest("https://app.carrental.example/api.php", arrayListParams);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first argument serves only as a log label.
                            parseBonusCardData("getBalance()", answer);
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Handles the balance reply. On success it stores the balance and computes all prices. On the
     * request-error text or an unparsable reply it shows an error dialog, reveals the data area
     * and skips setUiData, so the cost views and fields stay unfilled.
     */
    private void parseBonusCardData(String namePars, String json) {
        Log.w("Парсинг", namePars);
        Log.w("Результат", json);
        // This fixed text is treated as a failed POST rather than as a reply.
        if (json.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Expects a "Balance" string field holding a number such as "500.00".
            bonusCardBalans = Float.valueOf(jsonObject.getString("Balance"));

            // setUiData runs while llProgress is still visible. If it shows the no-tariff dialog
            // and returns, the lines below still hide the progress, so that dialog's button can
            // leave through onBackPressed.
            setUiData();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Ошибка при загрузке баланса используемой карты премий");
        }
    }

    /**
     * Next books the car, while the payment button first asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBtnNext : {
                sendData();
                break;
            }
            case R.id.llBtnSberPayment: {
                showMaessageBtnSberRequest();
                break;
            }
        }
    }

    /**
     * Builds the order as a flat form: header fields first, then indexed RentCar_OrderRows[i][...]
     * entries, with row 0 for the tariff and one row for each extra that has a uid. The form is
     * posted on a worker thread and the reply goes to parseData on the UI thread. The method reads
     * the cost fields set by setUiData and relies on that having run.
     */
    private void sendData() {

        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);


            new Thread(new Runnable() {

                @Override
                public void run() {

                    ArrayList<Param> listCollect = new ArrayList<>();

                    //обязательные поля
                    listCollect.add(new Param("RentCar_Order", ""));

                    // Sent empty here; parseData reads a WebRefernceID from the reply.
                    listCollect.add(new Param("WebRefernceID", ""));
                    String carID = itemAuto.uid;

                    listCollect.add(new Param("UIDCar", carID));
                    // Phone, name and email values come from stored strings under these keys.
                    listCollect.add(new Param("PhoneNumber", function.getStringResource(ActivityRequest.this, "rent_auto_key_phone")));
                    listCollect.add(new Param("TypeCustomer", ""));
                    listCollect.add(new Param("CustomerID", ""));
                    listCollect.add(new Param("ConsentProcessingPersonalData", "1"));
                    listCollect.add(new Param("Name", function.getStringResource(ActivityRequest.this, "rent_auto_key_name")));
                    listCollect.add(new Param("MiddleName", function.getStringResource(ActivityRequest.this, "rent_auto_key_patronymic")));
                    listCollect.add(new Param("LastName", function.getStringResource(ActivityRequest.this, "rent_auto_key_lastname")));
                    listCollect.add(new Param("INN", ""));
                    listCollect.add(new Param("KPP", ""));

                    // The stored card number is sent unless it is the "false" marker, in which
                    // case CardNumber goes out empty.
                    if (!function.getStringResource(ActivityRequest.this, "rent_auto_key_use_bonus_card").equals("false")) {
                        listCollect.add(new Param("CardNumber", function.getStringResource(ActivityRequest.this, "rent_auto_key_use_bonus_card")));
                    } else {
                        listCollect.add(new Param("CardNumber", ""));
                    }

                    //Bounty
                    float bonusCostPay = 0;
                    // When the box is ticked, Bounty carries the capped bonus with two decimals;
                    // otherwise it is "0".
                    if (chbBonusCardUse.isChecked()) {
                        bonusCostPay = allCostForBonus;
                        listCollect.add(new Param("Bounty", String.format("%.2f", bonusCostPay)));
                    } else {
                        listCollect.add(new Param("Bounty", "0"));
                    }

                    // Both dates go out in year-month-dayThour:minute:second order, built from the
                    // raw parts without reparsing.
                    String dataStart = year0 + "-" + month0 + "-" + day0 + "T" + hour0 + ":" + minute0 + ":" + second0;
                    listCollect.add(new Param("DataStart", dataStart));
                    String dataEnd = year1 + "-" + month1 + "-" + day1 + "T" + hour1 + ":" + minute1 + ":" + second1;
                    listCollect.add(new Param("DataEnd", dataEnd));
                    listCollect.add(new Param("Email", function.getStringResource(ActivityRequest.this, "rent_auto_key_email")));

                    listCollect.add(new Param("Comment", ""));
                    listCollect.add(new Param("Source", "app"));


                    // The row index is incremented before each row, so the tariff row is 0 and the
                    // extras follow as 1, 2 and so on.
                    int i = -1;

                    //тариф
                    i++;
                    String UIDService = resultItemRentTariff.uid;
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][UIDService]", UIDService));
                    String Quantity = daysFromHours + "";
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][Quantity]", Quantity));
                    String Price = resultItemRentTariff.coast;
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][Price]", Price));
                    // Sum is the undiscounted tariff total, price times days, for example 2000 × 3
                    // = 6000.
                    String Sum = (Integer.valueOf(resultItemRentTariff.coast) * daysFromHours) + "";
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][Sum]", Sum));
                    String VATRate = "0";
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][VATRate]", VATRate));
                    String VATSum = "0";
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][VATSum]", VATSum));
                    //скидки
                    if (chooseItemVoucher != null) {
                        String UIDDiscount = chooseItemVoucher.uid;
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][UIDDiscount]", UIDDiscount));
                        // Discount is a fraction of the undiscounted total, not a percent. With
                        // 6000 before and 5400 after, it is 0.1, with SumDiscount 600 and SumTotal
                        // 5400.
                        String Discount = ((dayCostBeforeVoucher - dayCostAfterVoucher) / (float) dayCostBeforeVoucher) + "";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][Discount]", Discount));
                        String SumDiscount = (dayCostBeforeVoucher - dayCostAfterVoucher) + "";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumDiscount]", SumDiscount));
                        String SumTotal = dayCostAfterVoucher + "";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumTotal]", SumTotal));
                    } else {
                        String UIDDiscount = "";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][UIDDiscount]", UIDDiscount));
                        String Discount = "0";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][Discount]", Discount));
                        String SumDiscount = "0";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumDiscount]", SumDiscount));
                        // Without a voucher, SumTotal equals the undiscounted total.
                        String SumTotal = dayCostBeforeVoucher + "";
                        listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumTotal]", SumTotal));
                    }


                    // The car's deposit is sent on the tariff row.
                    String Deposit = itemAuto.deposite;
                    listCollect.add(new Param("RentCar_OrderRows[" + i + "][Deposit]", Deposit));

                    //доп услуги

                    for (int j = 0; j < requestItemExtraItems.size(); j++) {
                        // An extra whose uid is the marker text gets no row and leaves the index
                        // unchanged, so the row numbers stay consecutive.
                        if (!requestItemExtraItems.get(j).uid.equals("Данные не найдены")) {
                            i++;

                            UIDService = requestItemExtraItems.get(j).uid;
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][UIDService]", UIDService));
                            Price = requestItemExtraItems.get(j).price;
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][Price]", Price));
                            // Per-day extras get Quantity = days and "шт." extras get quantity 1.
                            // An extra whose dimension matches neither is sent without Quantity,
                            // Sum and SumTotal.
                            if (requestItemExtraItems.get(j).dim.equals("сутки")) {
                                Quantity = daysFromHours + "";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][Quantity]", Quantity));
                                Sum = (Integer.valueOf(requestItemExtraItems.get(j).price) * daysFromHours) + "";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][Sum]", Sum));
                                String daysExtraCost = (Integer.valueOf(requestItemExtraItems.get(j).price) * daysFromHours) + "";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumTotal]", daysExtraCost));
                            } else if (requestItemExtraItems.get(j).dim.equals("шт.")) {
                                int quantity = 1;
                                Quantity = quantity + "";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][Quantity]", Quantity));
                                Sum = (Integer.valueOf(requestItemExtraItems.get(j).price) * quantity) + "";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][Sum]", Sum));
                                String daysExtraCost = (Integer.valueOf(requestItemExtraItems.get(j).price) * quantity) + "";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumTotal]", daysExtraCost));
                            }
                            VATRate = "0";
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][VATRate]", VATRate));
                            VATSum = "0";
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][VATSum]", VATSum));
                            //скидки на доп услугу
                            String UIDDiscount = "";
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][UIDDiscount]", UIDDiscount));
                            String Discount = "0";
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][Discount]", Discount));
                            String SumDiscount = "0";
                            listCollect.add(new Param("RentCar_OrderRows[" + i + "][SumDiscount]", SumDiscount));

                            // An extra without deposit data sends Deposit "0".
                            if (!requestItemExtraItems.get(j).deposite.equals("Данные не найдены")) {
                                Deposit = requestItemExtraItems.get(j).deposite;
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][Deposit]", Deposit));
                            } else {
                                Deposit = "0";
                                listCollect.add(new Param("RentCar_OrderRows[" + i + "][Deposit]", Deposit));
                            }

                        }
                    }


                    // Blocking POST on this worker thread; the answer string goes to parseData.
                    String answer = function.postRequest("https://app.carrental.example/api.php", listCollect);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseData("Отправление заяви на аренду", answer);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Handles the booking reply. Status "OK" stores the server reference as the payment order
     * name, shows a success dialog that leads to the payment prompt and swaps the buttons; any
     * other status shows the server's Comment. In every case, including a request or parse error,
     * the progress is hidden again.
     */
    private void parseData(String namePars, String json) {
        Log.w("Парсинг", namePars);
        Log.w("Результат", json);
        if (json.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("Status").equals("OK")) {
                // From now on, payment orders are named after this reference plus paymentCount.
                paymentName = jsonObject.getString("WebRefernceID");
                showMessageOk(0, "Успех", "Автомобиль забронирован с " + day0 + "." + month0 + "." + year0 + " по " + day1 + "." + month1 + "." + year1 + ", обратите внимание, что нужно прийти в офис за полчаса до начала аренды");
                // With Next hidden, the order cannot be posted again from this screen.
                llBtnNext.setVisibility(View.GONE);
                llBtnSberPayment.setVisibility(View.VISIBLE);
            } else {
                showMessage(1, "Ошибка бронирования", jsonObject.getString("Comment"));
            }

            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при отправлении заявки");
        }
    }

    /**
     * Registers a payment with the gateway and opens ActivitySberPayment with the returned form
     * URL. In this screen it is called only from the pay-now dialog, which appears after a
     * booking, so paymentName already holds the server reference.
     */
    public void sendSberRequest() {

        if (CheckInternet()) {

            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);

            // Incremented on the UI thread before the worker starts, so a retry after a failed or
            // abandoned payment sends a new orderNumber ending in _1 rather than _0.
            paymentCount++;


            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The amount due is the full total, or the total minus the capped bonus when
                    // the box is ticked. For example, 12300 - 500.4 gives 11799 after the int
                    // cast.
                    requestCoast = resultCost;
                    if (chbBonusCardUse.isChecked()) {
                        requestCoast = (int) (resultCost - allCostForBonus);
                    }


                    // The gateway expects the amount in kopecks, hence requestCoast * 100: 11799
                    // roubles go out as 1179900.
                    OkHttpClient client = new OkHttpClient();

                    String userName = "SBER_API_USERNAME";
                    String password = "SBER_API_PASSWORD";


                    //сумма передается в копейках
                    FormBody formBody = new FormBody.Builder()
                            .add("userName", userName)
                            .add("password", password)
                            .add("orderNumber", paymentName + "_" + paymentCount)
                            .add("amount", "" + requestCoast * 100)
                            .add("returnUrl", "http://carrental.example/app/success.html")
                            .add("failUrl", "http://carrental.example/app/fail.html")
                            .add("pageView", "MOBILE")
                            .build();


                    Request request = new Request.Builder()
                            .url("https://securepayments.sberbank.ru/payment/rest/register.do")
                            .post(formBody)
                            .build();


                    // Stays null if execute throws; the UI-thread code then fails on
                    // finalResponse.body(), and its catch shows the error dialog.
                    Response response = null;

                    try {
                        response = client.newCall(request).execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Copied into a final local so the inner Runnable can capture it.
                    Response finalResponse = response;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String responeStr = finalResponse.body().string();
                                Log.w("responeStr", responeStr);
                                JSONObject jsonObject = new JSONObject(responeStr);
                                // This form URL from the gateway's JSON reply is what
                                // ActivitySberPayment receives.
                                String formUrl = function.checkJsonObjectStringParam(jsonObject, "formUrl");

                                // Every extra is sent as a string, including the amount, the 10
                                // percent figure and the checkbox state "true" or "false".
                                Intent intent = new Intent(ActivityRequest.this, ActivitySberPayment.class);
                                intent.putExtra("formUrl", formUrl);
                                intent.putExtra("paymentNameCount", paymentName + "_" + paymentCount);
                                intent.putExtra("requestCoast", "" + requestCoast);
                                intent.putExtra("dayCost10Percent", "" + dayCost10Percent);

                                intent.putExtra("chbBonusCardUse", "" + chbBonusCardUse.isChecked());
                                // onActivityResult checks for request code 0; the progress stays
                                // visible until that result comes back.
                                startActivityForResult(intent, 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                                llProgress.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                                showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
                            }

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * On return from the payment screen, the data area is shown again whatever the outcome. A
     * RESULT_OK is passed on as this screen's own RESULT_OK before it finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void saveSberPaymentRequest(String paymentNameCount) {
        //проверта не пустая ли строка
        String stringPaymentName = function.getStringResource(this, "rent_auto_key_all_sber_payment");
        if (!stringPaymentName.equals("")) {
            String[] arrayPaymentName = stringPaymentName.split("\\|");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < arrayPaymentName.length; i++) {
                stringBuilder.append(arrayPaymentName[i]);
                if (i != arrayPaymentName.length - 1) {
                    stringBuilder.append("|");
                }
            }
            function.setStringResource(this, "rent_auto_key_all_sber_payment", stringBuilder.toString());
            Log.w("Сохранение сбер заявок", function.getStringResource(this, "rent_auto_key_all_sber_payment"));
        }

    }

    private void searchSberPaymentRequest(String paymentNameCount) {
        //проверта не пустая ли строка
        String stringPaymentName = function.getStringResource(this, "rent_auto_key_all_sber_payment");
        if (!stringPaymentName.equals("")) {
            String[] arrayPaymentName = stringPaymentName.split("\\|");

            for (int i = 0; i < arrayPaymentName.length; i++) {
                arrayPaymentName[i].equals(paymentNameCount);
            }
        }

        this.paymentName = paymentNameCount;

    }

    public static int rnd(int min, int max) {
        max -= min;
        return (int) (Math.random() * ++max) + min;
    }

    /**
     * Asks whether to pay now. btnNo only closes the dialog, while btnYes starts sendSberRequest
     * and then closes it. The dialog is not cancelable, so one of the two buttons has to be used.
     */
    public void showMaessageBtnSberRequest() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertDialog = inflater.inflate(R.layout.alert_dialog_btns_2, null);
        builder.setCancelable(false);
        TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
        final TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
        tvTitle.setText("Оплатить заказ сейчас?");
        tvMessage.setText("При оплате сейчас, гарантия того что автомобиль будет зарезервирован, а вы получите вознаграждение на карту премий 10% от суммы за аренду");


        final LinearLayout btnNo = alertDialog.findViewById(R.id.btnNo);
        final LinearLayout btnYes = alertDialog.findViewById(R.id.btnYes);
        TextView tvBtnNo = alertDialog.findViewById(R.id.tvBtnNo);
        tvBtnNo.setText("Оплатить в офисе");
        TextView tvBtnYes = alertDialog.findViewById(R.id.tvBtnYes);
        tvBtnYes.setText("Оплатить сейчас");


        builder.setView(alertDialog);
        final AlertDialog finalAlert = builder.create();
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlert.cancel();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendSberRequest shows its own progress, so closing the dialog afterwards leaves
                // the spinner in view.
                sendSberRequest();
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Shared one-button dialog: type 0 shows the positive icon, 1 the negative icon and 2 the
     * warning icon; any other value leaves the layout's default icons. OK only closes it.
     */
    private void showMessage(int type, String title, String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertDialog = inflater.inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = alertDialog.findViewById(R.id.ivPositive);
        ImageView ivNegative = alertDialog.findViewById(R.id.ivNegative);
        ImageView ivWarning = alertDialog.findViewById(R.id.ivWarning);

        switch (type) {
            case 0: {
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            case 1: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            case 2: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
            }
        }

        ((TextView) alertDialog.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) alertDialog.findViewById(R.id.tvMessage)).setText(text);
        final LinearLayout btnOk = alertDialog.findViewById(R.id.btnOk);

        builder.setView(alertDialog);
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Same dialog as showMessage, but OK also opens the pay-now prompt; parseData uses it after a
     * successful booking.
     */
    private void showMessageOk(int type, String title, String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertDialog = inflater.inflate(R.layout.alert_dialog_btn, null);
        ImageView ivPositive = alertDialog.findViewById(R.id.ivPositive);
        ImageView ivNegative = alertDialog.findViewById(R.id.ivNegative);
        ImageView ivWarning = alertDialog.findViewById(R.id.ivWarning);

        switch (type) {
            case 0: {
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            case 1: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            case 2: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
            }
        }

        ((TextView) alertDialog.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) alertDialog.findViewById(R.id.tvMessage)).setText(text);
        final LinearLayout btnOk = alertDialog.findViewById(R.id.btnOk);

        builder.setView(alertDialog);
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaessageBtnSberRequest();
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Same dialog, but non-cancelable, and its OK calls onBackPressed, which leaves the screen
     * unless a request is still in progress.
     */
    private void showMessageExit(int type, String title, String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertDialog = inflater.inflate(R.layout.alert_dialog_btn, null);
        builder.setCancelable(false);

        ImageView ivPositive = alertDialog.findViewById(R.id.ivPositive);
        ImageView ivNegative = alertDialog.findViewById(R.id.ivNegative);
        ImageView ivWarning = alertDialog.findViewById(R.id.ivWarning);

        switch (type) {
            case 0: {
                ivPositive.setVisibility(View.VISIBLE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            case 1: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.VISIBLE);
                ivWarning.setVisibility(View.GONE);
                break;
            }
            case 2: {
                ivPositive.setVisibility(View.GONE);
                ivNegative.setVisibility(View.GONE);
                ivWarning.setVisibility(View.VISIBLE);
                break;
            }
        }

        ((TextView) alertDialog.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) alertDialog.findViewById(R.id.tvMessage)).setText(text);
        final LinearLayout btnOk = alertDialog.findViewById(R.id.btnOk);

        builder.setView(alertDialog);
        final AlertDialog finalAlert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finalAlert.cancel();
            }
        });

        finalAlert.show();
    }

    /**
     * Returns whether the device is online; when it is not, it shows a warning dialog, so callers
     * simply skip their request.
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
     * The home arrow behaves like the back button, including the block while a request runs.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // llProgress visibility serves as the request-in-progress flag: leaving is refused with a
        // toast while it is shown, and otherwise the screen finishes with RESULT_CANCELED.
        if (llProgress.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Toast.makeText(this, "Подождите, выполняется запрос", Toast.LENGTH_SHORT).show();
        }
    }

}
