/*
 * Shows the rental car list for one chosen vehicle type, and runs a start-up sequence each time
 * the view is created. At start, stored string flags decide whether to show a one-time welcome
 * dialog, claim a one-time gift code for a bonus card, or go straight to Firebase device
 * registration. Claiming the gift, when its answer parses, also leads on to registration. Each
 * server request runs on a new worker thread and hands its answer to a parse method on the UI
 * thread, while llProgress and llData are switched as a pair to show a wait state. Picking a type
 * downloads the whole fleet, filters it by group into itemsAutoShow and builds a new adapter,
 * whose callbacks open the rent screen or fetch row images through the loading list shared by
 * image threads.
 */
package com.sydalor.rentauto.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sydalor.rentauto.R;
import com.sydalor.rentauto.activities.ActivityChooseAutoRent;
import com.sydalor.rentauto.adapters.AdapterItemAuto;
import com.sydalor.rentauto.adapters.AdapterItemListView;
import com.sydalor.rentauto.api.Function;
import com.sydalor.rentauto.api.Param;
import com.sydalor.rentauto.items.ItemAuto;
import com.sydalor.rentauto.items.ItemExtra;
import com.sydalor.rentauto.items.ItemExtraItem;
import com.sydalor.rentauto.items.ItemParameter;
import com.sydalor.rentauto.items.ItemRentTariff;
import com.sydalor.rentauto.items.ItemVoucher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the type selector and as the callback target of AdapterItemAuto,
 * which reports rent button taps and row displays by their position in itemsAutoShow.
 */
public class FragmentAutopark extends Fragment implements View.OnClickListener, AdapterItemAuto.OnCallbackListener {
    /**
     * Shown with llData hidden while a request runs; the parse methods and the Firebase callback
     * swap the two back.
     */
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.llData) LinearLayout llData;
    /**
     * Request code for the rent activity, so its result can be told apart in this fragment's
     * onActivityResult.
     */
    private final int START_ACTIVITY_FOR_RESUTL_ACTIVITY_CHOOSE_AUTO_RENT = 1552;
    /**
     * Shared helper for HTTP posts, stored string values, JSON field reads, the online check and
     * image downloads; it is used from both the UI thread and worker threads.
     */
    private Function function = new Function();
    @BindView(R.id.llGetAutoType) LinearLayout llGetAutoType;
    @BindView(R.id.tvAutoType) TextView tvAutoType;
    /**
     * Labels offered in the type selector; the chosen label is also the exact text matched against
     * each car's group in parseAutoData.
     */
    private ArrayList<String> itemsAutoType = new ArrayList<>();
    /**
     * Holds the open type dialog so its item callback can close it; replaced each time the dialog
     * opens.
     */
    private AlertDialog alertList;
    // Данные для парсинга после выполнения запроса
    private ArrayList<ItemVoucher> itemsVoucher = new ArrayList<>();
    /**
     * Every car from the last response, before any filtering by type.
     */
    private ArrayList<ItemAuto> itemsAuto = new ArrayList<>();
    /**
     * Cars whose group equals the current type label; adapter positions index this list, and each
     * successful parse swaps in a new list instead of changing this one in place.
     */
    private ArrayList<ItemAuto> itemsAutoShow = new ArrayList<>();
    /**
     * Null until the first successful parse; each parse makes a new adapter bound to the new
     * itemsAutoShow.
     */
    private AdapterItemAuto adapterItemAuto;
    @BindView(R.id.listView) ListView listView;
    // Данные для структуры работы с изображениями
    private ArrayList<String> loading = new ArrayList<>();
    /**
     * Firebase instance id and token, empty until getDidAndToken fills them; sendDidAndToken posts
     * both to the server.
     */
    private String did = "";
    private String token = "";

    public FragmentAutopark() {
    }

    /**
     * The start-up flags are read again on every view creation. When rent_auto_key_first_main_menu
     * reads "false", the welcome dialog opens and registration also starts at once, because the
     * bonus branch needs that flag to hold other text; the bonus is then requested from the
     * dialog's OK button. When that flag holds other text and rent_auto_key_present reads "false",
     * getMoney runs and registration waits for its answer. In every other case registration starts
     * directly.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autopark, container, false);
        ButterKnife.bind(this, view);
        llGetAutoType.setOnClickListener(this);
        // Типы автомобилей для top menu fragment autopark
        itemsAutoType = new ArrayList<>();
        itemsAutoType.add("Легковой");
        itemsAutoType.add("Внедорожник");
        itemsAutoType.add("Коммерческий");
        itemsAutoType.add("Грузовой");
        boolean requestDidAndTokenNow;
        // Compared as text, so only the exact stored string "false" opens the welcome dialog.
        if (function.getStringResource(getActivity(), "rent_auto_key_first_main_menu").equals("false")) {
            showMessageFirst(0, "Регистрация завершена", "Поздравляем вас с успешной регистацией, теперь вы можете воспользоваться приложением");
        }
        // Получаем бонус, если это не первый запуск и бонус еще не получен
        if (!function.getStringResource(getActivity(), "rent_auto_key_first_main_menu").equals("false")
                && function.getStringResource(getActivity(), "rent_auto_key_present").equals("false")) {
            getMoney();
            requestDidAndTokenNow = false;
        } else {
            requestDidAndTokenNow = true;
        }
        // Иначе сразу получаем did и token
        if (requestDidAndTokenNow) {
            getDidAndToken();
        }
        return view;
    }

    /**
     * The type dialog is its only caller, so the fleet loads only after a type is picked. It posts
     * with no parameters; when CheckInternet fails, only the warning is shown and nothing is sent.
     */
    private void getAutoData() {
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            final ArrayList<Param> params = new ArrayList<>();
            new Thread(new Runnable() {
                @Override public void run() {
                    String answerJson = function.postRequest("https://app.car-rental.example/autoxml/rental.xml.php", params);
                    // A detached fragment has no activity to post to, so the answer is dropped
                    // here.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            parseAutoData("Загрузка списка автомобилей для аренды", answerJson);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Runs on the UI thread. The paths data.vouchers.voucher and data.cars.car are read with
     * getJSONObject and getJSONArray, so when either is absent the exception branch shows the
     * error message; all other fields go through the function check helpers.
     */
    private void parseAutoData(String requestLog, String answerJson) {
        Log.w("Парсинг", requestLog);
        Log.w("Результат", answerJson);
        // postRequest reports failure with this exact text instead of an exception, so it is
        // checked before any JSON parsing.
        if (answerJson.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }
        try {
            // Список загружается заново при каждом выборе типа
            itemsVoucher.clear();
            itemsAuto.clear();
            // Both lists were already emptied, so if parsing fails from here on they keep only
            // what was read so far, while itemsAutoShow and the adapter still hold the previous
            // result.
            JSONObject root = new JSONObject(answerJson);
            JSONObject data = root.getJSONObject("data");
            // JSONObject vouchers
            JSONObject vouchers = data.getJSONObject("vouchers");
            JSONArray voucherArray = vouchers.getJSONArray("voucher");
            // Список vouchers
            for (int i = 0; i < voucherArray.length(); i++) {
                JSONObject voucher = voucherArray.getJSONObject(i);
                String uid = function.checkJsonObjectStringParam(voucher, "UID");
                String discount = function.checkJsonObjectStringParam(voucher, "dicount");
                String amount = function.checkJsonObjectStringParam(voucher, "amount");
                String method = function.checkJsonObjectStringParam(voucher, "method");
                String usesince = function.checkJsonObjectStringParam(voucher, "usesince");
                String weekdays = function.checkJsonObjectStringParam(voucher, "weekdays");
                itemsVoucher.add(new ItemVoucher(uid, discount, amount, method, usesince, weekdays));
            }
            // JSONObject cars
            JSONObject cars = data.getJSONObject("cars");
            JSONArray carArray = cars.getJSONArray("car");
            // Список машин
            for (int i = 0; i < carArray.length(); i++) {
                JSONObject car = carArray.getJSONObject(i);
                String uid = function.checkJsonObjectStringParam(car, "UID");
                String button = function.checkJsonObjectStringParam(car, "button");
                String mark = function.checkJsonObjectStringParam(car, "mark");
                String model = function.checkJsonObjectStringParam(car, "model");
                String complectation = function.checkJsonObjectStringParam(car, "complectation");
                String vin = function.checkJsonObjectStringParam(car, "VIN");
                String year = function.checkJsonObjectStringParam(car, "year");
                String color = function.checkJsonObjectStringParam(car, "color");
                String interior = function.checkJsonObjectStringParam(car, "interior");
                String body = function.checkJsonObjectStringParam(car, "body");
                String engine = function.checkJsonObjectStringParam(car, "engine");
                String volume = function.checkJsonObjectStringParam(car, "volume");
                String power = function.checkJsonObjectStringParam(car, "power");
                String fuel = function.checkJsonObjectStringParam(car, "fuel");
                String gear = function.checkJsonObjectStringParam(car, "gear");
                String doors = function.checkJsonObjectStringParam(car, "doors");
                String run = function.checkJsonObjectStringParam(car, "run");
                String regnumber = function.checkJsonObjectStringParam(car, "regnumber");
                String group = function.checkJsonObjectStringParam(car, "group");
                String comment = function.checkJsonObjectStringParam(car, "comment");
                String deposite = function.checkJsonObjectStringParam(car, "deposite");
                // JSONObject parameters
                JSONObject parameters = function.checkJsonObjectObjectParam(car, "parameters");
                // Every ItemAuto gets a parameter object; a car without parameters gets one with
                // the "Нет данных" text in all seven fields.
                ItemParameter itemParameter;
                if (parameters != null) {
                    String seatsNumber = function.checkJsonObjectStringParam(parameters, "seatsNumber");
                    String capacity = function.checkJsonObjectStringParam(parameters, "capacity");
                    String doorsParam = function.checkJsonObjectStringParam(parameters, "doors");
                    String fuelEx = function.checkJsonObjectStringParam(parameters, "fuelEx");
                    String cargoL = function.checkJsonObjectStringParam(parameters, "cargoL");
                    String cargoW = function.checkJsonObjectStringParam(parameters, "cargoW");
                    String cargoH = function.checkJsonObjectStringParam(parameters, "cargoH");
                    itemParameter = new ItemParameter(seatsNumber, capacity, doorsParam, fuelEx, cargoL, cargoW, cargoH);
                } else {
                    itemParameter = new ItemParameter("Нет данных", "Нет данных", "Нет данных", "Нет данных", "Нет данных", "Нет данных", "Нет данных");
                }
                // JSONObject images, входные данные
                ArrayList<String> images = new ArrayList<>();
                JSONObject JSONObjectImages = function.checkJsonObjectObjectParam(car, "images");
                if (JSONObjectImages != null) {
                    JSONArray JSONArrayImages = function.checkJsonObjectArrayParam(JSONObjectImages, "image");
                    if (JSONArrayImages != null) {
                        for (int j = 0; j < JSONArrayImages.length(); j++) {
                            String imageLink = JSONArrayImages.getString(j);
                            // Only the last "Hi", the size mark, is replaced. For example,
                            // "Hiace_Hi.jpg" becomes "Hiace_Lo.jpg".
                            int hi = imageLink.lastIndexOf("Hi");
                            if (hi >= 0) {
                                imageLink = imageLink.substring(0, hi) + "Lo" + imageLink.substring(hi + 2);
                            }
                            images.add(imageLink);
                        }
                    } else {
                        // A car with no image array, or no images object at all, gets one empty
                        // link instead; an image array with no entries adds nothing.
                        images.add("");
                    }
                } else {
                    images.add("");
                }
                // JSONObject renttarifes
                ArrayList<ItemRentTariff> renttarifes = new ArrayList<>();
                JSONObject renttarifesJSONObject = function.checkJsonObjectObjectParam(car, "renttarifes");
                if (renttarifesJSONObject != null) {
                    // The branch depends on searchInJson finding the text "tarif": in the
                    // serialized object: when it does, tarif is read as one object, otherwise as
                    // an array. When the helper returns null, no tariff is added.
                    if (function.searchInJson(renttarifesJSONObject.toString(), "\"tarif\":")) { // 1 объект
                        JSONObject JSONObjectTarif = function.checkJsonObjectObjectParam(renttarifesJSONObject, "tarif");
                        if (JSONObjectTarif != null) {
                            String uid_r = function.checkJsonObjectStringParam(JSONObjectTarif, "@uid");
                            String bounty = function.checkJsonObjectStringParam(JSONObjectTarif, "@bounty");
                            String dim = function.checkJsonObjectStringParam(JSONObjectTarif, "@dim");
                            String from = function.checkJsonObjectStringParam(JSONObjectTarif, "@from");
                            String till = function.checkJsonObjectStringParam(JSONObjectTarif, "@till");
                            String value = function.checkJsonObjectStringParam(JSONObjectTarif, "$");
                            renttarifes.add(new ItemRentTariff(uid_r, bounty, dim, from, till, value));
                        }
                    } else {
                        JSONArray JSONArrayTarif = function.checkJsonObjectArrayParam(renttarifesJSONObject, "tarif");
                        if (JSONArrayTarif != null) {
                            for (int j = 0; j < JSONArrayTarif.length(); j++) {
                                JSONObject JSONObjectTarif = JSONArrayTarif.getJSONObject(j);
                                String uid_r = function.checkJsonObjectStringParam(JSONObjectTarif, "@uid");
                                String bounty = function.checkJsonObjectStringParam(JSONObjectTarif, "@bounty");
                                String dim = function.checkJsonObjectStringParam(JSONObjectTarif, "@dim");
                                String from = function.checkJsonObjectStringParam(JSONObjectTarif, "@from");
                                String till = function.checkJsonObjectStringParam(JSONObjectTarif, "@till");
                                String value = function.checkJsonObjectStringParam(JSONObjectTarif, "$");
                                renttarifes.add(new ItemRentTariff(uid_r, bounty, dim, from, till, value));
                            }
                        }
                    }
                }
                // JSONObject extras
                JSONObject JSONObjectExtras = function.checkJsonObjectObjectParam(car, "extras");
                JSONArray JSONArrayExtras = function.checkJsonObjectArrayParam(JSONObjectExtras, "extra");
                // Stays empty when no extra array is found for the car.
                ArrayList<ItemExtra> itemsExtras = new ArrayList<>();
                if (JSONArrayExtras != null) {
                    for (int j = 0; j < JSONArrayExtras.length(); j++) {
                        JSONObject JSONObjectExtra = JSONArrayExtras.getJSONObject(j);
                        String name = function.checkJsonObjectStringParam(JSONObjectExtra, "@name");
                        JSONArray JSONArrayItem = function.checkJsonObjectArrayParam(JSONObjectExtra, "item");
                        // A group of one item holds it as an object, and a group may hold none.
                        if (JSONArrayItem == null) {
                            JSONArrayItem = new JSONArray();
                            JSONObject JSONObjectOneItem = function.checkJsonObjectObjectParam(JSONObjectExtra, "item");
                            if (JSONObjectOneItem != null) JSONArrayItem.put(JSONObjectOneItem);
                        }
                        // items
                        ArrayList<ItemExtraItem> itemsExtrasItem = new ArrayList<>();
                        for (int k = 0; k < JSONArrayItem.length(); k++) {
                            JSONObject JSONObjectItem = JSONArrayItem.getJSONObject(k);
                            String uid_i = function.checkJsonObjectStringParam(JSONObjectItem, "@uid");
                            String bounty = function.checkJsonObjectStringParam(JSONObjectItem, "@bounty");
                            String dim = function.checkJsonObjectStringParam(JSONObjectItem, "@dim");
                            String group_i = function.checkJsonObjectStringParam(JSONObjectItem, "@group");
                            String itemtitle = function.checkJsonObjectStringParam(JSONObjectItem, "@itemtitle");
                            String parentuid = function.checkJsonObjectStringParam(JSONObjectItem, "@parentuid");
                            String deposite_i = function.checkJsonObjectStringParam(JSONObjectItem, "@deposite");
                            String price = function.checkJsonObjectStringParam(JSONObjectItem, "@price");
                            String extraValue = function.checkJsonObjectStringParam(JSONObjectItem, "$");
                            String count = function.checkJsonObjectStringParam(JSONObjectItem, "@count");
                            String defaultValue = function.checkJsonObjectStringParam(JSONObjectItem, "@default");
                            itemsExtrasItem.add(new ItemExtraItem(uid_i, bounty, dim, group_i, itemtitle, parentuid, deposite_i, price, extraValue, count, defaultValue));
                        }
                        itemsExtras.add(new ItemExtra(name, itemsExtrasItem));
                    }
                }
                // Every parsed car is kept here whatever its type; filtering happens only after
                // all cars are read.
                itemsAuto.add(new ItemAuto(uid, button, mark, model, complectation, vin, year, color, interior, body, engine, volume, power,
                        fuel, gear, doors, run, regnumber, group, comment, deposite, itemParameter, images, renttarifes, itemsExtras));
            }
            // A fresh list, not a cleared one, so the old adapter keeps its own list until it is
            // replaced. The match is exact and case-sensitive against the label now shown: a car
            // whose group is "Внедорожник" appears only after that label is picked, and one whose
            // group matches no label never appears.
            itemsAutoShow = new ArrayList<>();
            for (int i = 0; i < itemsAuto.size(); i++) {
                if (itemsAuto.get(i).group.equals(tvAutoType.getText().toString())) {
                    itemsAutoShow.add(itemsAuto.get(i));
                }
            }
            // Registering this fragment routes rent taps and row display calls back to
            // onLlBtnRentClick and onShow.
            adapterItemAuto = new AdapterItemAuto(getActivity(), itemsAutoShow);
            adapterItemAuto.setCallbackListener(this);
            // Setting the new adapter redraws the list with the filtered rows.
            listView.setAdapter(adapterItemAuto);
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any parse failure lands here, including a missing required key or an answer that is
            // not JSON; only the message is shown, and the old rows stay on screen.
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при получении данных об автомобилях для аренды");
        }
    }

    // Метод для получения одноразового бонуса
    private void getMoney() {
        // Sends the fixed gift code with the card number stored under
        // rent_auto_key_use_bonus_card. When offline nothing is sent, so the present flag is not
        // set and registration does not start from this path.
        if (CheckInternet()) {
            llProgress.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
            final ArrayList<Param> params = new ArrayList<>();
            // Простые данные
            params.add(new Param("RepayGiftCodeForCard", ""));
            params.add(new Param("GiftCode", "1STAPPUSE"));
            params.add(new Param("CardNumber", function.getStringResource(getActivity(), "rent_auto_key_use_bonus_card")));
            new Thread(new Runnable() {
                @Override public void run() {
                    final String result = function.postRequest("https://app.car-rental.example/api.php", params);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            parseGetMoney("Единоразовое получение 500 рублей на карту премий", result);
                        }
                    });
                }
            }).start();
        }
    }

    // Метод для парсинга ответа на получение одноразового бонуса
    private void parseGetMoney(String requestLog, String result) {
        Log.w("Парсинг", requestLog);
        Log.w("Результат", result);
        if (result.equals("Ошибка при выполнении пост запроса")) {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при выполнении запроса");
            return;
        }
        try {
            JSONObject root = new JSONObject(result);
            // getString throws when ResponceStatus is missing, which sends control to the catch
            // below.
            if (root.getString("ResponceStatus").equalsIgnoreCase("OK")) {
                showMessage(0, "Получен подарок", "Подарок в виде 500 рублей успешно зачеслен на вашу карту премий");
            }
            // Set even when ResponceStatus is not OK, so a refused gift is not requested again;
            // only an exception skips this line and leaves the flag at "false", so the next view
            // creation tries again.
            function.setStringResource(getActivity(), "rent_auto_key_present", "true");
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            // Получаем did, token
            getDidAndToken();
        } catch (Exception e) {
            // On this path registration is not started.
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Ошибка при зачислении подарка в виде 500 рублей на вашу карту премий");
        }
    }

    @Override public void onClick(View view) {
        // Only the type selector is wired to this listener, so any other id does nothing.
        switch (view.getId()) {
            case R.id.llGetAutoType:
                showAlertDialogListWhatAuto(itemsAutoType);
                break;
        }
    }

    @Override public void onLlBtnRentClick(int position) {
        // position comes from the adapter and indexes itemsAutoShow, the list that adapter was
        // built with. The car and the whole voucher list go to the rent activity as extras, so the
        // putExtra overloads used need ItemAuto to be Serializable or Parcelable.
        Intent intent = new Intent(getActivity(), ActivityChooseAutoRent.class);
        intent.putExtra("itemAuto", itemsAutoShow.get(position));
        intent.putExtra("itemsVoucher", itemsVoucher);
        startActivityForResult(intent, START_ACTIVITY_FOR_RESUTL_ACTIVITY_CHOOSE_AUTO_RENT);
    }

    /**
     * Called by the adapter for the row at position. A cached bitmap only triggers a refresh.
     * Otherwise the image is fetched on a worker thread, and the list is refreshed afterwards
     * whether or not a bitmap arrived.
     */
    @Override public void onShow(int position) {
        if (itemsAutoShow.get(position).bitmap != null) {
            Log.w("Наличия bitmap", "bitmap " + position + " загружен, поток не запущен");
            adapterItemAuto.notifyDataSetChanged();
            listView.invalidateViews();
            return;
        }
        // The row's car is taken now, since itemsAutoShow is replaced when the type changes.
        final ItemAuto itemAuto = itemsAutoShow.get(position);
        new Thread(new Runnable() {
            @Override public void run() {
                loadImage(itemAuto);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // position is the one captured when the thread started and may not match
                        // the list after a type change; it is only logged.
                        Log.w("Загрузка bitmap", "bitmap " + position + " загружен");
                        adapterItemAuto.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on worker threads. A link already in loading, compared case-insensitively, makes it
     * return at once, so a row shown twice starts only one download. loading is shared by those
     * threads, so it is checked and changed under its lock.
     */
    public void loadImage(ItemAuto itemAuto) {
        synchronized (loading) {
            // Проверка есть ли текущий id в массиве загружаемых
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemAuto.link)) {
                    return;
                }
            }
            // Добавление текущего id в массив loading, и загрузка bitmap по id
            loading.add(itemAuto.link);
        }
        // Downloaded outside the lock, so different links load in parallel; the bitmap field is
        // written from this worker thread, and a null result leaves the row to try again on its
        // next onShow.
        itemAuto.bitmap = function.loadImage(itemAuto.link);

        // Удаление из массива loading текущий id, он загружен
        synchronized (loading) {
            // Removing the link lets a later onShow for the same car start a new download, for
            // example after this one returned no bitmap.
            for (int i = 0; i < loading.size(); i++) {
                if (loading.get(i).equalsIgnoreCase(itemAuto.link)) {
                    loading.remove(i);
                }
            }
        }
    }

    /*-------------------------------------*/
    /*Диалоги*/
    private void showAlertDialogListWhatAuto(ArrayList<String> items) {
        // Each call builds a new dialog; picking a row shows that label, reloads the fleet for it
        // and closes the dialog. The label is read from itemsAutoType by the picked index, which
        // matches only because the sole caller passes that same list as items.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_list_what_autho, null);
        // Back or an outside tap closes the dialog with the type left unchanged.
        builder.setCancelable(true);
        ListView lv = view.findViewById(R.id.lvWhatAutho);
        AdapterItemListView adapter = new AdapterItemListView(getActivity(), items);
        adapter.setCallbackListener(new AdapterItemListView.OnCallbackListener() {
            @Override public void onItemClickEvent(int id) {
                // Отображаем обновленный тип машины
                tvAutoType.setText(itemsAutoType.get(id));
                // Запускаем проверку и загрузку доступных машин
                getAutoData();
                // Закрываем диалог
                alertList.cancel();
            }
        });
        lv.setAdapter(adapter);
        lv.setVisibility(View.VISIBLE);
        builder.setView(view);
        alertList = builder.create();
        alertList.show();
    }

    // Тип message:0 - success, 1 - Error, 2 - warning.
    private void showMessage(int type, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_btn, null);
        ImageView icSuccess = view.findViewById(R.id.ivPositive);
        ImageView icError = view.findViewById(R.id.ivNegative);
        ImageView icWarning = view.findViewById(R.id.ivWarning);
        // Any other type value leaves the icons as the layout defines them.
        switch (type) {
            case 0:
                icSuccess.setVisibility(View.VISIBLE);
                icError.setVisibility(View.GONE);
                icWarning.setVisibility(View.GONE);
                break;
            case 1:
                icSuccess.setVisibility(View.GONE);
                icError.setVisibility(View.VISIBLE);
                icWarning.setVisibility(View.GONE);
                break;
            case 2:
                icSuccess.setVisibility(View.GONE);
                icError.setVisibility(View.GONE);
                icWarning.setVisibility(View.VISIBLE);
                break;
        }
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        // The OK button cancels the dialog; the builder keeps its default cancelable setting, so
        // back also closes it.
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                alert.cancel();
            }
        });
        alert.show();
    }

    // Тип message:0 - success, 1 - Error, 2 - warning.
    private void showMessageFirst(int type, String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog_btn, null);
        // Not cancelable, so OK is the only way to close it, and the flag change and bonus request
        // below run before it closes.
        builder.setCancelable(false);
        ImageView icSuccess = view.findViewById(R.id.ivPositive);
        ImageView icError = view.findViewById(R.id.ivNegative);
        ImageView icWarning = view.findViewById(R.id.ivWarning);
        switch (type) {
            case 0:
                icSuccess.setVisibility(View.VISIBLE);
                icError.setVisibility(View.GONE);
                icWarning.setVisibility(View.GONE);
                break;
            case 1:
                icSuccess.setVisibility(View.GONE);
                icError.setVisibility(View.VISIBLE);
                icWarning.setVisibility(View.GONE);
                break;
            case 2:
                icSuccess.setVisibility(View.GONE);
                icError.setVisibility(View.GONE);
                icWarning.setVisibility(View.VISIBLE);
                break;
        }
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
        LinearLayout btnOk = view.findViewById(R.id.btnOk);
        builder.setView(view);
        final AlertDialog alert = builder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Writing the flag first stops the welcome dialog from opening again on the next
                // view creation; getMoney then claims the bonus, but sends nothing when offline.
                function.setStringResource(getActivity(), "rent_auto_key_first_main_menu", "true");
                getMoney();
                alert.cancel();
            }
        });
        alert.show();
    }

    /*
     *   Firebase
     */
    public void getDidAndToken() {
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override public void run() {
                // Written on the worker thread before any listener is added, so it is set by the
                // time sendDidAndToken reads it.
                did = FirebaseInstanceId.getInstance().getId();
                Log.w("Firebase Did", did);
                final Task<InstanceIdResult> tokenTask = FirebaseInstanceId.getInstance().getInstanceId();
                tokenTask.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure token keeps its earlier value, which is empty on the first
                        // run.
                        if (!task.isSuccessful()) {
                            Log.w("Firebace Error", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Получаем Instance ID token
                        token = task.getResult().getToken();
                        Log.w("Firebase Token", token);
                    }
                });
                // ПОДПИСКА НА ПОЛУЧЕНИЕ УВЕДОМЛЕНИЙ
                FirebaseMessaging.getInstance().subscribeToTopic("sydalor-app").addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "Выполнена подписка устройства на sydalor-app";
                        if (!task.isSuccessful()) {
                            msg = "Ошибка подписи устройства на sydalor-app";
                        }
                        Log.w("FragmentService", msg);
                        // The device is registered once the token has come, on the main thread;
                        // without a token it is not registered.
                        tokenTask.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override public void onComplete(Task<InstanceIdResult> tokenResult) {
                                // The view changes below need the fragment to be attached.
                                if (getActivity() == null) {
                                    return;
                                }
                                llProgress.setVisibility(View.GONE);
                                llData.setVisibility(View.VISIBLE);
                                if (tokenResult.isSuccessful()) sendDidAndToken();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Posts register-device with did, token and the phone stored under rent_auto_key_phone. It
     * runs no CheckInternet, so whatever postRequest returns, failure text included, reaches
     * parseDidAndToken, which only logs it.
     */
    private void sendDidAndToken() {
        llProgress.setVisibility(View.VISIBLE);
        llData.setVisibility(View.GONE);
        final ArrayList<Param> params = new ArrayList<>();
        // Простые данные
        params.add(new Param("action", "register-device"));
        params.add(new Param("did", did));
        params.add(new Param("phone_token", token));
        params.add(new Param("phone", function.getStringResource(getActivity(), "rent_auto_key_phone")));
        Log.w("action", "register-device");
        Log.w("did", did);
        Log.w("phone_token", token);
        Log.w("phone", function.getStringResource(getActivity(), "rent_auto_key_phone"));
        new Thread(new Runnable() {
            @Override public void run() {
                final String answerJson = function.postRequest("https://app.car-rental.example/push/push1.php", params);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        parseDidAndToken("sendDidAndToken()", answerJson);
                    }
                });
            }
        }).start();
    }

    /**
     * The answer is only logged and nothing in it is checked; the try covers just the view changes
     * that end the wait state.
     */
    private void parseDidAndToken(String requestLog, String answerJson) {
        Log.w("FragmentService - parseDidAndToken(), " + requestLog, answerJson);
        try {
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            llProgress.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            showMessage(1, "Ошибка работы с сервером", "Проблемы при проверке данных отвечающих за полуение уведомлений");
        }
    }

    /*
     *   Методы для проверки подключения к интернету, если не подключен, то отображаем alertDialog
     */
    private boolean CheckInternet() {
        // getAutoData and getMoney call this before showing progress; a false result has already
        // shown the warning, so they simply stop.
        if (function.isOnline(getActivity())) {
            return true;
        } else {
            showMessage(2, "Отсутствует подключение к интернету", "Восстановите соединение и повторите действие еще раз");
            return false;
        }
    }
}
