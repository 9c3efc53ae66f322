/*
 * Screen for building a purchase bill. It requests the product categories into a spinner, then the
 * chosen category's products into a list, and each product row takes a quantity, a rate and a unit
 * that are written to the local SQLite table product_purchase_list under the user and a bill
 * number. The bill number is the time in milliseconds when the activity is created, so each new
 * instance starts an empty cart. After each add and on every resume, the rows of this bill are
 * counted and the count is drawn on the cart icon. Proceed opens the next screen only when at
 * least one row exists.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SelectDateDialog;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AddNewStockItem extends AppCompatActivity {
    /**
     * The activity's own context, used for requests, dialogs, adapters and database helpers
     * throughout.
     */
    private Context mContext = this;
    private ImageView iv_backarrow, iv_cart;

    private TextView txt_activityname, txt_proceed;
    /**
     * All four are set together from the selected spinner row; categoryId is the filter sent with
     * the product list request.
     */
    private String categoryId = "", categoryName = "", SelectedCategoryId = "", SelectedCategoryName = "";
    /**
     * Read from the user_details preferences in onCreate; when a key is absent the value stays
     * empty, and the cart queries then match rows stored under an empty userId.
     */
    private String userId = "", mobileno = "", userType = "";
    /**
     * Set once in onCreate. Every read, insert and delete on product_purchase_list filters on it,
     * so rows stored by an earlier instance of this screen are never counted or replaced here.
     */
    private String BillNo = "";
    private MasterFunction masterFunction;
    private EditText edt_invoice_date;
    private Spinner ddl_categroy_name;
    private ListView list_view;
    private TextView tv_total;
    /**
     * Cart row count as text, or empty when the count is zero; setActionIcon chooses between the
     * plain icon and the badged one by this value.
     */
    private String itemss = "";
    private SqliteDb sqliteDb;
    /**
     * Today's date, taken only in onCreate; month is Calendar's zero-based month. Nothing in this
     * class changes them after the user picks a date.
     */
    private int day, month, year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/mandali_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_add_new_stock_item);
        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("ADD PURCHASE ITEM");
        // Recreating the activity, for example on rotation, runs this again and starts a new bill,
        // leaving earlier rows in the table but outside every query here.
        BillNo = System.currentTimeMillis() + "";
        SharedPreferences sp = getSharedPreferences("user_details", MODE_PRIVATE);
        userId = sp.getString("userid", "");
        mobileno = sp.getString("mobile_no", "");
        userType = sp.getString("userType", "");

        list_view = (ListView) findViewById(R.id.list_view);
        ddl_categroy_name = (Spinner) findViewById(R.id.ddl_categroy_name);
        tv_total = (TextView) findViewById(R.id.tv_total);

        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        txt_proceed = (TextView) findViewById(R.id.txt_proceed);

        masterFunction = new MasterFunction(mContext);
        sqliteDb = new SqliteDb(mContext);

        edt_invoice_date = (EditText) findViewById(R.id.edt_invoice_date);
        // SendToViewDetails and addTocart later turn '-' into '/' and read this text as
        // dd/MM/yyyy, so it must stay in day, month, year order with either separator.
        edt_invoice_date.setText(masterFunction.date());
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DATE);
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edt_invoice_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and always starts from the date captured in
                // onCreate, not from the date currently in the field.
                SelectDateDialog datePicker = new SelectDateDialog(mContext, year, month, day, edt_invoice_date);
                datePicker.onCreateDialog(111).show();
            }
        });
        ddl_categroy_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
                try {
                    // The id and name are read back from the selected row's text views, which
                    // productCategoryViewListAdapter.getView filled. If the view is null, the
                    // empty catch skips the product reload and the previous selection stays in
                    // effect.
                    TextView tv_category_name = (TextView) view.findViewById(R.id.txt_Category_name);
                    TextView tv_category_id = (TextView) view.findViewById(R.id.txt_Category_id);
                    SelectedCategoryId = tv_category_id.getText().toString();
                    SelectedCategoryName = tv_category_name.getText().toString();
                    categoryId = SelectedCategoryId;
                    categoryName = SelectedCategoryName;
                    // Each selection sends a new product request; its reply replaces the whole
                    // list.
                    prorductList();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The category reply sets the spinner adapter, and the selection that follows is what
        // loads the first product list.
        categoryList();
        // With a freshly created BillNo this normally finds no rows and shows the plain icon;
        // onResume then counts again.
        find_totall(userId);

        txt_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendToViewDetails();
            }
        });
    }

    private void SendToViewDetails() {
        // The field holds day, month and year; after this replace the text fits the dd/MM/yyyy
        // pattern that todate converts to yyyyMMdd.
        String purdate = edt_invoice_date.getText().toString().replace('-', '/');
        String pudate = masterFunction.todate(purdate, "dd/MM/yyyy", "yyyyMMdd");
        Local_data local_data = new Local_data(mContext);
        SQLiteDatabase db = local_data.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from  product_purchase_list where userId=? and billno=?",
                new String[]{userId, BillNo});
        // Counts only this user's rows under the current bill number.
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // With no rows both buttons just close the alert and the user stays on this screen.
        if (count == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setCancelable(true);
            alert.setTitle("Information");
            alert.setMessage("no any item added in cart. add new item");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else if (count > 0) {
            Intent intent = new Intent(mContext, AddNewStockItemView.class);
            // The next screen gets the bill number and the yyyyMMdd invoice date under these exact
            // keys, including the spelling invoicIDate.
            intent.putExtra("BillNo", BillNo);
            intent.putExtra("invoicIDate", pudate);
            startActivity(intent);
        }
    }

    private void categoryList() {
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            // An empty map sends the request without parameters.
            masterFunction.request(mContext, config.PRODUCT_CATEGORY_LIST, hm, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ArrayList<RequestList> arrayList_com = masterFunction.jsontoList(s);
                    // An empty reply leaves the spinner without an adapter, so no selection fires
                    // and no product list is requested.
                    if (arrayList_com.size() > 0) {
                        productCategoryViewListAdapter arrayadapter = new productCategoryViewListAdapter(mContext, arrayList_com);
                        ddl_categroy_name.setAdapter(arrayadapter);
                        try {
                            // Tries to select the row whose categoryId field equals 25; a failure
                            // is ignored and the spinner keeps its current row.
                            masterFunction.setSpinnerPosition(ddl_categroy_name, "categoryId", "25");

                        } catch (Exception e) {
                        }
                    }
                }
            }, false);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Fetches the products of categoryId. The count text and the list are set on every reply; a
     * reply without products empties the list.
     */
    private void prorductList() {
        try {
            HashMap<String, String> hm = new HashMap<String, String>();
            // categoryId was copied from the spinner selection just before this call.
            hm.put("categoryId", categoryId);
            masterFunction.request(mContext, config.PRODUCT_LIST, hm, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ArrayList<RequestList> arrayList_com = masterFunction.jsontoList(s);
                    // For a reply with 3 products this shows "3 items found"; with none it shows
                    // "0 items found".
                    tv_total.setText("" + arrayList_com.size() + " items found");
                    if (arrayList_com.size() > 0) {
                        gridViewListAdapter arrayadapter = new gridViewListAdapter(mContext, arrayList_com);
                        list_view.setAdapter(arrayadapter);
                    } else {
                        list_view.setAdapter(null);
                    }
                }
            }, false);
        } catch (Exception e) {
        }
    }

    /**
     * Shows or hides the row's total line from the typed quantity and the row's selected unit. For
     * quantity "12" with unit Kg it shows "Total : 12 Kg"; the rate plays no part. Empty text,
     * zero or a negative number leaves the line hidden, and text that is not an int throws inside
     * the try and is ignored.
     */
    private void lineView(String p_qty, gridViewListAdapter.ViewHolder viewHolder) {
        try {
            // Hiding first means every early exit, including a parse failure, leaves the line
            // hidden.
            viewHolder.txt_total.setVisibility(View.GONE);
            if (!p_qty.isEmpty()) {
                int qtt = Integer.parseInt(p_qty);
                if (qtt <= 0) {
                    viewHolder.txt_total.setVisibility(View.GONE);
                } else if (qtt > 0) {
                    viewHolder.txt_total.setVisibility(View.VISIBLE);
                    viewHolder.txt_total.setText("Total : " + qtt + " " + viewHolder.spnr_unit.getSelectedItem().toString());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adapter for the category spinner. Each row keeps the category id and name in text views, and
     * the spinner's selection listener reads them back from there.
     */
    private class productCategoryViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public productCategoryViewListAdapter(Context context, ArrayList<RequestList> requestLists) {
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
            // The list position serves as the id; the real category id is only in the row's text.
            return position;
        }

        class ViewHolder {
            TextView txt_Category_name, txt_Category_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            productCategoryViewListAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_product_catagory_list_item, null);
                viewHolder = new productCategoryViewListAdapter.ViewHolder();
                viewHolder.txt_Category_name = (TextView) convertView.findViewById(R.id.txt_Category_name);
                viewHolder.txt_Category_id = (TextView) convertView.findViewById(R.id.txt_Category_id);
                convertView.setTag(viewHolder);
            } else {
                // A recycled view reuses the holder stored in its tag, so the findViewById calls
                // run once per inflated row.
                viewHolder = (productCategoryViewListAdapter.ViewHolder) convertView.getTag();
            }
            RequestList obj = requestLists.get(position);

            // The map keys categoryId and categoryName come from the parsed category reply.
            viewHolder.txt_Category_id.setText(obj.hasmap.get("categoryId"));
            viewHolder.txt_Category_name.setText(obj.hasmap.get("categoryName"));
            return convertView;
        }


    }

    /**
     * Adapter for the product list. Every row carries its own quantity, rate and unit inputs, and
     * its add button validates them and writes that product to the cart.
     */
    private class gridViewListAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public gridViewListAdapter(Context context, ArrayList<RequestList> requestLists) {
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

        /**
         * The same holder is passed to lineView and addTocart, which read the typed quantity, rate
         * and selected unit straight from these fields.
         */
        class ViewHolder {
            TextView txt_product_details, txt_product_mrp, txt_product_rate, txt_product_qty, txt_add, txt_ltr, txt_total, txt_product_name_hn;
            EditText edt_qty, edt_rate;
            Spinner spnr_unit;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_add_new_stock_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txt_product_details = (TextView) convertView.findViewById(R.id.txt_product_details);
                viewHolder.txt_product_mrp = (TextView) convertView.findViewById(R.id.txt_product_mrp);
                viewHolder.txt_product_rate = (TextView) convertView.findViewById(R.id.txt_product_rate);
                viewHolder.txt_product_qty = (TextView) convertView.findViewById(R.id.txt_product_qty);
                viewHolder.txt_add = (TextView) convertView.findViewById(R.id.txt_add);
                viewHolder.txt_ltr = (TextView) convertView.findViewById(R.id.txt_ltr);
                viewHolder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);
                viewHolder.edt_qty = (EditText) convertView.findViewById(R.id.edt_qty);
                viewHolder.edt_rate = (EditText) convertView.findViewById(R.id.edt_rate);
                viewHolder.spnr_unit = (Spinner) convertView.findViewById(R.id.spnr_unit);
                viewHolder.txt_total = (TextView) convertView.findViewById(R.id.txt_total);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final RequestList obj = requestLists.get(position);
            String pname = obj.hasmap.get("product_name").trim();
            viewHolder.txt_product_details.setText(pname);
            viewHolder.txt_product_mrp.setText(context.getString(R.string.rs) + obj.hasmap.get("MRP"));
            // OR-ing the flag keeps the existing paint flags and strikes out the MRP, while the
            // price is shown as the rate.
            viewHolder.txt_product_mrp.setPaintFlags(viewHolder.txt_product_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.txt_product_rate.setText(obj.hasmap.get("price"));
            viewHolder.txt_product_qty.setText(obj.hasmap.get("qty") + " " + obj.hasmap.get("unitId"));
            String productNameHn = obj.hasmap.get("product_Hname");

            // The literal texts null and NULL count as absent, like an empty string; such rows
            // hide the second name line.
            if (productNameHn.equals("") || productNameHn.equals("null") || productNameHn.equals("NULL")) {
                viewHolder.txt_product_name_hn.setText(productNameHn);
                viewHolder.txt_product_name_hn.setVisibility(View.GONE);
            } else {
                viewHolder.txt_product_name_hn.setText(productNameHn);
                viewHolder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            // A recycled row still holds the typed values, unit and total of the product it showed
            // before, so they start empty for this product.
            viewHolder.edt_qty.setText("");
            viewHolder.edt_rate.setText("");
            viewHolder.spnr_unit.setSelection(0);
            viewHolder.txt_total.setVisibility(View.GONE);

            // The final copy lets the listeners below reach this row's views. They are set again
            // on every bind and capture obj, so a recycled row acts on the product it now shows.
            final ViewHolder finalViewHolder = viewHolder;
            // A unit change updates the total line with the new unit name.
            viewHolder.spnr_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String p_qty = finalViewHolder.edt_qty.getText().toString();
                    lineView(p_qty, finalViewHolder);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            viewHolder.txt_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String p_qty = finalViewHolder.edt_qty.getText().toString();
                    String r_qty = finalViewHolder.edt_rate.getText().toString();
                    // Only the exact text "0" is rejected here. A quantity such as "00" passes,
                    // reaches addTocart as 0 and removes any cart row for this product.
                    if (p_qty.isEmpty()) {
                        masterFunction.alert(mContext, "write product qty");
                    } else if (p_qty.equals("0")) {
                        masterFunction.alert(mContext, "please write product of qty greatter of 0.");
                    } else if (r_qty.isEmpty()) {
                        masterFunction.alert(mContext, "write product rate");
                    } else if (r_qty.equals("0")) {
                        masterFunction.alert(mContext, "please write product of rate greatter of 0.");
                    } else {
                        // find_totall must run after addTocart so the new or replaced row is in
                        // the count shown on the badge.
                        lineView(p_qty, finalViewHolder);
                        addTocart(obj, finalViewHolder);
                        find_totall(userId);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the given map to the add stock item endpoint and shows the raw reply text as a long
     * toast.
     */
    private void AddStockItem(HashMap<String, String> hm) {
        try {
            masterFunction.request(mContext, config.ADD_NEW_STOCK_ITEM, hm, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog showing the product's name, MRP, price, quantity and second name, with its
     * own quantity and rate fields and the same checks as the list row.
     */
    private void addnewStockDialog(final RequestList obj,
                                   final gridViewListAdapter.ViewHolder viewHolder) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customView = layoutInflater.inflate(
                R.layout.layout_add_new_stock_item_dialog, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setView(customView);

        TextView txt_product_details = (TextView) customView.findViewById(R.id.txt_product_details);
        TextView txt_product_mrp = (TextView) customView.findViewById(R.id.txt_product_mrp);
        TextView txt_product_rate = (TextView) customView.findViewById(R.id.txt_product_rate);
        TextView txt_product_qty = (TextView) customView.findViewById(R.id.txt_product_qty);
        TextView txt_product_name_hn = (TextView) customView.findViewById(R.id.txt_product_name_hn);
        ImageView iv_close = (ImageView) customView.findViewById(R.id.iv_close);
        TextView txt_add = (TextView) customView.findViewById(R.id.txt_add);
        final EditText edt_qty = (EditText) customView.findViewById(R.id.edt_qty);
        final EditText edt_rate = (EditText) customView.findViewById(R.id.edt_rate);

        txt_product_details.setText(obj.hasmap.get("product_name"));
        txt_product_mrp.setText(mContext.getString(R.string.rs) + obj.hasmap.get("MRP"));
        txt_product_mrp.setPaintFlags(txt_product_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        txt_product_rate.setText(obj.hasmap.get("price"));
        txt_product_qty.setText(obj.hasmap.get("qty") + obj.hasmap.get("unitId"));
        final String productImage = obj.hasmap.get("productImage");

        final String productNameHn = obj.hasmap.get("product_Hname");
        // As in the list row, an empty, null or NULL second name hides its line.
        if (productNameHn.equals("") || productNameHn.equals("null") || productNameHn.equals("NULL")) {
            txt_product_name_hn.setText(productNameHn);
            txt_product_name_hn.setVisibility(View.GONE);
        } else {
            txt_product_name_hn.setText(productNameHn);
            txt_product_name_hn.setVisibility(View.VISIBLE);
        }
        final AlertDialog alertDialog = adb.create();
        // The dialog is shown before the listeners are set; invalid input only raises an alert and
        // leaves it open so the user can correct it.
        alertDialog.show();
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String p_qty = edt_qty.getText().toString();
                String r_qty = edt_rate.getText().toString();
                if (p_qty.isEmpty()) {
                    masterFunction.alert(mContext, "write product qty");
                } else if (p_qty.equals("0")) {
                    masterFunction.alert(mContext, "please write product of qty greatter of 0.");
                } else if (r_qty.isEmpty()) {
                    masterFunction.alert(mContext, "write product rate");
                } else if (r_qty.equals("0")) {
                    masterFunction.alert(mContext, "please write product of rate greatter of 0.");
                } else {
                    // Dismissed before the cart write, so a failing write reports through
                    // addTocart's own alert.
                    alertDialog.dismiss();
                    addTocart(obj, viewHolder);
                    find_totall(userId);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Keeps one row per product, user and bill. A repeated add deletes the old row and inserts a
     * new one, so adding quantity 5 and then 8 for the same product leaves a single row with 8,
     * not 13. The invoice date is stored both as dd/MM/yyyy text and as yyyyMMdd.
     */
    private void addTocart(RequestList obj, gridViewListAdapter.ViewHolder viewHolder) {
        try {
            String purdate = edt_invoice_date.getText().toString().replace('-', '/');
            String pdate = masterFunction.todate(purdate, "dd/MM/yyyy", "yyyyMMdd");

            // A quantity that is empty, not a number or beyond int range throws here. The catch
            // below then leaves the cart unchanged and tells the user.
            int item_total_qty = Integer.parseInt(viewHolder.edt_qty.getText().toString());
            String price = viewHolder.edt_rate.getText().toString();
            String categoryId = obj.hasmap.get("categoryId");
            String productId = obj.hasmap.get("productId");
            String productName = obj.hasmap.get("product_name");
            String HProductName = obj.hasmap.get("product_Hname");
            String unitId = obj.hasmap.get("unitId");
            // A spinner with no selected item throws here, and the catch below reports it.
            String unitName = viewHolder.spnr_unit.getSelectedItem().toString();
            Local_data local_db = new Local_data(mContext);
            SQLiteDatabase db = local_db.getWritableDatabase();
            SqliteDb sqliteDb = new SqliteDb(mContext);
            // The order matches the placeholders productId, userId and billno in each query below.
            String[] whereArgs = new String[]{productId, userId, BillNo};
            // A quantity of zero or below removes this product from the cart and inserts nothing.
            if (item_total_qty <= 0) {
                db.delete("product_purchase_list", "productId=? and userId=? and billno=?", whereArgs);
            } else if (item_total_qty > 0) {
                Cursor cursor = db.rawQuery("select * from  product_purchase_list where " +
                        " productId=? and userId=? and billno=?", whereArgs);
                int count = cursor.getCount();
                cursor.close();

                // Both branches insert the same row; an existing row is deleted first so the
                // insert replaces it.
                if (count > 0) {
                    db.delete("product_purchase_list", "productId=? and userId=? and billno=?", whereArgs);
                    sqliteDb.addStockItem(db, categoryId, productId, productName, HProductName, unitId,
                            unitName, item_total_qty + "", price, userId, userType, item_total_qty + "", price, BillNo, purdate, pdate);
                } else {
                    sqliteDb.addStockItem(db, categoryId, productId, productName, HProductName, unitId,
                            unitName, item_total_qty + "", price, userId, userType, item_total_qty + "", price, BillNo, purdate, pdate);
                }
            }
            db.close();
        } catch (Exception e) {
            masterFunction.alert(mContext, "item not added. please check product qty.");
        }
    }

    /**
     * Counts this user's rows under the current bill and stores the result in itemss. With 3 rows
     * itemss becomes "3" and the icon gets a badge; with 0 it becomes empty and the plain icon
     * returns. Every caller passes userId.
     */
    private void find_totall(String active_user) {
        Local_data local_data = new Local_data(AddNewStockItem.this);
        SQLiteDatabase db = local_data.getReadableDatabase();
        Cursor cursor_cart = db.rawQuery("select * from product_purchase_list where userId=? and billno=?",
                new String[]{active_user, BillNo});
        int item_in_cart = cursor_cart.getCount();
        cursor_cart.close();
        db.close();
        if (item_in_cart == 0) {
            itemss = "";
        } else {
            itemss = item_in_cart + "";
        }
        setActionIcon();
    }

    private void setActionIcon() {
        if (itemss.equals("")) {
            // An empty count shows the resource as is, without a badge.
            iv_cart.setImageResource(R.drawable.bagg);
        } else {
            iv_cart.setImageBitmap(find_bitmap());
        }
    }

    private Bitmap find_bitmap() {
        // Decoded again on each call, so the badge is always drawn on a fresh copy of the plain
        // icon.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bagg);
        return mark(bitmap, itemss);
    }

    // Draws the cart item count as a badge in the lower right corner of the icon.
    public Bitmap mark(Bitmap src, String watermark) {
        int w = src.getWidth();
        int h = src.getHeight();
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#FF9A01"));
        // The result has the source's size and config; drawing the source first keeps the icon
        // under the badge.
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
        paint.setAntiAlias(true);
        paint.setUnderlineText(false);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sizes are in pixels of the decoded bitmap. For a 200 by 200 icon the circle of radius 45
        // is centred at x 155, y 140, and the centred text has its baseline at y 160, just below
        // the circle's centre.
        canvas.drawCircle(w - 45, h - 60, 45, circlePaint);
        canvas.drawText(watermark, w - 45, h - 40, paint);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts the cart on every return to this screen, so the badge follows the table's
        // current rows for this bill.
        find_totall(userId);
    }
}
