/*
 * Shows and finalises the point-of-sale cart of one bill for the signed-in manager, held in the
 * local pos_cart_details table. On creation it reads the manager id from the user_details
 * preferences and the bill number from the intent. find_total then counts the rows, sums their
 * prices and writes the rounded sum to pos_cart_billwise_details, and fetch_cart_Details fills the
 * list; deleting a row in the adapter reruns both steps in that order. ch_address ends the flow:
 * an empty cart offers a return to the dashboard, a cart with any row older than 30 minutes is
 * wiped, and otherwise orderSent marks both tables billed.
 */
package com.pellavio.app.naturalagrofarm.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.ManagerDashboard;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PosNewBillProductlist extends AppCompatActivity {
    private Context mContext = this;
    private SqliteDb sqliteDb;
    private TextView txt_activityname;
    private ImageView iv_backarrow;
    /**
     * Rounded sum of the bill's row prices from the last find_total; after Math.round it is a
     * whole number still held as a double, so it prints with a trailing .0.
     */
    private double totalAmount = 0;
    private MasterFunction masterFunction;
    /**
     * Row count of the bill as text, set by find_total for the Items label.
     */
    private String itemss = "";
    private String userId = "";
    private String mobileno = "";
    /**
     * Bill number from the BillNo intent extra; every query in this class is scoped by it together
     * with userId.
     */
    private String BillNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_pos_new_bill_productlist);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("POS SELL Details");
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        masterFunction = new MasterFunction(mContext);
        sqliteDb = new SqliteDb(mContext);

        // userId defaults to empty text when the preference is missing, and the queries then look
        // for a managerId of ''.
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "");
        mobileno = sharedPreferences.getString("mobile_no", "");

        // BillNo is null if the extra is absent; sqlValue and String.valueOf then turn it into the
        // text null, so the queries look for a bill literally named null.
        BillNo = getIntent().getStringExtra("BillNo");
        // The header labels and billwise row are refreshed first, then the list; both read the
        // same rows, so the header and the list agree.
        find_total();
        fetch_cart_Details();

    }


    /**
     * Checks the bill's cart before billing it, and the View argument is not read. There are three
     * outcomes: no rows, at least one expired row, or a valid cart that is billed through
     * orderSent.
     */
    public void ch_address(View v) {
        ArrayList<RequestList> cartDetails = sqliteDb.raw_list(mContext, "select * from  pos_cart_details where managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
        // Empty cart: Ok returns to the dashboard, and Cancel only closes the dialog and keeps
        // this screen.
        if (cartDetails.size() == 0) {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(mContext);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle("Information");
            dialogBuilder.setMessage("no any item added in cart. add new item");
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SendToMainActivity();
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } else if (cartDetails.size() > 0) {
            // Now and each row's reg_idate day with its regtime are compared as minutes since the
            // epoch, so a row from an earlier day counts every minute since it was added.
            long currentTime = System.currentTimeMillis() / 60000;
            boolean expired = false;
            // The rows are fetched again for the age check and scanned in order until the first
            // expired one.
            ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from pos_cart_details where  managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
            for (int i = 0; i < requestLists.size(); i++) {
                RequestList requestList = requestLists.get(i);
                String regTime = requestList.hasmap.get("regtime");
                // regtime is stored as 12-hour "hh:mm:ss a" text beside the yyyyMMdd reg_idate.
                long addedTime = masterFunction.dateToMillisecond(requestList.hasmap.get("reg_idate") + " " + regTime, "yyyyMMdd hh:mm:ss a") / 60000;
                // One row older than 30 minutes expires the whole cart; a gap of exactly 30 still
                // passes.
                if ((currentTime - addedTime) > 30) {
                    expired = true;
                    break;
                }
            }
            if (expired == true) {
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("Information");
                alertDialogBuilder.setMessage("your product added in to cart more than 30 minutes. so your cart item has expired.");
                // The dialog can't be dismissed by tapping outside. Both buttons delete every row
                // of this bill and leave for the dashboard, so an expired cart is never billed.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sqliteDb.execSQL("delete from pos_cart_details where  managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
                        SendToMainActivity();
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                       sqliteDb.execSQL("delete from pos_cart_details where managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
                        SendToMainActivity();
                    }
                });
                alertDialogBuilder.show();
            } else {
              // No row is older than 30 minutes, so the bill is marked as billed.
              orderSent();
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK drops the whole back stack, so the dashboard becomes the only
     * activity and back from it does not return to this cart.
     */
    private void SendToMainActivity() {
        Intent intent = new Intent(mContext, ManagerDashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Quotes a value for inline SQL: DatabaseUtils.sqlEscapeString wraps it in single quotes and
     * doubles any inner quote, so O'Neil becomes 'O''Neil'. String.valueOf first turns null into
     * the text null, which is then quoted as 'null'.
     */
    private static String sqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds a fresh CartDetailsAdapter over the bill's current rows each time it runs, which is
     * how the list is refreshed after a delete. A readable Local_data database is opened and
     * closed around it; any exception is printed and leaves the list as it was.
     */
    private void fetch_cart_Details() {
        try {
            SQLiteDatabase db = new Local_data(mContext).getReadableDatabase();
            new SqliteDb(mContext);
            ListView listView = (ListView) findViewById(R.id.list_view);
            ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from pos_cart_details where  managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
            for (int i = 0; i < requestLists.size(); i++) {
                RequestList requestList = requestLists.get(i);
            }
            CartDetailsAdapter cartDetalisAdapter = new CartDetailsAdapter(this, requestLists);
            listView.setAdapter(cartDetalisAdapter);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the bill's rows and sums column index 8 of each, the ninth column of select *, which
     * must parse as a number. Example: prices 120.50 and 79.75 sum to 200.25, Math.round gives
     * 200, and the label reads Total Rs. 200.0.
     */
    private void find_total() {
        SQLiteDatabase db = new Local_data(mContext).getReadableDatabase();
        // This query binds its values as arguments instead of using sqlValue; String.valueOf makes
        // a null bill number the text null, which matches the inline queries.
        Cursor c = db.rawQuery("select * from pos_cart_details where  managerId=? and billno=?", new String[]{String.valueOf(userId), String.valueOf(BillNo)});
        itemss = c.getCount() + "";
        TextView txt_addItems = (TextView) findViewById(R.id.txt_addItems);
        txt_addItems.setText("Items " + itemss);
        totalAmount = 0;
        while (c.moveToNext()) {
            totalAmount = totalAmount + Double.parseDouble(c.getString(8));
        }
        c.close();
        totalAmount = Math.round(totalAmount);
        TextView txt_total = (TextView) findViewById(R.id.txt_total);
        txt_total.setText("Total Rs. " + totalAmount);
        // Keeps one billwise row per manager and bill: it is inserted through db when none exists,
        // and otherwise its total_price is overwritten with the new total.
        ArrayList<RequestList> billwiseList = sqliteDb.raw_list(mContext, "select * from  pos_cart_billwise_details where managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
        if (billwiseList.size() == 0) {
            // This call uses db, so it must run before db.close at the end of the method.
            sqliteDb.addToPosBillWise(db, userId, totalAmount + "", BillNo);
        } else if (billwiseList.size() > 0) {
            // totalAmount is concatenated as text, so the stored value looks like 200.0.
            sqliteDb.execSQL("update pos_cart_billwise_details set total_price='" + totalAmount + "' where managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
        }
        db.close();
    }


    /**
     * Marks every row of the bill and its billwise row with isBill='1', then hands the success
     * message to MasterFunction.posNewBill. It runs only from ch_address, after the empty and
     * expiry checks.
     */
    private void orderSent() {
        sqliteDb.execSQL("update pos_cart_details set isBill='1' where managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
        sqliteDb.execSQL("update pos_cart_billwise_details set isBill='1' where managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
        masterFunction.posNewBill(mContext, "your order successfully place.");
    }

    /**
     * Binds one cart row per list item from the RequestList maps. The list it holds is the one
     * passed in, and fetch_cart_Details replaces it as a whole after a delete.
     */
    private class CartDetailsAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public CartDetailsAdapter(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }

        @Override
        public int getCount() {
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int position) {
            return requestLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View rootView, ViewGroup parent) {
            CartDetailsAdapter.ViewHolder holder;
            // Inflates the row once and caches its views in a ViewHolder tag; recycled rows reuse
            // the holder, and every field is rewritten below.
            if (rootView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(R.layout.template_cartdetails, null);
                holder = new CartDetailsAdapter.ViewHolder();
                holder.txt_qty = (TextView) rootView.findViewById(R.id.txt_qty);
                holder.txt_item = (TextView) rootView.findViewById(R.id.txt_item);
                holder.txt_rate = (TextView) rootView.findViewById(R.id.txt_rate);
                holder.img_image = (CircleImageView) rootView.findViewById(R.id.img_image);
                holder.img_del = (ImageView) rootView.findViewById(R.id.img_del);
                holder.txt_total_amount = (TextView) rootView.findViewById(R.id.txt_total_amount);
                holder.txt_product_name_hn = (TextView) rootView.findViewById(R.id.txt_product_name_hn);
                rootView.setTag(holder);
            } else {
                holder = (CartDetailsAdapter.ViewHolder) rootView.getTag();
            }
            final RequestList requestList = requestLists.get(position);
            holder.txt_qty.setText("Qty : " + requestList.hasmap.get("qty"));
            holder.txt_item.setText(requestList.hasmap.get("product_name"));
            holder.txt_rate.setText("Rs. " + requestList.hasmap.get("productprice"));
            holder.txt_total_amount.setText("Total Amount : " + requestList.hasmap.get("totalprice"));
            String product_Hname = requestList.hasmap.get("product_Hname");
            // The second-language name is shown only when it is non-empty and not the text null or
            // NULL; otherwise the view is hidden.
            if (!product_Hname.equals("") && !product_Hname.equals("null") && !product_Hname.equals("NULL")) {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            } else {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }
            String imgpath = requestList.hasmap.get("productimage");
            // Picasso shows the launcher icon as a placeholder while the product image loads.
            Picasso.with(context).load(imgpath).placeholder(R.mipmap.ic_launcher).into(holder.img_image);
            holder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id is read when the delete icon is tapped, from the row this
                    // view was bound to at that moment.
                    final String productid = requestList.hasmap.get("productid");
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setMessage("are you sure item delete");
                    dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Deletes every row of this product in this bill. find_total then
                            // rewrites the count, the total and the billwise row, and
                            // fetch_cart_Details rebuilds the list with a new adapter.
                            sqliteDb.execSQL("delete from pos_cart_details where productid=" + sqlValue(productid) + " and managerId=" + sqlValue(userId) + " and billno=" + sqlValue(BillNo));
                            find_total();
                            fetch_cart_Details();
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            });
            return rootView;
        }


        class ViewHolder {
            TextView txt_qty, txt_item, txt_rate, txt_total_amount, txt_product_name_hn;
            CircleImageView img_image;
            ImageView img_del;

        }
    }

}
