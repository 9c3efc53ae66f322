// Stand-in for the app's web API server, for runs and tests on this machine: manager endpoints
// (recharges, subscription deliveries, cart order delivery, POS sync; api.md section 2, Manager).
package stubs.webapi;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ManagerApi extends Api {
    /** Recharge rows (854164, 854165), wallet w joined with its customer u. */
    private static final String RECHARGE = "SELECT w.Id, w.wdate AS \"date\", w.wtime AS \"time\", u.name, u.mobile_no, w.credit,"
            + " w.collectedStatus FROM wallet w JOIN app_user u ON u.userId = w.userId WHERE w.managerId = ?";
    /** One row per customer subscription with deliveries in [?, ?] (854167, 854171); status pending > delivered > cancelled. */
    private static final String DELIVER_USERS = "SELECT d.userId AS user_id, d.subscriptionId, u.name, u.mobile_no,"
            + " COALESCE(MAX(a.delivery_location), '') AS deliverylocation, COUNT(*) AS deliveries,"
            + " CASE WHEN SUM(CASE WHEN d.orderStatusId = '1' THEN 1 ELSE 0 END) > 0 THEN '1'"
            + " WHEN SUM(CASE WHEN d.orderStatusId = '2' THEN 1 ELSE 0 END) > 0 THEN '2' ELSE '3' END AS orderStatusId"
            + " FROM delivery d JOIN app_user u ON u.userId = d.userId LEFT JOIN address a ON a.userId = d.userId"
            + " WHERE u.managerId = ? AND d.idate BETWEEN ? AND ?"
            + " GROUP BY d.userId, d.subscriptionId, u.name, u.mobile_no ORDER BY d.subscriptionId";
    /** Delivery item rows of one customer (854168, 854172). */
    private static final String DELIVERY_ITEMS = "SELECT d.Id, d.subscriptionId, d.productId, s.product_name, p.product_Hname,"
            + " p.productImage, p.qty AS unitQty, p.unitId, d.qty, d.ddate AS start_date, d.orderStatusId, d.reason"
            + " FROM delivery d JOIN subscription s ON s.subscriptionId = d.subscriptionId JOIN product p ON p.productId = d.productId"
            + " WHERE d.userId = ? AND d.idate BETWEEN ? AND ? AND (? = '' OR CAST(d.subscriptionId AS VARCHAR) = ?)"
            + " ORDER BY d.idate, d.Id";
    /** Cart order rows of the manager's customers processed in [?, ?] (854185, 854193). */
    private static final String CART_ORDERS = "SELECT o.orderId, o.userId, u.mobile_no, u.name,"
            + " COALESCE(a.delivery_location, '') AS deliverylocation, o.processdate, o.total_price, o.status, o.reg_date,"
            + " o.reg_time, o.numitem, o.paymentMode, o.IsCashReceived, o.receiveamount"
            + " FROM cart_order o JOIN app_user u ON u.userId = o.userId LEFT JOIN address a ON a.userId = o.userId"
            + " WHERE u.managerId = ? AND o.process_idate BETWEEN ? AND ? ORDER BY o.orderId DESC";
    /** Items of one cart order (854186; StaffApi 854189). */
    static final String ORDER_ITEMS = "SELECT Id, orderId, productId, product_name, product_Hname, productImage, unitQty, unitId,"
            + " qty, product_price, total_price, orderStatus FROM cart_item WHERE orderId = ? ORDER BY Id";

    ManagerApi(ApiServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("854161", this::userProfileInfo);
        m.put("854162", this::walletRecharge);
        m.put("854164", this::topTransaction);
        m.put("854165", this::transactionHistory);
        m.put("854166", this::userList);
        m.put("854167", this::todayDeliverUserList);
        m.put("854168", this::todayDeliveryListItem);
        m.put("854169", this::todayDeliveryListItemDeliver);
        m.put("854170", this::deliveryTransactionHistory);
        m.put("854171", this::historyDeliverUserList);
        m.put("854172", this::historyDeliveryListItem);
        m.put("854173", this::totalRecharge);
        m.put("854174", this::itemStatusUpdate);
        m.put("854185", this::todayCartDeliverUserList);
        m.put("854186", this::cartItemsOfOrder);
        m.put("854187", this::cartItemOrderUpdate);
        m.put("854193", this::cartHistory);
        m.put("854198", this::syncProductDetails);
        m.put("854199", this::dataSync);
        m.put("8541100", this::firebaseKeyUpdate);
        m.put("8541105", this::categoryDetails);
    }

    // ---- wallet recharge ----

    /** 854161 USER_PROFILE_INFO: the user with that mobile number. */
    String userProfileInfo(Map<String, String> p) throws SQLException {
        return list("SELECT userId, name, mobile_no, userType FROM app_user WHERE mobile_no = ?", t(p, "mobile_no"));
    }

    /** 854162 MANAGER_WALLET_REACHARGE: credits the wallet of the user with that number, recorded for the manager. */
    String walletRecharge(Map<String, String> p) throws SQLException {
        Map<String, String> cust = one("SELECT userId FROM app_user WHERE mobile_no = ?", t(p, "mobile_no"));
        if (cust == null) return "invalid";
        Map<String, String> manager = user(id(p, "userId"));
        if (manager == null) return error("unknown userId");
        BigDecimal amount = num(p.get("recharge_amount"));
        if (amount == null || amount.signum() <= 0) return error("bad recharge_amount");
        wallet(Long.parseLong(cust.get("userId")), amount, BigDecimal.ZERO, "Wallet recharge by " + manager.get("name"),
                Long.valueOf(manager.get("userId")));
        return OK;
    }

    /** 854164 MANAGER_TOP_TRANSACTION: the manager's 10 latest recharges. */
    String topTransaction(Map<String, String> p) throws SQLException {
        return list(RECHARGE + " ORDER BY w.Id DESC LIMIT 10", id(p, "managerId"));
    }

    /** 854165 MANAGER_TRANSACTION_HISTORY: the manager's recharges in the range. */
    String transactionHistory(Map<String, String> p) throws SQLException {
        return list(RECHARGE + " AND w.idate BETWEEN ? AND ? ORDER BY w.Id DESC", id(p, "userId"), t(p, "startIdate"),
                t(p, "endIdate"));
    }

    /** 854173 MANAGER_TOTAL_RECHARGE: all recharges made by the manager. */
    String totalRecharge(Map<String, String> p) throws SQLException {
        return list("SELECT Id, credit, collectedStatus FROM wallet WHERE managerId = ? ORDER BY Id", id(p, "managerId"));
    }

    /** 854166 MANAGER_USER_LIST: customers assigned to the manager. */
    String userList(Map<String, String> p) throws SQLException {
        return list("SELECT u.userId, u.assignedDate, u.name, u.mobile_no, COALESCE(a.delivery_location, '') AS delivery_location"
                + " FROM app_user u LEFT JOIN address a ON a.userId = u.userId WHERE u.managerId = ? AND u.userType = '1'"
                + " ORDER BY u.userId", id(p, "userId"));
    }

    // ---- subscription deliveries ----

    /** 854167 MANAGER__TODAY_DELIVER_USER_LIST: today's deliveries of the manager's customers, by subscription. */
    String todayDeliverUserList(Map<String, String> p) throws SQLException {
        return list(DELIVER_USERS, id(p, "userId"), today(), today());
    }

    /** 854171 MANAGER_HISTORY_DELIVER_USER_LIST: as 854167 over the range. */
    String historyDeliverUserList(Map<String, String> p) throws SQLException {
        return list(DELIVER_USERS, id(p, "userId"), t(p, "startIdate"), t(p, "endIdate"));
    }

    /** 854168 MANAGER_TODAY_DELIVERY_LIST_ITEM: the customer's deliveries today (of subscriptionId when given). */
    String todayDeliveryListItem(Map<String, String> p) throws SQLException {
        String sid = t(p, "subscriptionId");
        return list(DELIVERY_ITEMS, id(p, "customerId"), today(), today(), sid, sid);
    }

    /** 854172 MANAGER_HISTORY_DELIVERY_LIST_ITEM: that subscription's deliveries in the range. */
    String historyDeliveryListItem(Map<String, String> p) throws SQLException {
        String sid = t(p, "subscriptionId");
        return list(DELIVERY_ITEMS, id(p, "customerId"), t(p, "startIdate"), t(p, "endIdate"), sid, sid);
    }

    /** 854169 MANAGER_TODAY_DELIVERY_LIST_ITEM_DELIVER: marks the listed deliveries ("[7, 9]") delivered. */
    String todayDeliveryListItemDeliver(Map<String, String> p) throws SQLException {
        Matcher m = Pattern.compile("\\d+").matcher(s(p, "ItemId"));
        int n = 0;
        while (m.find()) {
            n += update("UPDATE delivery SET orderStatusId = '2', reason = '', updatedBy = ? WHERE Id = ?", id(p, "userId"),
                    Long.parseLong(m.group()));
        }
        return n > 0 ? OK : error("no such delivery");
    }

    /** 854174 MANAGER_ITEM_STATUS_UPDATE: sets one delivery's status ("2" delivered, "3" cancelled) and reason. */
    String itemStatusUpdate(Map<String, String> p) throws SQLException {
        String status = t(p, "orderStatusId");
        if (!status.equals("1") && !status.equals("2") && !status.equals("3")) return error("bad orderStatusId");
        return update("UPDATE delivery SET orderStatusId = ?, reason = ?, updatedBy = ? WHERE Id = ?", status, t(p, "reason"),
                id(p, "userId"), id(p, "ItemId")) == 1 ? OK : error("no such delivery");
    }

    /** 854170 MANAGER_DELIVERY_TRANSACTION_HISTORY: the manager's deliveries in the range, one row each. */
    String deliveryTransactionHistory(Map<String, String> p) throws SQLException {
        return list("SELECT d.Id, d.subscriptionId, d.ddate AS assignedDate, u.name, u.mobile_no,"
                        + " COALESCE(a.delivery_location, '') AS delivery_location, d.orderStatusId, s.product_name, d.qty"
                        + " FROM delivery d JOIN app_user u ON u.userId = d.userId JOIN subscription s ON s.subscriptionId = d.subscriptionId"
                        + " LEFT JOIN address a ON a.userId = d.userId WHERE u.managerId = ? AND d.idate BETWEEN ? AND ?"
                        + " ORDER BY d.idate, d.Id",
                id(p, "userId"), t(p, "startIdate"), t(p, "endIdate"));
    }

    // ---- cart orders ----

    /** 854185 TODAY_CART_DELIVER_USER_LIST: cart orders of the manager's customers due today. */
    String todayCartDeliverUserList(Map<String, String> p) throws SQLException {
        return list(CART_ORDERS, id(p, "userId"), today(), today());
    }

    /** 854193 MANAGER_CART_HISTORY: the manager's cart orders in the range. */
    String cartHistory(Map<String, String> p) throws SQLException {
        return list(CART_ORDERS, id(p, "userId"), t(p, "startIdate"), t(p, "endIdate"));
    }

    /** 854186 TODAY_CART_DELIVER_USER_BY_ITEM_LIST: the items of orderId, whatever its date. */
    String cartItemsOfOrder(Map<String, String> p) throws SQLException {
        return list(ORDER_ITEMS, id(p, "orderId"));
    }

    /** 854187 CART_ITEM_ORDER_UPDATE: marks the order and its items delivered and records the cash received. */
    String cartItemOrderUpdate(Map<String, String> p) throws SQLException {
        String status = t(p, "orderStatusId").isEmpty() ? "1" : t(p, "orderStatusId");
        if (!status.matches("[0-3]")) return error("bad orderStatusId");
        long oid = id(p, "orderId");
        String cash = t(p, "IsCashReceived").equals("1") ? "1" : "0";
        int n = update("UPDATE cart_order SET status = ?, reason = ?, IsCashReceived = ?, receiveamount = ?, deliveredBy = ?"
                + " WHERE orderId = ?", status, t(p, "reason"), cash, t(p, "receiveamount"), id(p, "userId"), oid);
        if (n == 0) return error("no such order");
        update("UPDATE cart_item SET orderStatus = ? WHERE orderId = ?", status, oid);
        return OK;
    }

    // ---- POS ----

    /** 854198 SYNC_PRODUCT_DETAILS: the whole catalogue. */
    String syncProductDetails(Map<String, String> p) throws SQLException {
        return list("SELECT productId, categoryId, product_name, product_Hname, qty, unitId, price, MRP, Discount, productImage,"
                + " status, Product_view_type, reg_date, reg_idate, reg_time FROM product ORDER BY productId");
    }

    /** 8541105 MANAGER_CATAGORY_DETAILS: the categories for the POS screen. */
    String categoryDetails(Map<String, String> p) throws SQLException {
        return list("SELECT categoryId, categoryName, IsType FROM category ORDER BY categoryId");
    }

    /** 854199 DATA_SYNC: stores (or replaces, when re-sent) the POS bill billno with its lines. */
    String dataSync(Map<String, String> p) throws SQLException {
        long mid = id(p, "managerId");
        String billno = t(p, "billno");
        if (user(mid) == null) return error("unknown managerId");
        if (billno.isEmpty()) return error("billno required");
        List<Map<String, String>> heads, lines;
        try {
            heads = Json.rows(s(p, "pos_cart_billwise_details"));
            lines = Json.rows(s(p, "pos_cart_details"));
        } catch (IllegalArgumentException e) {
            return error(e.getMessage());
        }
        Map<String, String> head = null;
        for (Map<String, String> h : heads) {
            if (billno.equals(nz(h.get("billno")).trim())) head = h;
        }
        if (head == null) return error("bill " + billno + " not in pos_cart_billwise_details");
        update("DELETE FROM pos_item WHERE managerId = ? AND billno = ?", mid, billno);
        update("DELETE FROM pos_bill WHERE managerId = ? AND billno = ?", mid, billno);
        insert("INSERT INTO pos_bill(managerId, billno, clientId, total_price, reg_date, reg_idate, reg_time, received_idate)"
                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?)", mid, billno, head.get("Id"), num(head.get("total_price")),
                head.get("reg_date"), head.get("reg_idate"), head.get("reg_time"), today());
        for (Map<String, String> l : lines) {
            if (l.containsKey("billno") && !billno.equals(l.get("billno").trim())) continue;
            insert("INSERT INTO pos_item(managerId, billno, clientId, categoryid, productid, product_name, product_Hname,"
                            + " productunitname, qty, productprice, totalprice, productimage, reg_date, reg_idate, regtime)"
                            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    mid, billno, l.get("Id"), l.get("categoryid"), l.get("productid"), l.get("product_name"),
                    l.get("product_Hname"), l.get("productunitname"), l.get("qty"), l.get("productprice"), l.get("totalprice"),
                    l.get("productimage"), l.get("reg_date"), l.get("reg_idate"), l.get("regtime"));
        }
        return OK;
    }

    /** 8541100 MANAGER_FIREBASE_KEY_UPDATE: stores the push token (reply ignored by the app). */
    String firebaseKeyUpdate(Map<String, String> p) throws SQLException {
        return update("UPDATE app_user SET token = ? WHERE userId = ?", t(p, "token"), id(p, "userId")) == 1
                ? OK : error("unknown userId");
    }
}
