// Stand-in for the app's web API server, for runs and tests on this machine: helpers shared by the
// endpoint classes (parameters, dates, list replies, database calls).
package stubs.webapi;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

abstract class Api {
    static final String OK = "success";
    static final DateTimeFormatter IDATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.ENGLISH);

    final ApiServer srv;

    Api(ApiServer srv) {
        this.srv = srv;
    }

    abstract void register(Map<String, ApiServer.Endpoint> m);

    // ---- parameters ----

    /** The parameter as sent, or "" when absent. */
    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    /** The parameter trimmed, or "" when absent. */
    static String t(Map<String, String> p, String k) {
        return s(p, k).trim();
    }

    /** An id parameter; -1 (matches nothing) when absent or not a number. */
    static long id(Map<String, String> p, String k) {
        return id(p.get(k));
    }

    static long id(String v) {
        try {
            return Long.parseLong(v == null ? "" : v.trim());
        } catch (NumberFormatException e) {
            try {
                BigDecimal d = new BigDecimal(v.trim()); // "7.0"
                return d.stripTrailingZeros().scale() <= 0 ? d.longValueExact() : -1;
            } catch (RuntimeException e2) {
                return -1;
            }
        }
    }

    /** A number ("97.0", "500"), or null when absent or not a number. */
    static BigDecimal num(String v) {
        try {
            return v == null ? null : new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A yyyyMMdd date, or null. */
    static LocalDate idate(String v) {
        try {
            return LocalDate.parse(v.trim(), IDATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String today() {
        return LocalDate.now().format(IDATE);
    }

    static String todayDmy() {
        return LocalDate.now().format(DMY);
    }

    static String now() {
        return LocalTime.now().format(TIME);
    }

    static String nz(String v) {
        return v == null ? "" : v;
    }

    static String error(String why) {
        return "error: " + why;
    }

    // ---- database ----

    /** A list reply for the query. */
    String list(String sql, Object... params) throws SQLException {
        return Json.success(srv.query(sql, params));
    }

    List<Map<String, String>> query(String sql, Object... params) throws SQLException {
        return srv.query(sql, params);
    }

    /** The first row, or null. */
    Map<String, String> one(String sql, Object... params) throws SQLException {
        List<Map<String, String>> r = srv.query(sql, params);
        return r.isEmpty() ? null : r.get(0);
    }

    long insert(String sql, Object... params) throws SQLException {
        return srv.insert(sql, params);
    }

    int update(String sql, Object... params) throws SQLException {
        return srv.update(sql, params);
    }

    Map<String, String> user(long userId) throws SQLException {
        return one("SELECT userId, name, mobile_no, userType, Istatus, managerId FROM app_user WHERE userId = ?", userId);
    }

    /** A wallet entry; recharges carry their manager and collectedStatus "0". */
    void wallet(long userId, BigDecimal credit, BigDecimal debit, String description, Long managerId) throws SQLException {
        insert("INSERT INTO wallet(userId, credit, debit, description, idate, wdate, wtime, managerId, collectedStatus)"
                        + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                userId, credit, debit, description, today(), todayDmy(), now(), managerId, managerId == null ? null : "0");
    }
}
