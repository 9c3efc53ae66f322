/*
 * Shows the local cart rows of one purchase bill and lets each product be deleted. On save it
 * uploads the bill to the server. The user comes from shared preferences and the bill number from
 * the launching intent. onCreate reads these, then find_totall draws the row count on the cart
 * icon and fetch_cart_Details fills the list from the product_purchase_list table. Save runs
 * cartCheck, which either offers to leave an empty cart or calls orderSent; orderSent sets
 * isBill='1' on the bill's rows before starting PostDataAsyncTask, whose upload query only picks
 * rows with that flag. Each delete re-runs the count and the list query, so the badge and the list
 * match the table.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.My;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AddNewStockItemView extends AppCompatActivity {
    private ImageView iv_backarrow;
    private TextView txt_activityname,txt_save;
    private Context mContext=this;
    private MasterFunction masterFunction;
    private SqliteDb sqliteDb;
    /**
     * itemss holds the badge text: empty when the bill has no rows, otherwise the row count as a
     * decimal string. setActionIcon branches on it.
     */
    private String itemss="",userId="",mobileno="";
    private ImageView iv_cart;
    /**
     * BillNo and invoicIDate come from the intent extras and scope every query here. A missing
     * extra stays null, which sqlLiteral turns into the quoted text 'null' rather than SQL NULL.
     */
    private String BillNo="",invoicIDate="",userType="";
    private double totalAmount=0.00;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_add_new_stock_item_view);
        iv_backarrow=(ImageView)findViewById(R.id.iv_backarrow);
        txt_activityname=(TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("ITEM DETAILS");
        iv_cart=(ImageView)findViewById(R.id.iv_cart);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        masterFunction=new MasterFunction(mContext);
        sqliteDb=new SqliteDb(mContext);
        // An absent preference key gives an empty string, so the queries then look for userId=''.
        SharedPreferences sp = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = sp.getString("userid", "");
        mobileno = sp.getString("mobile_no", "");
        userType=sp.getString("userType", "");
        BillNo=getIntent().getStringExtra("BillNo");
        invoicIDate=getIntent().getStringExtra("invoicIDate");
        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartCheck();
            }
        });
        // Both read the same userId/billno filter, so the badge number equals the number of list
        // rows.
        find_totall(userId);
        fetch_cart_Details();
    }
    public void cartCheck(){
        // Only checks whether the bill has any rows at all; their contents are not looked at here.
        String query="select * from  product_purchase_list where userId="+sqlLiteral(userId)+" and billno="+sqlLiteral(BillNo);
        ArrayList<RequestList> requestLists= sqliteDb.raw_list(mContext,query);
        // Empty bill: OK closes the screen, while Cancel only closes the dialog and keeps the user
        // here to add items.
        if(requestLists.size()==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setTitle("Information");
            builder.setMessage("no any item added in cart. add new item");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else  if(requestLists.size()>0){
            orderSent();
        }
    }
    private void fetch_cart_Details() {
        try {
            ListView list_view = (ListView) findViewById(R.id.list_view);
            // Each call builds a new adapter from a fresh query, which is how deletes show up. An
            // exception is printed and leaves the previous adapter in place.
            String query = "select * from product_purchase_list where  userId=" + sqlLiteral(userId) +" and billno="+sqlLiteral(BillNo);
            ArrayList<RequestList> requestListArrayList = sqliteDb.raw_list(mContext, query);
            CartDetailsAdapter detailsAdapter = new CartDetailsAdapter(AddNewStockItemView.this, requestListArrayList);
            list_view.setAdapter(detailsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void orderSent(){
        // The flag must be written before the task starts, because doInBackground selects only
        // rows with isBill='1'. This update runs on the UI thread, so it completes before
        // execute() is called.
        sqliteDb.execSQL("update product_purchase_list set isBill='1' where userId="+sqlLiteral(userId)+" and billno="+sqlLiteral(BillNo));
        PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask();
        postDataAsyncTask.execute();
    }
    /**
     * Quotes a value for inline SQL: sqlEscapeString wraps it in single quotes and doubles any
     * inner quote, so a'b becomes 'a''b'. String.valueOf turns a null argument into the text null,
     * which is then quoted.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    /**
     * Row adapter over one query result. Positions index straight into that list, and item ids are
     * the positions themselves.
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
        public RequestList getItem(int i) {
            return requestLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Inflates only when the ListView offers no recycled row. The holder kept in the tag
            // avoids repeated findViewById calls on reuse.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_add_new_stock_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.txt_qty = (TextView) view.findViewById(R.id.txt_qty);
                viewHolder.txt_item = (TextView) view.findViewById(R.id.txt_item);
                viewHolder.txt_rate = (TextView) view.findViewById(R.id.txt_rate);
                viewHolder.img_del = (ImageView) view.findViewById(R.id.img_del);
                viewHolder.txt_product_name_hn=(TextView)view.findViewById(R.id.txt_product_name_hn);
                viewHolder.txt_date=(TextView)view.findViewById(R.id.txt_date);
                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();
            final RequestList requestList = requestLists.get(i);
            viewHolder.txt_date.setText(requestList.hasmap.get("purchase_date"));
            // Quantity and unit are joined with no space, e.g. qty 5 and unit kg show as "Qty :
            // 5kg".
            viewHolder.txt_qty.setText("Qty : " + requestList.hasmap.get("qty")+requestList.hasmap.get("unit_name"));
            viewHolder.txt_item.setText(requestList.hasmap.get("productName"));
            viewHolder.txt_rate.setText("Rate : " + requestList.hasmap.get("rate"));
            String productNameHn=requestList.hasmap.get("productHname");
            // The secondary name is hidden when it is blank or holds the text null or NULL.
            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's state.
            if(productNameHn.equals("")||productNameHn.equals("null")||productNameHn.equals("NULL")){
                viewHolder.txt_product_name_hn.setText(productNameHn);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);
            }else{
                viewHolder.txt_product_name_hn.setText(productNameHn);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }
            // The listener is reattached on every bind so that it captures this position's row,
            // not the one the recycled view showed before.
            viewHolder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String productid = requestList.hasmap.get("productId");
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setMessage("are you sure item delete");
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Removes every row of this product in the current user's bill, not
                            // only the tapped line. It then recounts the badge and requeries the
                            // list.
                            String DeleteItem = "delete from product_purchase_list where productId=" + sqlLiteral(productid) + " and userId=" + sqlLiteral(userId) + " and billno="+sqlLiteral(BillNo);
                            sqliteDb.execSQL(DeleteItem);
                            find_totall(userId);
                            fetch_cart_Details();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView txt_qty, txt_item, txt_rate, txt_product_name_hn,txt_date;
            ImageView img_del;
        }

    }
    private void find_totall(String active_user) {
        // Only the row count is used; the cursor and database are closed right after counting.
        String query = "select * from product_purchase_list where userId=" + sqlLiteral(active_user) + " and billno="+sqlLiteral(BillNo);
        SQLiteDatabase db = new Local_data(this).getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int totalValue = cursor.getCount();
        cursor.close();
        db.close();
        // Zero rows gives an empty badge string, so the plain icon is shown instead of a "0"
        // badge.
        if (totalValue == 0) {
            itemss = "";
        }else{
            itemss = "" + totalValue;
        }
        setActionIcon();
    }
    private void setActionIcon(){
        if(itemss.equals("")){
            iv_cart.setImageResource(R.drawable.bagg);
        }else{
            iv_cart.setImageBitmap(find_bitmap());
        }
    }
    private Bitmap find_bitmap(){
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bagg);
        return mark(bitmap, itemss);
    }
    // Draws the item count as a badge in the lower right corner of the icon.
    public  Bitmap mark(Bitmap src, String watermark) {
        // The new bitmap keeps the source's size and pixel config. The source is drawn first, at
        // the origin, so the badge lands on top of it.
        int w = src.getWidth();
        int h = src.getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FF9A01"));
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(50);
        textPaint.setAntiAlias(true);
        textPaint.setUnderlineText(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Circle of radius 45, centred 45 px in from the right edge and 60 px up from the bottom.
        // On a 200x200 icon that is centre (155,140), spanning y 95 to 185.
        canvas.drawCircle(w-45, h-60, 45, paint);
        // Text is centred horizontally on the circle's x. Its baseline is at h-40, 20 px below the
        // circle centre, so size-50 glyphs rise from there up into the circle.
        canvas.drawText(watermark, w-45, h-40, textPaint);
        return result;
    }
    /**
     * Uploads bills in the background while a non-cancelable progress dialog blocks input. The
     * returned string selects the message or screen in onPostExecute.
     */
    public class PostDataAsyncTask extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            SQLiteDatabase db = null;
            try {
                HashMap<String, String> map = new HashMap<>();
                db = new Local_data(mContext).getWritableDatabase();
                // Picks every distinct bill of this user on the intent's invoice date that is
                // billed but not yet synced. Unsynced bills from that date are therefore sent
                // along with the current one.
                String billQuery = "select distinct billno  from  product_purchase_list where userId=" + sqlLiteral(userId) + " and purchase_idate="+sqlLiteral(invoicIDate)+" and isBill='1' and IsSync='0'";
                ArrayList<RequestList> billNoList = sqliteDb.raw_list(mContext,billQuery);
                // The same query runs twice: raw_list supplies the bill numbers to loop over, and
                // the cursor supplies the count that decides between uploading and "empty".
                Cursor bill_no_cursor = db.rawQuery(billQuery, null);
                int billCount = bill_no_cursor.getCount();
                bill_no_cursor.close();
                String product_purchase_list="";
                if (billCount > 0) {
                    if(billCount > 0) {
                        // One request per bill. The shared map's single key is overwritten on each
                        // pass, so each request carries only that bill's rows, as the text built
                        // by cursorToString.
                        for (int i = 0; i < billNoList.size(); i++) {
                            String billno = billNoList.get(i).hasmap.get("billno");
                            String qry = "select * from  product_purchase_list where userId=" + sqlLiteral(userId) + " and isBill='1' and billno=" + sqlLiteral(billno);
                            Cursor bill_cursor = db.rawQuery(qry, null);
                            product_purchase_list = SqliteDb.cursorToString(bill_cursor);
                            bill_cursor.close();
                            map.put("product_purchase_list", product_purchase_list);
                            result = My.webMathod(config.ADD_NEW_STOCK_ITEM, map);
                            // Stops at the first reply that is not exactly "success" and returns
                            // it unchanged. Bills already accepted keep IsSync='1', and the rest
                            // stay unsynced for a later save.
                            if (!result.equals("success")) {
                                return result;
                            } else {
                                // Setting IsSync='1' drops the bill out of the selection query on
                                // the next run, so it is not uploaded twice.
                                sqliteDb.execSQL("update product_purchase_list set IsSync='1' where userId=" + sqlLiteral(userId) + " and billno=" + sqlLiteral(billno));
                            }
                        }
                    }else{
                        result="allready";
                    }
                } else {
                    result = "empty";
                }
            } catch (NullPointerException nulp) {
                nulp.printStackTrace();
                // A failure after an accepted bill must not report that bill's success.
                result = "";
            } catch (Exception err) {
                // Any other failure also becomes an empty result, which onPostExecute reports with
                // the generic error.
                err.printStackTrace();
                result = "";
            } finally {
                // Closed on every path, a failed upload included.
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Any result beginning with success after trimming counts as success. userType "3"
            // leads to the storekeeper dashboard, and every other value to the admin dashboard.
            if (result.trim().startsWith("success")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(userType.equals("3")){
                            masterFunction.stoerekeeperDashboard(mContext, "Item added successfully.");
                        }else{
                            masterFunction.adminDashboard(mContext, "Item added successfully.");
                        }
                    }
                });
            } else if (result.trim().equals("empty"))
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        masterFunction.alert(mContext, "No record exists");
                    }
                });
            }
            else if (result.trim().equals("allready"))
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        masterFunction.alert(mContext, "allready data synced");
                    }
                });
            } else
            {
                // Any other text reaches this branch and shows the generic sync error, including
                // the empty string from a caught exception or an unexpected server reply.
                runOnUiThread(new Runnable() {
                    public void run() {
                        masterFunction.alert(mContext, "Error Occured while data synced. please contact to admin.");
                    }
                });

            }
        }
    }

}
