// Stand-in for the app's web API server, for runs and tests on this machine: store keeper and admin
// endpoints, plus the staff-shared ones (login check, profile, app version, category spinner).
package stubs.webapi;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StaffApi extends Api {
    /** Cart order rows of all customers placed in [?, ?] (854188, 854192). */
    private static final String CART_ORDERS = "SELECT o.orderId, o.userId, u.name, u.mobile_no,"
            + " COALESCE(a.delivery_location, '') AS deliverylocation, o.total_price, o.reg_date, o.reg_time, o.status, o.numitem,"
            + " o.processdate FROM cart_order o JOIN app_user u ON u.userId = o.userId LEFT JOIN address a ON a.userId = o.userId"
            + " WHERE o.reg_idate BETWEEN ? AND ? ORDER BY o.orderId DESC";
    /** Purchase rows of one user (8541103, 8541104). */
    private static final String PURCHASES = "SELECT Id, billno, purchase_date, productId, productName, productHname, qty, unit_name,"
            + " rate, reg_date FROM purchase WHERE userId = ?";

    StaffApi(ApiServer srv) {
        super(srv);
    }

    @Override
    void register(Map<String, ApiServer.Endpoint> m) {
        m.put("854163", this::managerProfileInfo);
        m.put("854175", this::appVersionCheck);
        m.put("854184", this::productCategoryList);
        m.put("854188", this::storeKeeperTodayCartList);
        m.put("854189", this::storeKeeperCartItems);
        m.put("854191", this::storeKeeperLoginCheck);
        m.put("854192", this::storeKeeperHistoryCheck);
        m.put("854195", this::adminFirebaseKeyUpdate);
        m.put("854196", this::adminProductCategoryList);
        m.put("854197", this::adminUpdateProductRateChart);
        m.put("8541101", this::addNewStockItem);
        m.put("8541103", this::stockItemView);
        m.put("8541104", this::stockItemViewSearch);
    }

    // ---- shared by staff ----

    /** 854191 STORE_KEEPER_LOGIN_CHECK: the store keeper or admin with that number, else no rows (either way the OTP flow follows). */
    String storeKeeperLoginCheck(Map<String, String> p) throws SQLException {
        return list("SELECT userType AS userTypeId, userId, name, mobile_no FROM app_user WHERE mobile_no = ?"
                + " AND userType IN ('3', '4')", t(p, "mobilno"));
    }

    /** 854163 MANAGER_PROFILE_INFO: the staff user's name and active flag. */
    String managerProfileInfo(Map<String, String> p) throws SQLException {
        return list("SELECT userId, name AS ManagerName, Istatus, userType, mobile_no FROM app_user WHERE userId = ?",
                id(p, "userId"));
    }

    /** 854175 APP_VERSION_CHECK: the current version code. */
    String appVersionCheck(Map<String, String> p) throws SQLException {
        return list("SELECT version_code FROM app_version");
    }

    /** 854184 PRODUCT_CATEGORY_LIST: the categories for the product spinner. */
    String productCategoryList(Map<String, String> p) throws SQLException {
        return list("SELECT categoryId, categoryName, IsType FROM category ORDER BY categoryId");
    }

    // ---- store keeper ----

    /** 854188 STORE_KEEPER_TODAY_CART_DELIVER_USER_LIST: today's cart orders. */
    String storeKeeperTodayCartList(Map<String, String> p) throws SQLException {
        return list(CART_ORDERS, today(), today());
    }

    /** 854192 STORE_KEEPER_HISTORY_CHECK: cart orders in the range. */
    String storeKeeperHistoryCheck(Map<String, String> p) throws SQLException {
        return list(CART_ORDERS, t(p, "startIdate"), t(p, "endIdate"));
    }

    /** 854189 STORE_KEEPER_TODAY_CART_DELIVER_USER_BY_ITEM_LIST: the items of the order. */
    String storeKeeperCartItems(Map<String, String> p) throws SQLException {
        return list(ManagerApi.ORDER_ITEMS, id(p, "orderId"));
    }

    /** 8541101 ADD_NEW_STOCK_ITEM: stores one purchase bill's rows (a re-sent bill replaces its earlier rows). */
    String addNewStockItem(Map<String, String> p) throws SQLException {
        List<Map<String, String>> rows;
        try {
            rows = Json.rows(s(p, "product_purchase_list"));
        } catch (IllegalArgumentException e) {
            return error(e.getMessage());
        }
        if (rows.isEmpty()) return error("no rows");
        Set<String> bills = new LinkedHashSet<String>();
        for (Map<String, String> r : rows) {
            if (nz(r.get("userId")).trim().isEmpty()) return error("row without userId");
            bills.add(nz(r.get("userId")).trim() + "\n" + nz(r.get("billno")).trim());
        }
        for (String b : bills) {
            String[] ub = b.split("\n", -1);
            update("DELETE FROM purchase WHERE userId = ? AND billno = ?", ub[0], ub[1]);
        }
        for (Map<String, String> r : rows) {
            insert("INSERT INTO purchase(clientId, userId, userType, billno, categoryId, productId, productName, productHname,"
                            + " unit_qty, unit_name, qty, rate, saleqty, saleunit, reg_date, reg_idate, reg_time, purchase_date,"
                            + " purchase_idate) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    r.get("Id"), nz(r.get("userId")).trim(), r.get("userType"), nz(r.get("billno")).trim(), r.get("categoryId"),
                    r.get("productId"), nz(r.get("productName")), nz(r.get("productHname")), r.get("unit_qty"),
                    nz(r.get("unit_name")), nz(r.get("qty")), nz(r.get("rate")), r.get("saleqty"), r.get("saleunit"),
                    r.get("reg_date"), nz(r.get("reg_idate")).trim(), r.get("reg_time"), nz(r.get("purchase_date")),
                    nz(r.get("purchase_idate")).trim());
        }
        return OK;
    }

    /** 8541103 STOREKEEPER_STOCK_ITEM_VIEW: the user's purchase rows entered on reg_idate. */
    String stockItemView(Map<String, String> p) throws SQLException {
        return list(PURCHASES + " AND reg_idate = ? ORDER BY Id", t(p, "userId"), t(p, "reg_idate"));
    }

    /** 8541104 STOREKEEPER_STOCK_ITEM_VIEW_SEARCH: the user's purchase rows with a purchase date in the range. */
    String stockItemViewSearch(Map<String, String> p) throws SQLException {
        return list(PURCHASES + " AND purchase_idate BETWEEN ? AND ? ORDER BY purchase_idate, Id", t(p, "userId"),
                t(p, "startIdate"), t(p, "endIdate"));
    }

    // ---- admin ----

    /** 854195 ADMIN_FIREBASE_KEY_UPDATE: stores the push token. */
    String adminFirebaseKeyUpdate(Map<String, String> p) throws SQLException {
        return update("UPDATE app_user SET token = ? WHERE userId = ?", t(p, "token"), id(p, "userId")) == 1
                ? OK : error("unknown userId");
    }

    /** 854196 ADMIN_PRODUCT_CATEGORY_LIST: all categories. */
    String adminProductCategoryList(Map<String, String> p) throws SQLException {
        return list("SELECT categoryId, categoryName, IsType FROM category ORDER BY categoryId");
    }

    /** 854197 ADMIN_UPDATE_PRODUCT_RATE_CHART: sets each product's MRP (price), price (sellprice), Discount; logs the rows. */
    String adminUpdateProductRateChart(Map<String, String> p) throws SQLException {
        List<Map<String, String>> rows;
        try {
            rows = Json.rows(s(p, "rate_chart"));
        } catch (IllegalArgumentException e) {
            return error(e.getMessage());
        }
        for (Map<String, String> r : rows) {
            BigDecimal mrp = num(r.get("price")), sell = num(r.get("sellprice")), discount = num(r.get("discount"));
            update("UPDATE product SET MRP = COALESCE(?, MRP), price = COALESCE(?, price), Discount = COALESCE(?, Discount)"
                    + " WHERE productId = ?", mrp, sell, discount, id(r.get("productid")));
            insert("INSERT INTO rate_chart(clientId, categoryid, productid, product_name, product_Hname, productunitname, qty,"
                            + " price, sellprice, discount, productimage, reg_date, reg_idate, regtime, received_idate)"
                            + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    r.get("Id"), r.get("categoryid"), r.get("productid"), r.get("product_name"), r.get("product_Hname"),
                    r.get("productunitname"), r.get("qty"), r.get("price"), r.get("sellprice"), r.get("discount"),
                    r.get("productimage"), r.get("reg_date"), r.get("reg_idate"), r.get("regtime"), today());
        }
        return OK;
    }
}
