/*
 * Reads and writes the app's local SQLite database through the Local_data helper. raw_list runs a
 * query and hands the cursor to cursortoList, which turns each row into a RequestList holding a
 * map of strings. cursorToString turns a cursor into JSON array text instead. execSQL works from
 * the context kept by the latest constructor call, so an instance must be created before it is
 * used. The instance insert methods each add one row to a cart, POS bill, rate chart, product or
 * purchase table, on a database that the caller opens and closes.
 */
package com.pellavio.app.naturalagrofarm.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteDb {

    /**
     * Static, so all instances share it and each new SqliteDb replaces it. It is null until the
     * first constructor call.
     */
    private static Context mContext;

    public SqliteDb(Context context) {
        mContext = context;
    }

    /**
     * Opens a readable database with a new helper, runs the query with no bound arguments,
     * converts the rows through cursortoList, then closes the cursor and the database. The finally
     * block closes the database even when the query or the conversion throws; the exception then
     * reaches the caller and no list is returned.
     */
    public static ArrayList<RequestList> raw_list(Context context, String query) {

        ArrayList<RequestList> result;
        SQLiteOpenHelper Local_data = new Local_data(context);
        SQLiteDatabase db = Local_data.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            result = SqliteDb.cursortoList(cursor);
            cursor.close();
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
        return result;

    }

    /**
     * Returns "[]" for an empty cursor, since moveToFirst leaves it after last. Blobs become Base64
     * text. Columns whose put fails are left out of that row.
     */
    public static String cursorToString(Cursor cursor) {
        JSONArray resultSet = new JSONArray();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    try {
                        switch (cursor.getType(i)) {

                            case Cursor.FIELD_TYPE_NULL:
                                // Under org.json, put with a null value removes the name rather
                                // than storing JSON null, so a NULL column has no key in that
                                // row's object.
                                rowObject.put(cursor.getColumnName(i), null);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                // Integers are read as long, so a value beyond int range, such as
                                // 3000000000, keeps its full value.
                                rowObject.put(cursor.getColumnName(i), cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                rowObject.put(cursor.getColumnName(i), cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                // NO_WRAP keeps the Base64 text on a single line inside the JSON
                                // string.
                                rowObject.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                                break;
                        }

                    } catch (JSONException e) {
                    }
                }
            }
            // If two columns share a name, as when a join selects id from two tables, the later
            // column's value replaces the earlier one in the row object.
            resultSet.put(rowObject);
            // moveToNext returns false once it moves past the last row, so the loop ends here as
            // well as through the isAfterLast check.
            if (!cursor.moveToNext()) {
                break;
            }

        }
        return resultSet.toString();
    }

    /**
     * Every value becomes a String: NULL turns into "", numbers into their decimal text and blobs
     * into Base64 text. An empty cursor gives an empty list.
     */
    public static ArrayList<RequestList> cursortoList(Cursor cursor) {
        ArrayList<RequestList> resultSet = new ArrayList<RequestList>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Map<String, String> hasmap = new HashMap<>();
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                if (cursor.getColumnName(i) != null) {
                    // Any exception thrown while a column is read is swallowed, not only JSON
                    // ones, and that column is left out of the row map.
                    try {
                        switch (cursor.getType(i)) {

                            case Cursor.FIELD_TYPE_NULL:
                                hasmap.put(cursor.getColumnName(i), "");
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                hasmap.put(cursor.getColumnName(i), "" + cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                // Doubles are turned into text through concatenation, so a FLOAT
                                // column holding 3 reads back as "3.0".
                                hasmap.put(cursor.getColumnName(i), "" + cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                hasmap.put(cursor.getColumnName(i), cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                hasmap.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                                break;
                        }

                    } catch (Exception e) {
                    }
                }
            }
            // Each row gets its own RequestList built with the map constructor, so its list field
            // stays null; duplicate column names keep only the rightmost value.
            resultSet.add(new RequestList(hasmap));
            if (!cursor.moveToNext()) {
                break;
            }

        }
        return resultSet;
    }

    /**
     * Opens a writable database from mContext, runs one statement that returns no rows, and closes
     * the database even if the statement fails. mContext is null until a SqliteDb has been
     * constructed.
     */
    public static void execSQL(String query) {

        SQLiteOpenHelper Local_data = new Local_data(mContext);
        SQLiteDatabase db = Local_data.getWritableDatabase();
        try {
            db.execSQL(query);
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Inserts one cart_details row from the given strings and stamps it with the current date,
     * yyyyMMdd date and time from MasterFunction. The caller supplies an open database and keeps
     * it; nothing here closes it.
     */
    public void addcart(SQLiteDatabase db, String userid, String categoryid, String productid, String productname, String productunitname, String qty, String productprice, String totalprice, String productimage, String producthindiname) {

        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("categoryid", categoryid);
        values.put("productid", productid);
        values.put("product_name", productname);
        values.put("productunitname", productunitname);
        values.put("qty", qty);
        values.put("productprice", productprice);
        values.put("totalprice", totalprice);
        // reg_date and reg_idate record the same moment; the yyyyMMdd form compares and sorts in
        // date order as text or as a number.
        values.put("reg_date", MasterFunction.date());
        values.put("reg_idate", MasterFunction.date("yyyyMMdd"));
        // This table's time column is regtime, while pos_cart_billwise_details, product_details
        // and product_purchase_list use reg_time, so each key must match its own table.
        values.put("regtime", MasterFunction.time());
        values.put("productimage", productimage);
        values.put("product_Hname", producthindiname);
        db.insert("cart_details", null, values);

    }

    /**
     * Works like addcart but writes to pos_cart_details, keyed by managerId instead of userid, and
     * adds billno.
     */
    public void addToPosBill(SQLiteDatabase db, String managerId, String categoryid, String productid, String productname, String productunitname, String qty, String productprice, String totalprice, String productimage, String producthindiname, String billNo) {

        ContentValues values = new ContentValues();
        values.put("managerId", managerId);
        values.put("categoryid", categoryid);
        values.put("productid", productid);
        values.put("product_name", productname);
        values.put("productunitname", productunitname);
        values.put("qty", qty);
        values.put("productprice", productprice);
        values.put("totalprice", totalprice);
        values.put("reg_date", MasterFunction.date());
        values.put("reg_idate", MasterFunction.date("yyyyMMdd"));
        values.put("regtime", MasterFunction.time());
        values.put("productimage", productimage);
        values.put("product_Hname", producthindiname);
        values.put("billno", billNo);
        // New rows start with IsSync and isBill set to the text "0".
        values.put("IsSync", "0");
        values.put("isBill", "0");
        db.insert("pos_cart_details", null, values);

    }

    /**
     * Adds one row per call to pos_cart_billwise_details; the total goes under total_price, not
     * totalprice as in the item rows.
     */
    public void addToPosBillWise(SQLiteDatabase db, String managerId, String totalprice, String billno) {

        ContentValues values = new ContentValues();
        values.put("managerId", managerId);
        values.put("total_price", totalprice);
        values.put("billno", billno);
        values.put("reg_date", MasterFunction.date());
        values.put("reg_idate", MasterFunction.date("yyyyMMdd"));
        values.put("reg_time", MasterFunction.time());
        values.put("IsSync", "0");
        values.put("isBill", "0");
        db.insert("pos_cart_billwise_details", null, values);

    }

    /**
     * Stores both price and sellprice with a discount in rate_chart; only IsSync is set here, with
     * no isBill column.
     */
    public void addratechart(SQLiteDatabase db, String categoryid, String productid, String productname, String producthindiname, String productunitname, String qty, String price, String sellprice, String discount, String productimage) {

        ContentValues values = new ContentValues();
        values.put("categoryid", categoryid);
        values.put("productid", productid);
        values.put("product_name", productname);
        values.put("product_Hname", producthindiname);
        values.put("productunitname", productunitname);
        values.put("qty", qty);
        values.put("price", price);
        values.put("sellprice", sellprice);
        values.put("productimage", productimage);
        values.put("discount", discount);
        values.put("reg_date", MasterFunction.date());
        values.put("reg_idate", MasterFunction.date("yyyyMMdd"));
        values.put("regtime", MasterFunction.time());
        values.put("IsSync", "0");
        db.insert("rate_chart", null, values);

    }

    /**
     * Takes the registration date fields from the caller and stamps syncdate, syncidate and
     * synctime with the current moment. It only inserts and never looks up or replaces an existing
     * row for the same productId.
     */
    public void productDataSync(SQLiteDatabase db, String productId, String productName, String qty, String price, String reg_date, String reg_idate, String reg_time, String categoryId, String unitId, String status, String productImage, String discount, String MRP, String product_view_type, String product_Hname) {

        ContentValues values = new ContentValues();
        values.put("productId", productId);
        values.put("product_name", productName);
        values.put("qty", qty);
        values.put("price", price);
        values.put("reg_date", reg_date);
        values.put("reg_idate", reg_idate);
        values.put("reg_time", reg_time);
        values.put("categoryId", categoryId);
        values.put("unitId", unitId);
        values.put("status", status);
        values.put("productImage", productImage);
        values.put("Discount", discount);
        values.put("MRP", MRP);
        values.put("Product_view_type", product_view_type);
        values.put("product_Hname", product_Hname);
        values.put("syncdate", MasterFunction.date());
        values.put("syncidate", MasterFunction.date("yyyyMMdd"));
        values.put("synctime", MasterFunction.time());
        db.insert("product_details", null, values);

    }


    /**
     * Adds one product_purchase_list row. purchase_date and purchase_idate come from the caller
     * while the reg fields hold the current moment, so the two differ when an earlier purchase is
     * entered. IsSync and isBill start at "0".
     */
    public void addStockItem(SQLiteDatabase db, String categoryId, String productId, String productName, String productHname, String unitQty, String unitName, String qty, String rate, String userId, String userType, String saleunit, String saleqty, String billNo, String purchase_date, String purchase_idate) {

        ContentValues values = new ContentValues();
        values.put("categoryId", categoryId);
        values.put("productId", productId);
        values.put("productName", productName);
        values.put("productHname", productHname);
        values.put("unit_qty", unitQty);
        values.put("unit_name", unitName);
        values.put("qty", qty);
        values.put("rate", rate);
        values.put("userId", userId);
        values.put("userType", userType);
        values.put("saleunit", saleunit);
        values.put("saleqty", saleqty);
        values.put("reg_date", MasterFunction.date());
        values.put("reg_idate", MasterFunction.date("yyyyMMdd"));
        values.put("reg_time", MasterFunction.time());
        values.put("IsSync", "0");
        values.put("isBill", "0");
        values.put("billno", billNo);
        values.put("purchase_date", purchase_date);
        values.put("purchase_idate", purchase_idate);
        db.insert("product_purchase_list", null, values);

    }


}
