/*
 * A SQLite helper for the local database "naf" at schema version 6. On a fresh install, onCreate
 * builds all seven tables in one pass. On an existing install, onUpgrade brings the database
 * forward with only the steps introduced after its stored version. Both paths must end with the
 * same schema, so a table added to onCreate also needs a matching version-gated step in onUpgrade
 * and a higher version number.
 */
package com.pellavio.app.naturalagrofarm.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Local_data extends SQLiteOpenHelper {
    public static final String db_name="naf";
    /**
     * When this number is raised, Android calls onUpgrade on the next open with the stored number
     * as oldVersion. For example, a database at 4 runs only the <5 and <6 steps.
     */
    public static final int version=6;
    public Local_data(Context context)
    {
        super(context,db_name, null,version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column types and no primary key are declared, so SQLite accepts values of any type
        // and does not stop two rows from having the same session_name.
        String session="Create Table session_details (session_name,session_values)";
        db.execSQL(session);



        // Quantities and prices are declared text, so SQL comparisons or sorting on them work on
        // strings unless the query casts them.
        String cart="Create Table cart_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,userid text,categoryid text," +
                "productid text,product_name text,productunitname text,qty text,productprice text,totalprice text,productimage text," +
                "reg_date text,reg_idate text,regtime text,product_Hname text )";
        db.execSQL(cart);

        String pc="Create Table rate_chart(Id INTEGER PRIMARY KEY AUTOINCREMENT,categoryid text,productid text,product_name text," +
                "product_Hname text,productunitname text,qty text,price text,sellprice text, productimage text,discount text," +
                "reg_date text,reg_idate text,regtime text,IsSync text,lastSyncDate text)";
        db.execSQL(pc);

        String posCart="Create Table pos_cart_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,managerId text,categoryid text," +
                "productid text,product_name text,productunitname text,qty text,productprice text,totalprice text,productimage text," +
                "reg_date text,reg_idate text,regtime text,product_Hname text,IsSync text,billno text,isBill text )";
        db.execSQL(posCart);

        String pdtl="Create Table product_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,productId text,product_name text," +
                "qty text,price text,reg_date text,reg_idate text,reg_time text,categoryId text,unitId text,status text," +
                "productImage text,Discount text,MRP text,Product_view_type text,product_Hname text,syncdate text, syncidate text,synctime text)";
        db.execSQL(pdtl);

        String bill="Create Table pos_cart_billwise_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,managerId text,total_price text," +
                "billno text,reg_date text,reg_idate text,reg_time text,IsSync text,isBill text)";
        db.execSQL(bill);

        String purchase_List="Create table product_purchase_list(Id INTEGER PRIMARY KEY AUTOINCREMENT,categoryId text,productId text," +
                "productName text,productHname text,unit_qty text,unit_name text,qty text,rate text,userId text,userType text," +
                "saleqty text, saleunit text,reg_date text,reg_idate text,reg_time text,IsSync text,billno text,isBill text," +
                "purchase_date text,purchase_idate text)";
        db.execSQL(purchase_List);
    }
    /**
     * Each step runs when oldVersion is below the version that introduced it, so an upgrade runs
     * every step from oldVersion up to the current version, in order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {


        // Each block is an independent if, not an else-if. A database at version 1 therefore runs
        // all four blocks, top to bottom.
        if(oldVersion<2)
        {
            // ALTER TABLE appends the column at the end of the table, which is the same position
            // product_Hname has in onCreate's cart_details.
            String cart="Alter table cart_details add product_Hname text";
            sqLiteDatabase.execSQL(cart);


        }
        if(oldVersion<4)
        {
            // This text must stay identical to the rate_chart and pos_cart_details definitions in
            // onCreate, or upgraded and freshly created databases will differ.
            String pc="Create Table rate_chart(Id INTEGER PRIMARY KEY AUTOINCREMENT,categoryid text,productid text,product_name text," +
                    "product_Hname text,productunitname text,qty text,price text,sellprice text, productimage text,discount text," +
                    "reg_date text,reg_idate text,regtime text,IsSync text,lastSyncDate text)";
            sqLiteDatabase.execSQL(pc);

            String posCart="Create Table pos_cart_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,managerId text,categoryid text," +
                    "productid text,product_name text,productunitname text,qty text,productprice text,totalprice text,productimage text," +
                    "reg_date text,reg_idate text,regtime text,product_Hname text,IsSync text,billno text,isBill text )";
            sqLiteDatabase.execSQL(posCart);

        }

        if(oldVersion<5)
        {
            // These must match onCreate's product_details and pos_cart_billwise_details exactly.
            String pdtl="Create Table product_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,productId text,product_name text," +
                    "qty text,price text,reg_date text,reg_idate text,reg_time text,categoryId text,unitId text,status text," +
                    "productImage text,Discount text,MRP text,Product_view_type text,product_Hname text,syncdate text, syncidate text,synctime text)";
            sqLiteDatabase.execSQL(pdtl);

            String bill="Create Table pos_cart_billwise_details(Id INTEGER PRIMARY KEY AUTOINCREMENT,managerId text,total_price text," +
                    "billno text,reg_date text,reg_idate text,reg_time text,IsSync text,isBill text)";
            sqLiteDatabase.execSQL(bill);
        }

        if(oldVersion<6)
        {
            // This must match onCreate's product_purchase_list definition, column for column.
            String purchase_List="Create table product_purchase_list(Id INTEGER PRIMARY KEY AUTOINCREMENT,categoryId text," +
                    "productId text,productName text,productHname text,unit_qty text,unit_name text,qty text,rate text," +
                    "userId text,userType text,saleqty text, saleunit text,reg_date text,reg_idate text,reg_time text," +
                    "IsSync text,billno text,isBill text,purchase_date text,purchase_idate text)";
            sqLiteDatabase.execSQL(purchase_List);
        }
    }
}
