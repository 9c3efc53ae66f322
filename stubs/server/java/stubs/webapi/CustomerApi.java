// Stand-in for the app's web API server, for runs and tests on this machine: sign-in (OTP) and
// customer endpoints, plus the shared PRODUCT_LIST and UPDATE_ADDRESS_CHECK (api.md section 2).
package stubs.webapi;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CustomerApi extends Api {
    /** Columns of a subscription order row (854160, 854176), with product p and subscription s. */
    private static final String ORDER_COLS = "s.subscriptionId, s.start_date, s.end_date, s.payment_status, s.productId,"
            + " s.product_name, p.productImage, p.qty AS unitQty, p.unitId, s.qty, s.total_qty, s.product_price,"
            + " s.total_price, s.deliveries_recharge, s.deliverytime, s.IsSubsribe, s.paymentMode";
    /** Columns of a delivery row (854157, 854177), with delivery d, subscription s and product p. */
    private static final String DELIVERY_COLS = "d.Id, d.subscriptionId, d.productId, s.product_name, p.product_Hname,"
            + " p.productImage, p.qty AS unitQty, p.unitId, d.qty, d.ddate AS start_date, d.orderStatusId, d.reason";
    private static final String DELIVERY_FROM = " FROM delivery d JOIN subscription s ON s.subscriptionId = d.subscriptionId"
            + " JOIN product p ON p.productId = d.productId";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The OTP last sent to each mobile number, until USER_VERIFY accepts it. */
    private final Map<String, String> otps = new HashMap<String, String>();

    CustomerApi(ApiServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("854151", this::otpSend);
        m.put("854152", this::userVerify);
        m.put("854153", this::userLocationUpdate);
        m.put("854154", this::productList);
        m.put("854155", this::updateAddressCheck);
        m.put("854156", this::orderConfirm);
        m.put("854157", this::checkTodayDeliveries);
        m.put("854158", this::categoryList);
        m.put("854159", this::walletList);
        m.put("854160", this::orderHistory);
        m.put("854176", this::userSubscriptionList);
        m.put("854177", this::userSubscriptionDetails);
        m.put("854178", this::userProfile);
        m.put("854179", this::userDeliveryLocationUpdate);
        m.put("854180", this::submitQuery);
        m.put("854181", this::cartItemOrderSent);
        m.put("854182", this::ucartBillwiseList);
        m.put("854183", this::ucartItemWiseList);
        m.put("8541102", this::userFirebaseKeyUpdate);
    }

    // ---- sign-in ----

    /** 854151 OTP_SEND: makes a 4-digit OTP, keeps it for the number and hands it to the SMS gateway (stand-in: log). */
    String otpSend(Map<String, String> p) {
        String mobile = t(p, "mobile_no");
        if (mobile.isEmpty()) return error("mobile_no required");
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        otps.put(mobile, otp);
        srv.sendSms("OTP " + otp + " to " + mobile);
        return OK;
    }

    /**
     * 854152 USER_VERIFY: "invalid" unless otp is the one last sent to the number (then forgotten); else finds the
     * user by mobile number, creating a customer of the first manager if none.
     */
    String userVerify(Map<String, String> p) throws SQLException {
        String mobile = t(p, "mobile_no");
        if (mobile.isEmpty()) return error("mobile_no required");
        if (!t(p, "otp").equals(otps.get(mobile))) return "invalid";
        otps.remove(mobile);
        Map<String, String> u = one("SELECT userId, userType FROM app_user WHERE mobile_no = ?", mobile);
        if (u != null) return OK + "#" + u.get("userId") + "#" + u.get("userType");
        Map<String, String> m = one("SELECT MIN(userId) AS id FROM app_user WHERE userType = '2'");
        Long managerId = m == null || m.get("id") == null ? null : Long.valueOf(m.get("id"));
        long id = insert("INSERT INTO app_user(name, mobile_no, userType, Istatus, managerId, assignedDate, reg_idate)"
                + " VALUES(?, ?, '1', '1', ?, ?, ?)", t(p, "name"), mobile, managerId, todayDmy(), today());
        return OK + "#" + id + "#1";
    }

    /** 854153 USER_LOCATION_UPDATE: sets the name and creates or replaces the address. */
    String userLocationUpdate(Map<String, String> p) throws SQLException {
        long uid = id(p, "userid");
        if (user(uid) == null) return error("unknown userid");
        update("UPDATE app_user SET name = ? WHERE userId = ?", t(p, "name"), uid);
        saveAddress(uid, p);
        return OK;
    }

    /** 854179 USER_DELIVERY_LOCATION_UPDATE: updates or creates the address. */
    String userDeliveryLocationUpdate(Map<String, String> p) throws SQLException {
        long uid = id(p, "userid");
        if (user(uid) == null) return error("unknown userid");
        saveAddress(uid, p);
        return OK;
    }

    private void saveAddress(long uid, Map<String, String> p) throws SQLException {
        Object[] v = {t(p, "deliveryLocation"), t(p, "flat_no"), t(p, "block"), t(p, "buildingstreet"), t(p, "pincode"),
                p.get("latitude"), p.get("longitude"), uid};
        if (update("UPDATE address SET delivery_location = ?, flat_no = ?, wing = ?, Building_StreetAddress = ?, pincode = ?,"
                + " latitude = COALESCE(?, latitude), longitude = COALESCE(?, longitude) WHERE userId = ?", v) == 0) {
            insert("INSERT INTO address(delivery_location, flat_no, wing, Building_StreetAddress, pincode, latitude, longitude, userId)"
                    + " VALUES(?, ?, ?, ?, ?, COALESCE(?, '0.0'), COALESCE(?, '0.0'), ?)", v);
        }
    }

    // ---- shared ----

    /** 854154 PRODUCT_LIST: the category's products. */
    String productList(Map<String, String> p) throws SQLException {
        return list("SELECT productId, categoryId, product_name, product_Hname, qty, unitId, price, MRP, Discount, productImage,"
                + " status FROM product WHERE categoryId = ? ORDER BY productId", id(p, "categoryId"));
    }

    /** 854155 UPDATE_ADDRESS_CHECK: the user's delivery address (no rows: none yet). */
    String updateAddressCheck(Map<String, String> p) throws SQLException {
        return list("SELECT deliveryId, delivery_location, flat_no, wing, Building_StreetAddress, pincode FROM address"
                + " WHERE userId = ?", id(p, "userId"));
    }

    /** 854158 CATEGORY_LIST: all categories. */
    String categoryList(Map<String, String> p) throws SQLException {
        return list("SELECT categoryId, categoryName, categoryImage, IsType FROM category ORDER BY categoryId");
    }

    // ---- subscription orders ----

    /**
     * 854156 ORDER_CONFIRM: a subscription order with one pending delivery a day from start_idate to
     * end_idate (a once order: start day only).
     * Wallet payment debits total_price and marks it paid.
     */
    String orderConfirm(Map<String, String> p) throws SQLException {
        long uid = id(p, "user_id");
        if (user(uid) == null) return error("unknown user_id");
        Map<String, String> prod = one("SELECT productId, categoryId, product_name, price FROM product WHERE productId = ?",
                id(p, "product_id"));
        if (prod == null) return error("unknown product_id");
        long qty = id(p, "qty");
        if (qty < 1) return error("bad qty");
        LocalDate start = idate(s(p, "start_idate")), end = idate(s(p, "end_idate"));
        if (start == null) return error("bad start_idate");
        if (!"1".equals(t(p, "IsSubsribe"))) {
            end = start;
        } else if (end == null) {
            return error("bad end_idate");
        }
        long days = ChronoUnit.DAYS.between(start, end) + 1;
        if (days > 400) return error("period too long");
        BigDecimal price = num(p.get("product_price")), total = num(p.get("total_price"));
        if (price == null) price = new BigDecimal(prod.get("price"));
        if (total == null) total = price.multiply(BigDecimal.valueOf(qty * days));
        long sid = insert("INSERT INTO subscription(userId, categoryId, productId, product_name, product_price, qty, total_qty,"
                        + " deliveries_recharge, IsSubsribe, start_date, end_date, start_idate, end_idate, total_price, paymentMode,"
                        + " deliveryId, deliverytime, unitname, payment_status, order_idate, reg_date, reg_time)"
                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?, ?)",
                uid, Long.valueOf(prod.get("categoryId")), Long.valueOf(prod.get("productId")),
                t(p, "product_name").isEmpty() ? prod.get("product_name") : t(p, "product_name"), price, qty,
                t(p, "total_qty"), s(p, "deliveries_recharge"), t(p, "IsSubsribe"), start.format(DMY), end.format(DMY),
                start.format(IDATE), end.format(IDATE), total, t(p, "paymentMode"), t(p, "deliveryId"), t(p, "deliverytime"),
                t(p, "unitname"), today(), todayDmy(), now());
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            insert("INSERT INTO delivery(subscriptionId, userId, productId, idate, ddate, qty, orderStatusId, reason)"
                    + " VALUES(?, ?, ?, ?, ?, ?, '1', '')", sid, uid, Long.valueOf(prod.get("productId")),
                    d.format(IDATE), d.format(DMY), qty);
        }
        if ("2".equals(t(p, "paymentMode"))) {
            wallet(uid, BigDecimal.ZERO, total, "Paid for subscription order: " + sid, null);
            update("UPDATE subscription SET payment_status = '1' WHERE subscriptionId = ?", sid);
        }
        return OK + "#" + sid;
    }

    /** 854157 CHECK_TODAY_DELIVERIES: the customer's deliveries on idate. */
    String checkTodayDeliveries(Map<String, String> p) throws SQLException {
        return list("SELECT " + DELIVERY_COLS + DELIVERY_FROM + " WHERE d.userId = ? AND d.idate = ? ORDER BY d.Id",
                id(p, "userId"), t(p, "idate"));
    }

    /** 854160 ORDER_HISTORY: the user's subscription orders placed in, or delivering in, the range. */
    String orderHistory(Map<String, String> p) throws SQLException {
        String from = t(p, "startIdate"), to = t(p, "endIdate");
        return list("SELECT " + ORDER_COLS + ", p.product_Hname FROM subscription s JOIN product p ON p.productId = s.productId"
                        + " WHERE s.userId = ? AND (s.order_idate BETWEEN ? AND ? OR (s.start_idate <= ? AND s.end_idate >= ?))"
                        + " ORDER BY s.subscriptionId DESC",
                id(p, "userId"), from, to, to, from);
    }

    /** 854176 USER_SUBSCRIPTION_LIST: the user's subscription orders, or only SubsciptionId when set. */
    String userSubscriptionList(Map<String, String> p) throws SQLException {
        String sid = t(p, "SubsciptionId");
        return list("SELECT " + ORDER_COLS + " FROM subscription s JOIN product p ON p.productId = s.productId"
                        + " WHERE s.userId = ? AND (? = '' OR CAST(s.subscriptionId AS VARCHAR) = ?) ORDER BY s.subscriptionId DESC",
                id(p, "userId"), sid, sid);
    }

    /** 854177 USER_SUBSCRIPTION_DETAILS: one row per delivery of the subscription. */
    String userSubscriptionDetails(Map<String, String> p) throws SQLException {
        return list("SELECT " + DELIVERY_COLS + DELIVERY_FROM
                        + " WHERE d.userId = ? AND CAST(d.subscriptionId AS VARCHAR) = ? ORDER BY d.idate, d.Id",
                id(p, "userId"), t(p, "SubsciptionId"));
    }

    // ---- wallet, profile, support ----

    /** 854159 WALLET_LIST: all wallet entries of the user. */
    String walletList(Map<String, String> p) throws SQLException {
        return list("SELECT Id, credit, debit, wdate AS \"date\", wtime AS \"time\", description FROM wallet WHERE userId = ?"
                + " ORDER BY Id", id(p, "userId"));
    }

    /** 854178 USER_PROFILE: the user and their address. */
    String userProfile(Map<String, String> p) throws SQLException {
        return list("SELECT u.userId, u.name, u.mobile_no, COALESCE(a.delivery_location, '') AS delivery_location,"
                + " COALESCE(a.flat_no, '') AS flat_no, COALESCE(a.Building_StreetAddress, '') AS Building_StreetAddress,"
                + " COALESCE(a.pincode, '') AS pincode, COALESCE(a.wing, '') AS wing"
                + " FROM app_user u LEFT JOIN address a ON a.userId = u.userId WHERE u.userId = ?", id(p, "userid"));
    }

    /** 854180 SUBMIT_QUERY: stores the support query. */
    String submitQuery(Map<String, String> p) throws SQLException {
        long uid = id(p, "userId");
        if (user(uid) == null) return error("unknown userId");
        insert("INSERT INTO support_query(userId, title, message, reg_date, reg_idate, reg_time) VALUES(?, ?, ?, ?, ?, ?)",
                uid, s(p, "title"), s(p, "message"), todayDmy(), today(), now());
        return OK;
    }

    /** 8541102 USER_FIREBASE_KEY_UPDATE: stores the push token. */
    String userFirebaseKeyUpdate(Map<String, String> p) throws SQLException {
        return update("UPDATE app_user SET token = ? WHERE userId = ?", t(p, "token"), id(p, "userId")) == 1
                ? OK : error("unknown userId");
    }

    // ---- cart orders ----

    /** 854181 CART_ITEM_ORDER_SENT: a cart order (status 0) with its items; wallet payment debits totalAmount. */
    String cartItemOrderSent(Map<String, String> p) throws SQLException {
        long uid = id(p, "userId");
        if (user(uid) == null) return error("unknown userId");
        List<Map<String, String>> lines;
        try {
            lines = Json.rows(s(p, "cart_details"));
        } catch (IllegalArgumentException e) {
            return error("cart_details: " + e.getMessage());
        }
        if (lines.isEmpty()) return error("empty cart");
        BigDecimal total = num(p.get("totalAmount"));
        if (total == null) return error("bad totalAmount");
        long oid = insert("INSERT INTO cart_order(userId, mobileno, paymentMode, deliveryId, total_price, status, processdate,"
                        + " process_idate, reg_date, reg_idate, reg_time, numitem) VALUES(?, ?, ?, ?, ?, '0', ?, ?, ?, ?, ?, ?)",
                uid, t(p, "mobileno"), t(p, "paymentMode"), t(p, "deliveryId"), total, todayDmy(), today(), todayDmy(),
                today(), now(), lines.size());
        for (Map<String, String> l : lines) {
            long pid = id(l.get("productid"));
            Map<String, String> prod = one("SELECT categoryId, product_name, product_Hname, qty, unitId, price, productImage"
                    + " FROM product WHERE productId = ?", pid);
            BigDecimal price = num(l.get("productprice"));
            if (price == null) price = prod == null ? BigDecimal.ZERO : new BigDecimal(prod.get("price"));
            BigDecimal qty = num(l.get("qty"));
            BigDecimal lineTotal = num(l.get("totalprice"));
            if (lineTotal == null) lineTotal = qty == null ? price : price.multiply(qty);
            insert("INSERT INTO cart_item(orderId, clientId, productId, categoryId, product_name, product_Hname, productImage,"
                            + " unitQty, unitId, qty, product_price, total_price, orderStatus, reg_date, reg_idate, regtime)"
                            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?, ?)",
                    oid, l.get("Id"), pid < 0 ? null : pid, pick(l, "categoryid", prod, "categoryId"),
                    pick(l, "product_name", prod, "product_name"), pick(l, "product_Hname", prod, "product_Hname"),
                    pick(l, "productimage", prod, "productImage"), pick(l, "productunitname", prod, "qty"),
                    prod == null ? "" : prod.get("unitId"), nz(l.get("qty")), price, lineTotal,
                    l.get("reg_date"), l.get("reg_idate"), l.get("regtime"));
        }
        if ("2".equals(t(p, "paymentMode"))) {
            wallet(uid, BigDecimal.ZERO, total, "Paid for cart order no. " + oid, null);
        }
        return OK + "#" + oid;
    }

    /** The line's value, else the product's, else "". */
    private static String pick(Map<String, String> line, String key, Map<String, String> prod, String prodKey) {
        String v = line.get(key);
        if (v != null && !v.trim().isEmpty() && !v.equals("null")) return v;
        return prod == null ? "" : nz(prod.get(prodKey));
    }

    /** 854182 UCART_BILLWISE_LIST: the user's cart orders placed in the range. */
    String ucartBillwiseList(Map<String, String> p) throws SQLException {
        return list("SELECT orderId, userId, status, total_price, numitem, paymentMode, processdate, reg_date, reg_time"
                        + " FROM cart_order WHERE userId = ? AND reg_idate BETWEEN ? AND ? ORDER BY orderId DESC",
                id(p, "userId"), t(p, "startIdate"), t(p, "endIdate"));
    }

    /** 854183 UCART_ITEM_WISE_LIST: the items of cart order subscriptionId (of customerId). */
    String ucartItemWiseList(Map<String, String> p) throws SQLException {
        long customer = p.containsKey("customerId") ? id(p, "customerId") : id(p, "userId");
        return list("SELECT i.Id, i.orderId, i.productId, i.product_name, i.product_Hname, i.productImage, i.unitQty, i.unitId,"
                        + " i.qty, i.product_price, i.total_price, i.orderStatus FROM cart_item i"
                        + " JOIN cart_order o ON o.orderId = i.orderId WHERE i.orderId = ? AND o.userId = ? ORDER BY i.Id",
                id(p, "subscriptionId"), customer);
    }
}
