// Stand-in for the payment gateway, a billing service that is not rebuilt here
// (stubs/README.md): it registers orders and answers every one of them as not paid.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PaymentGateway {

    /** A registered order: its number and amount in kopecks. */
    public static class Order {
        public final String orderNumber;
        public final long amount;

        Order(String orderNumber, long amount) {
            this.orderNumber = orderNumber;
            this.amount = amount;
        }
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();

    public synchronized Map<String, Order> orders() {
        return new LinkedHashMap<>(orders);
    }

    synchronized String register(Map<String, String> form, String host) throws Exception {
        String orderNumber = form.getOrDefault("orderNumber", "");
        long amount;
        try {
            amount = Long.parseLong(form.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return error("4", "Сумма заказа указана неверно");
        }
        for (Order order : orders.values()) {
            if (order.orderNumber.equals(orderNumber)) return error("1", "Заказ с таким номером уже зарегистрирован");
        }
        String orderId = UUID.randomUUID().toString();
        orders.put(orderId, new Order(orderNumber, amount));
        return new JSONObject().put("orderId", orderId)
                .put("formUrl", "https://" + host + "/payment/merchants/rent/payment_ru.html?mdOrder=" + orderId).toString();
    }

    synchronized String payment(Map<String, String> form) throws Exception {
        return new JSONObject().put("success", false)
                .put("error", new JSONObject().put("code", "5").put("message", "Оплата не выполнена")).toString();
    }

    synchronized String formPage(String orderId) {
        Order order = orderId == null ? null : orders.get(orderId);
        if (order == null) return "<html><body><p>Заказ не найден</p></body></html>";
        return "<html><body><h3>Заказ № " + order.orderNumber + "</h3><p>Сумма: " + (order.amount / 100) + "." + String.format("%02d", order.amount % 100)
                + " Р</p><p>Заказ не оплачен: платёжный шлюз здесь не принимает оплату.</p></body></html>";
    }

    private static String error(String code, String message) throws Exception {
        return new JSONObject().put("errorCode", code).put("errorMessage", message).toString();
    }
}
