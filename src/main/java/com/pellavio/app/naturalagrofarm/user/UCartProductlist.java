/*
 * Shows the signed-in user's cart from the local cart_details table, totals it, and turns it into
 * an order sent to the server. onCreate reads the user id and mobile number from preferences,
 * starts the wallet balance request, computes the total, fills the list through CartDetailsAdapter
 * and requests the delivery address. ch_address checks that the cart is not empty and that no item
 * is older than 30 minutes, then checkAddressUpdate fetches the delivery address and lets the user
 * pick cash or wallet payment. orderSent posts the cart rows with the chosen mode and total, and
 * on success empties the cart and opens OrderSuccess. totalAmount, wallet_amount and paymentMode
 * are fields shared across these steps, so the total and the mode must be set before orderSent
 * runs.
 */
package com.pellavio.app.naturalagrofarm.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.MainActivity;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.fragment.Profile;
import com.pellavio.app.naturalagrofarm.utils.Local_data;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.pellavio.app.naturalagrofarm.utils.SqliteDb;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class UCartProductlist extends AppCompatActivity {
    /**
     * The activity itself, used for dialogs, database helpers and requests, including inside
     * anonymous listeners where "this" would mean the listener.
     */
    private Context mContext = this;

    private ImageView iv_backarrow;
    private TextView txt_activityname;

    private MasterFunction masterFunction;
    private SqliteDb sqliteDb;
    private TextView txt_delivery_address;
    /**
     * Cart row count as text, set by find_total and shown as "Items n".
     */
    private String itemss = "";
    private String userId = "";
    private String mobileno = "";
    /**
     * Rounded cart total from find_total. It is shown in the confirm dialogs, compared with
     * wallet_amount, sent with the order and passed to OrderSuccess.
     */
    private double totalAmount = 0;

    /**
     * Stays 0 until a payment option is picked: 1 for cash, 2 for wallet. orderSent sends it as
     * text.
     */
    int paymentMode = 0;
    double cr_amount = 0.0;
    double dr_amount = 0.0;
    /**
     * Credit total minus debit total from the wallet response. It is 0.0 until that asynchronous
     * response has been handled.
     */
    double wallet_amount = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucart_productlist);

        iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        txt_activityname = (TextView) findViewById(R.id.txt_activityname);
        txt_activityname.setText("Cart Details");
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        masterFunction = new MasterFunction(mContext);
        sqliteDb = new SqliteDb(mContext);
        txt_delivery_address = (TextView) findViewById(R.id.txt_delivery_address);

        SharedPreferences sp = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Falls back to "" when no id is stored. Every cart query and request below filters by
        // this value, so it must be read before any of them run.
        userId = sp.getString("userid", "");
        mobileno = sp.getString("mobile_no", "");
        // Only starts the wallet request. The balance arrives later through the response listener.
        walletDetails();

        // Runs before the list is built so the item count and totalAmount are ready. The payment
        // dialogs read totalAmount.
        find_total();
        fetch_cart_Details();

        addreeDetails();

    }

    /**
     * Validates the cart before checkout. It has the public void (View) shape that an
     * android:onClick attribute in a layout requires.
     */
    public void ch_address(View v) {
        ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from  cart_details where userid='" + userId + "'");
        // An empty cart offers to leave. Ok sends the user to MainActivity, and Cancel only closes
        // the dialog.
        if (requestLists.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true);
            builder.setTitle("Information");
            builder.setMessage("no any item added in cart. add new item");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SendToMainActivity();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else if (requestLists.size() > 0) {
            boolean allow = true;
            // Now and each item's reg_idate day with its regtime are compared as minutes since the epoch
            long min_now = System.currentTimeMillis() / 60000;
            ArrayList<RequestList> requestList_cart_item = sqliteDb.raw_list(mContext, "select * from cart_details where  userid='" + userId + "' ");

            for (int i = 0; i < requestList_cart_item.size(); i++) {
                RequestList rl = requestList_cart_item.get(i);
                String regtime = rl.hasmap.get("regtime");

                // The division applies only to the parsed timestamp, so both sides are whole
                // minutes. The "a" pattern reads a 12-hour time with an AM/PM marker. Example: an
                // item stored at 10:00:00 AM, checked at 10:31, gives 31 and fails; at 10:30 it
                // gives 30 and still passes.
                long min_differ = min_now - masterFunction.dateToMillisecond(rl.hasmap.get("reg_idate") + " " + regtime, "yyyyMMdd hh:mm:ss a") / 60000;
                if (min_differ > 30) {
                    allow = false;
                    // One expired item is enough to block checkout for the whole cart, so the scan
                    // stops early.
                    break;
                }
            }
            if (!allow) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                builder.setTitle("Information");
                builder.setMessage("your product added in to cart more than 30 minutes. so your cart item has expired.");
                // The dialog cannot be dismissed by tapping outside it, so one of the two buttons
                // must be chosen. Both buttons do the same thing: clear the cart and go home.
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        // Removes every cart row for this user, not only the expired ones, before
                        // leaving.
                        sqliteDb.execSQL("delete from cart_details where  userid='" + userId + "' ");
                        SendToMainActivity();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        sqliteDb.execSQL("delete from cart_details where  userid='" + userId + "' ");
                        SendToMainActivity();
                    }
                });
                builder.show();
            } else {
                // The cart is non-empty and fresh, so checkout continues with the server-side
                // address check.
                checkAddressUpdate();
            }
        }
    }

    private void SendToMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing back stack. Back from MainActivity
        // therefore cannot return to this cart.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the list from the database. It is called again after a delete, and each call
     * installs a fresh adapter over the current rows. Any exception is only printed, which leaves
     * the list as it was.
     */
    private void fetch_cart_Details() {
        try {
            Local_data local_data = new Local_data(mContext);
            local_data.getReadableDatabase();
            // This local SqliteDb shadows the field only inside this method. The adapter's delete
            // handler uses the activity field.
            SqliteDb sqliteDb = new SqliteDb(mContext);
            ListView listView = (ListView) findViewById(R.id.list_view);
            ArrayList<RequestList> requestLists = sqliteDb.raw_list(mContext, "select * from cart_details where  userid='" + userId + "' ");
            for (int i = 0; i < requestLists.size(); i++) {
                RequestList requestList = requestLists.get(i);
            }
            listView.setAdapter(new CartDetailsAdapter(this, requestLists));
            local_data.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void find_total() {
        SQLiteDatabase db = new Local_data(mContext).getReadableDatabase();
        // Uses a bound parameter for the user id and reads columns by position below.
        Cursor cr = db.rawQuery("select * from cart_details where  userid=? ", new String[]{userId});
        itemss = cr.getCount() + "";
        TextView txt_addItem = (TextView) findViewById(R.id.txt_addItems);
        txt_addItem.setText("Items " + itemss);

        totalAmount = 0;
        while (cr.moveToNext()) {
            // Column index 8 (the ninth column) of each row is parsed as a double and summed. A
            // value there that is not numeric makes parseDouble throw, and that exception is not
            // caught here.
            totalAmount = totalAmount + Double.parseDouble(cr.getString(8));
        }
        cr.close();
        db.close();
        // Math.round returns a long, which is stored back as a double. Example: rows of 249.5 and
        // 100.25 sum to 349.75, which rounds to 350 and is shown as "Total Rs. 350.0".
        totalAmount = Math.round(totalAmount);
        TextView txt_total = (TextView) findViewById(R.id.txt_total);
        txt_total.setText("Total Rs. " + totalAmount);
    }

    /**
     * Binds each RequestList row's hasmap fields to template_cartdetails. Each row's delete button
     * removes that product from the database and then refreshes the totals and the list.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so inflation and
            // findViewById happen only for new rows.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.template_cartdetails, null);
                holder = new ViewHolder();
                holder.txt_qty = (TextView) convertView.findViewById(R.id.txt_qty);
                holder.txt_item = (TextView) convertView.findViewById(R.id.txt_item);
                holder.txt_rate = (TextView) convertView.findViewById(R.id.txt_rate);
                holder.img_image = (CircleImageView) convertView.findViewById(R.id.img_image);
                holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
                holder.txt_total_amount = (TextView) convertView.findViewById(R.id.txt_total_amount);
                holder.txt_product_name_hn = (TextView) convertView.findViewById(R.id.txt_product_name_hn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RequestList obj = requestLists.get(position);
            holder.txt_qty.setText("Qty : " + obj.hasmap.get("qty"));
            holder.txt_item.setText(obj.hasmap.get("product_name"));
            holder.txt_rate.setText("Rs. " + obj.hasmap.get("productprice"));
            holder.txt_total_amount.setText("Total Amount : " + obj.hasmap.get("totalprice"));

            String hn=obj.hasmap.get("product_Hname");
            // The secondary name is shown only when it holds real text. Empty strings and the
            // literal strings "null" and "NULL" hide the view.
            if (!hn.equals("") && !hn.equals("null") && !hn.equals("NULL")) {
                holder.txt_product_name_hn.setText(hn);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            } else {
                // The text is still set while hidden, so a recycled row never keeps a previous
                // product's name.
                holder.txt_product_name_hn.setText(hn);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }

            String imgUrl = obj.hasmap.get("productimage");
            // Picasso shows the launcher icon until the image loads into the circular view.
            Picasso.with(context).load(imgUrl).placeholder(R.mipmap.ic_launcher).into(holder.img_image);
            holder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product id is captured when the button is tapped, from the row object
                    // bound at that position.
                    final String productid = obj.hasmap.get("productid");
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setMessage("are you sure item delete");
                    builder.setPositiveButton("Delete",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Deletes every cart row of this user with that product id.
                                    // The recount must come before the list rebuild so the header
                                    // and the rows match.
                                    sqliteDb.execSQL("delete from cart_details where productid='" + productid + "' and userid='" + userId + "'");
                                    find_total();
                                    fetch_cart_Details();
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView txt_qty, txt_item, txt_rate,txt_product_name_hn;
            TextView txt_total_amount;
            CircleImageView img_image;
            ImageView img_del;
        }
    }

    /**
     * Asks the server for the user's delivery record, then drives the payment dialogs. Only the
     * first returned row is used, for its deliveryId and delivery_location.
     */
    private void checkAddressUpdate() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", "" + userId);
            masterFunction.request(mContext, config.UPDATE_ADDRESS_CHECK, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> data_list = masterFunction.jsontoList(response);
                    // No address row means no checkout. The alert is given an intent to the
                    // Profile screen, where an address can be added.
                    if (data_list.size() == 0) {
                        Intent intent = new Intent(mContext, Profile.class);
                        masterFunction.alert(mContext, "Ooops , delivery address not found!. please add your delivery address. ", intent, 0);
                    } else if (data_list.size() > 0) {
                        final String delivery_location = data_list.get(0).hasmap.get("delivery_location");
                        final String deliveryId = data_list.get(0).hasmap.get("deliveryId");

                        final String[] selectedType = {"Cash", "Wallet"};

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                        builder.setTitle("Choose Payment Mode");
                        // No option is pre-selected (-1). Picking an item closes the chooser at
                        // once and opens a confirm dialog for that mode: index 0 is cash, index 1
                        // is wallet.
                        builder.setSingleChoiceItems(selectedType, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                if (arg1 == 0) {
                                    // The mode is stored in the field at this point because
                                    // orderSent reads it from there, not from a parameter.
                                    paymentMode=1;
                                    android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(mContext);
                                    builder1.setTitle("Confirm");
                                    // Shows the rupee string resource followed by the rounded
                                    // total, for example with "350.0".
                                    builder1.setMessage(getString(R.string.rs) + totalAmount + " Cash on delivery.");
                                    builder1.setPositiveButton("Sent Order", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            orderSent(deliveryId,delivery_location);
                                        }
                                    });

                                    builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    });
                                    builder1.show();
                                } else if (arg1 == 1) {
                                    // The mode is set when the option is picked, before the
                                    // balance check, so it stays 2 even if the user then cancels.
                                    paymentMode=2;
                                    android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(mContext);
                                    builder1.setTitle("Confirm");
                                    builder1.setMessage(getString(R.string.rs) + totalAmount + " has been deduct your wallet amount.");
                                    builder1.setPositiveButton("PayNow", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            // Wallet payment needs a balance at least equal to the
                                            // total. Example: a total of 350 against a wallet of
                                            // 300 shows the recharge alert, while a wallet of
                                            // exactly 350 places the order.
                                            if (totalAmount > wallet_amount) {
                                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                                                builder.setTitle("Alert");
                                                builder.setMessage("Oops, your wallet amount is less of order amount. please recharge first.");
                                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        arg0.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            }else if (totalAmount <= wallet_amount){
                                                orderSent(deliveryId,delivery_location);
                                            }

                                        }
                                    });

                                    builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    });
                                    builder1.show();

                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }, false);

        } catch (Exception e) {
            // A thrown exception is read but not reported, so a failure to start the request
            // passes silently.
            e.getMessage();
        }
    }

    /**
     * Uses the same address endpoint as checkAddressUpdate, only to show the first row's
     * delivery_location in the header. An empty result shows the same Profile alert.
     */
    private void addreeDetails() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", "" + userId);
            masterFunction.request(mContext, config.UPDATE_ADDRESS_CHECK, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> data_list = masterFunction.jsontoList(response);
                    if (data_list.size() == 0) {
                        Intent intent = new Intent(mContext, Profile.class);
                        masterFunction.alert(mContext, "Ooops , delivery address not found!. please add your delivery address. ", intent, 0);
                    } else if (data_list.size() > 0) {
                        final String delivery_location = data_list.get(0).hasmap.get("delivery_location");
                        txt_delivery_address.setText(delivery_location);
                        final String deliveryId = data_list.get(0).hasmap.get("deliveryId");
                    }
                }
            }, false);

        } catch (Exception e) {
            e.getMessage();
        }
    }
    /**
     * Totals the user's wallet ledger from the WALLET_LIST response. The sums are written into the
     * fields cr_amount, dr_amount and wallet_amount.
     */
    private void walletDetails() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", "" + userId);
            masterFunction.request(mContext, config.WALLET_LIST, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestLists = masterFunction.jsontoList(response);
                    // An empty response leaves wallet_amount at its previous value.
                    if (requestLists.size() > 0) {
                        for (int i = 0; i < requestLists.size(); i++) {
                            RequestList rl = requestLists.get(i);
                            cr_amount = cr_amount + checkDouble(rl.hasmap.get("credit"));
                            dr_amount = dr_amount + checkDouble(rl.hasmap.get("debit"));
                        }
                        // Example: credits of 500 and 200 with a debit of 350 give 700 - 350 =
                        // 350.
                        wallet_amount = cr_amount - dr_amount;
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Turns an empty string or the literal strings "null"/"NULL" into 0. Any other text is parsed
     * and throws if it is not numeric.
     */
    private double checkDouble(String str) {
        if (!str.equals("") && !str.equals("null") && !str.equals("NULL")) {
            return Double.parseDouble(str);
        } else {
            return Double.parseDouble("0");
        }
    }

    /**
     * Places the order. It needs totalAmount and paymentMode already set by find_total and the
     * payment dialog. Only a "success" response clears the local cart.
     */
    private void orderSent(final String deliveryId,final String delivery_location) {
        // Reads the cart rows with a bound user id. The whole cursor is serialized below into the
        // cart_details request field.
        Cursor cr = new Local_data(this).getReadableDatabase().rawQuery("select * from cart_details where  userid=? ", new String[]{userId});
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("mobileno", mobileno);
            map.put("paymentMode", "" + paymentMode);
            map.put("deliveryId", deliveryId);
            map.put("totalAmount","" + totalAmount);
            map.put("cart_details", sqliteDb.cursorToString(cr));
            masterFunction.request(mContext, config.CART_ITEM_ORDER_SENT, map, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any response text containing "success" counts as success. Any other text
                    // keeps the cart and shows the error alert.
                    if(response.contains("success")){
                        sqliteDb.execSQL("delete from cart_details where userid='" + userId + "'");
                        // The transaction id is taken from the second piece after splitting on
                        // "#". Example: "success#42" gives "42". A response with no "#" has no
                        // index 1.
                        String[] response_val = response.split("#");
                        Intent intent = new Intent(mContext, OrderSuccess.class);
                        // The amount is passed as the double's text form, for example "350.0".
                        intent.putExtra("Amount",totalAmount+"");
                        intent.putExtra("transaction_id",response_val[1]);
                        startActivity(intent);
                    }else{
                        masterFunction.alert(mContext, "Ooops, Sorry for Error occured while order place. request resolve as soon posible. ");
                    }
                }
            }, false);


        } catch (Exception e) {
            e.getMessage();
        }

    }

}
