// Stand-in for the app's backend (stubs/README.md): one state for every api.php host. The first
// field of each post names the action, spelled as the app sends it.
package stubserver;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

    /** A text message the SMS gateway was asked to send. */
    public static class Sms {
        public final String number;
        public final String text;

        Sms(String number, String text) {
            this.number = number;
            this.text = text;
        }
    }

    /** One entry of a bonus card's ledger. */
    public static class Operation {
        public final String name;
        public final BigDecimal income;
        public final BigDecimal spent;
        public final LocalDateTime date;
        public final BigDecimal balance;

        Operation(String name, BigDecimal income, BigDecimal spent, LocalDateTime date, BigDecimal balance) {
            this.name = name;
            this.income = income;
            this.spent = spent;
            this.date = date;
            this.balance = balance;
        }
    }

    /** A stored booking. */
    public static class Order {
        public final String id;
        public final String carUid;
        public final String phone;
        public final LocalDateTime start;
        public final LocalDateTime end;
        public final Map<String, String> form;

        Order(String id, String carUid, String phone, LocalDateTime start, LocalDateTime end, Map<String, String> form) {
            this.id = id;
            this.carUid = carUid;
            this.phone = phone;
            this.start = start;
            this.end = end;
            this.form = form;
        }
    }

    private static final Map<String, BigDecimal> GIFT_CODES = Map.of("1STAPPUSE", new BigDecimal(500));
    private static final String[] PROFILE_KEYS = {"PhoneNumber", "Name", "MiddleName", "LastName", "Birthday", "Gender", "Email", "Blocked"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    private final String catalogue;
    private final Set<String> carUids = new HashSet<>();
    private final Set<String> blocked = new HashSet<>();
    private final Map<String, Map<String, String>> profiles = new HashMap<>();
    private final Map<String, List<String>> cards = new HashMap<>();
    private final Map<String, List<Operation>> ledger = new HashMap<>();
    private final Set<String> gifted = new HashSet<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Sms> sms = new ArrayList<>();
    public final List<Map<String, String>> devices = new ArrayList<>();

    Backend(File dir) throws Exception {
        catalogue = new String(Files.readAllBytes(new File(dir, "rental.json").toPath()), StandardCharsets.UTF_8);
        JSONArray cars = new JSONObject(catalogue).getJSONObject("data").getJSONObject("cars").getJSONArray("car");
        for (int i = 0; i < cars.length(); i++) carUids.add(cars.getJSONObject(i).getString("UID"));
        for (String line : Files.readAllLines(new File(dir, "blocked.txt").toPath())) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) blocked.add(phone(line));
        }
    }

    /** The last 10 digits: the app sends a phone as 10 digits, with 7 or with +7 before them. */
    static String phone(String value) {
        String digits = value.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    synchronized String handle(Map<String, String> form) throws Exception {
        String action = form.isEmpty() ? "" : form.keySet().iterator().next();
        switch (action) {
            case "send":
                sms.add(new Sms(form.get("smsnum"), form.get("Memo")));
                System.out.println("[SMS +" + form.get("smsnum") + "] " + form.get("Memo"));
                return new JSONObject().put("status", "OK").toString();
            case "\u0441heck_status_app_user": {
                String phone = phone(form.get("phone"));
                return new JSONObject().put("registered", profiles.containsKey(phone) ? "1" : "0")
                        .put("blocked", blocked.contains(phone) ? "1" : "0").toString();
            }
            case "import_appuserdata_profile":
                return importProfile(phone(form.get("phone_number")));
            case "export_appuserdata_profile":
                return exportProfile(form);
            case "add_card_byphonenumber": {
                String phone = phone(form.get("PhoneNumber"));
                List<String> list = cards.computeIfAbsent(phone, p -> new ArrayList<>());
                if (!list.contains("+7" + phone)) list.add("+7" + phone);
                return "true";
            }
            case "export_appuserdata_card": {
                List<String> list = new ArrayList<>();
                for (int i = 0; form.containsKey("card[" + i + "]"); i++) list.add(form.get("card[" + i + "]"));
                cards.put(phone(form.get("PhoneNumber")), list);
                return new JSONObject().put("CardList", cardList(list)).toString();
            }
            case "balance_request":
                return new JSONObject().put("Balance", number(balance(form.get("card_number")))).toString();
            case "operation_request":
                return operations(form);
            case "RepayGiftCodeForCard":
                return repayGift(form);
            case "FreeCharge": {
                String card = form.get("CardNumber");
                if (!cardKnown(card)) return status("Error", "Карта не найдена");
                book(card, "Вознаграждение за оплату аренды", new BigDecimal(form.get("Sum")), BigDecimal.ZERO);
                return status("OK", "");
            }
            case "GetScheduleRentCarsUse":
                return schedule(form);
            case "RentCar_Order":
                return order(form);
            default:
                return orderError("Неизвестный запрос");
        }
    }

    private String importProfile(String phone) throws Exception {
        Map<String, String> profile = profiles.get(phone);
        JSONObject answer = new JSONObject();
        for (String key : PROFILE_KEYS) answer.put(key, profile == null ? "" : profile.get(key));
        answer.put("PhoneNumber", "+7" + phone);
        return answer.put("CardList", cardList(cards.getOrDefault(phone, new ArrayList<>()))).toString();
    }

    private String exportProfile(Map<String, String> form) throws Exception {
        String phone = phone(form.get("PhoneNumber"));
        Map<String, String> profile = new LinkedHashMap<>();
        for (String key : PROFILE_KEYS) profile.put(key, form.getOrDefault(key, ""));
        profile.put("PhoneNumber", "+7" + phone);
        profile.put("Blocked", blocked.contains(phone) ? "1" : "0");
        profiles.put(phone, profile);
        JSONObject answer = new JSONObject();
        for (String key : PROFILE_KEYS) answer.put(key.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), profile.get(key));
        return answer.toString();
    }

    /** None is an empty array, one card an object, several an array, as the app reads them. */
    private static Object cardList(List<String> list) throws Exception {
        if (list.isEmpty()) return new JSONArray();
        JSONArray array = new JSONArray();
        for (String card : list) array.put(new JSONObject().put("CardNumber", card));
        return new JSONObject().put("Card", list.size() == 1 ? array.get(0) : array);
    }

    private boolean cardKnown(String card) {
        for (List<String> list : cards.values()) if (list.contains(card)) return true;
        return false;
    }

    public synchronized BigDecimal balance(String card) {
        List<Operation> operations = ledger.get(card);
        return operations == null || operations.isEmpty() ? BigDecimal.ZERO : operations.get(operations.size() - 1).balance;
    }

    private void book(String card, String name, BigDecimal income, BigDecimal spent) {
        ledger.computeIfAbsent(card, c -> new ArrayList<>())
                .add(new Operation(name, income, spent, LocalDateTime.now(), balance(card).add(income).subtract(spent)));
    }

    private static String number(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    private String operations(Map<String, String> form) throws Exception {
        LocalDate from = LocalDate.parse(form.get("date_start"));
        LocalDate till = LocalDate.parse(form.get("date_end"));
        JSONArray found = new JSONArray();
        for (Operation operation : ledger.getOrDefault(form.get("card_number"), new ArrayList<>())) {
            LocalDate day = operation.date.toLocalDate();
            if (day.isBefore(from) || day.isAfter(till)) continue;
            found.put(new JSONObject().put("OperationName", operation.name).put("Income", number(operation.income))
                    .put("Spent", number(operation.spent)).put("Data", operation.date.format(DATE_TIME))
                    .put("SrokeBalance", number(operation.balance)));
        }
        if (found.length() == 0) return new JSONObject().put("Count", 0).toString();
        return new JSONObject().put("Transaction", found.length() == 1 ? found.get(0) : found).toString();
    }

    private String repayGift(Map<String, String> form) throws Exception {
        String card = form.get("CardNumber");
        BigDecimal gift = GIFT_CODES.get(form.get("GiftCode"));
        if (gift == null) return status("Error", "Код подарка не найден");
        if (!cardKnown(card)) return status("Error", "Карта не найдена");
        if (!gifted.add(card + "|" + form.get("GiftCode"))) return status("Error", "Подарок уже получен");
        book(card, "Подарок за регистрацию", gift, BigDecimal.ZERO);
        return status("OK", "");
    }

    private static String status(String status, String comment) throws Exception {
        return new JSONObject().put("ResponceStatus", status).put("Comment", comment).toString();
    }

    private boolean busy(String carUid, LocalDate day) {
        for (Order order : orders) {
            if (order.carUid.equals(carUid) && !day.isBefore(order.start.toLocalDate()) && !day.isAfter(order.end.toLocalDate())) return true;
        }
        return false;
    }

    private String schedule(Map<String, String> form) throws Exception {
        LocalDate from = LocalDate.parse(form.get("DateStart"));
        LocalDate till = LocalDate.parse(form.get("DateEnd"));
        JSONArray days = new JSONArray();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().startsWith("UIDCarList")) continue;
            for (LocalDate day = from; !day.isAfter(till); day = day.plusDays(1)) {
                days.put(new JSONObject().put("UIDCar", field.getValue()).put("Data", day.toString())
                        .put("Available", busy(field.getValue(), day) ? "busy" : "available"));
            }
        }
        return new JSONObject().put("ScheduleRentCarUse", new JSONObject().put("enc_value",
                new JSONObject().put("ScheduleUseData", days))).toString();
    }

    private String order(Map<String, String> form) throws Exception {
        String carUid = form.getOrDefault("UIDCar", "");
        LocalDateTime start = LocalDateTime.parse(form.get("DataStart"));
        LocalDateTime end = LocalDateTime.parse(form.get("DataEnd"));
        if (!carUids.contains(carUid)) return orderError("Автомобиль не найден");
        if (!end.isAfter(start)) return orderError("Окончание аренды должно быть позже её начала");
        for (Order order : orders) {
            if (order.carUid.equals(carUid) && start.isBefore(order.end) && order.start.isBefore(end)) {
                return orderError("Автомобиль уже забронирован в выбранные даты");
            }
        }
        BigDecimal bounty = new BigDecimal(form.getOrDefault("Bounty", "0").replace(',', '.'));
        String card = form.getOrDefault("CardNumber", "");
        if (bounty.signum() > 0) {
            if (!cardKnown(card) || balance(card).compareTo(bounty) < 0) return orderError("Недостаточно бонусов на карте премий");
            book(card, "Оплата аренды бонусами", BigDecimal.ZERO, bounty);
        }
        String id = String.format("RENT-%06d", orders.size() + 1);
        orders.add(new Order(id, carUid, phone(form.getOrDefault("PhoneNumber", "")), start, end, form));
        return new JSONObject().put("Status", "OK").put("WebRefernceID", id).toString();
    }

    private static String orderError(String comment) throws Exception {
        return new JSONObject().put("Status", "Error").put("Comment", comment).toString();
    }

    String catalogue() {
        return catalogue;
    }

    synchronized String registerDevice(Map<String, String> form) throws Exception {
        if (!"register-device".equals(form.get("action"))) return new JSONObject().put("status", "error").toString();
        devices.add(new LinkedHashMap<>(form));
        return new JSONObject().put("status", "ok").toString();
    }
}
