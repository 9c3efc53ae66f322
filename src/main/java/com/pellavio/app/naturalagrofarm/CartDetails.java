/*
 * Shows the summary of one product order built from the launching intent, loads the user's wallet
 * balance, and lets the user pay by cash or wallet before posting the order to
 * config.ORDER_CONFIRM. userId and mobileno come from the "user_details" preferences that
 * AddressUpdate writes. walletDetails fills wallet_amount asynchronously from config.WALLET_LIST,
 * and the payment dialogs set paymentMode before orderSent reads it together with the intent
 * values. A reply containing "success" opens OrderSuccess with the amount and the transaction id
 * taken from the reply.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.user.OrderSuccess;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CartDetails extends AppCompatActivity {

    private Context mContext=this;
    private String product_name="",delivery_location="";
    private TextView txt_product_name,txt_product_rate,txt_total_qty,txt_delivery_address,txt_totalAmount,txt_proceed_cash,
            txt_product_total_qty_unit,txt_product_qty_name,txt_activityname,txt_product_name_hn;
    /**
     * These order values arrive as intent extras in onCreate and are forwarded to orderSent;
     * startIDate and endIDate are passed to todate with the pattern yyyyMMdd.
     */
    private String unitname="",startIDate="",endIDate="",productDeliveries="";
    private RelativeLayout rel_proceed;
    private String userId="" ,mobileno="",product_Hname="";
    private String productId="",product_price="",product_qty="";
    private ImageView iv_backarrow,iv_product_img;
    private MasterFunction masterFunction;
    private String IsSubscribe="", categoryId="",ltr="",totalqty="",deliveryId="",totalprice="",productImage="",deliverytime="";
    /**
     * Holds 0 until a payment option is picked, then 1 for cash or 2 for wallet; orderSent sends
     * it as a string.
     */
    int paymentMode=0;
    /**
     * cr_amount and dr_amount add up the credit and debit totals from the wallet list.
     * wallet_amount is their difference and stays 0.00 until that reply arrives, so a wallet
     * payment confirmed before then is compared against 0.00.
     */
    double cr_amount=0.00,dr_amount=0.00,wallet_amount=0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_details);
        iv_backarrow=findViewById(R.id.iv_backarrow);
        txt_activityname=findViewById(R.id.txt_activityname);
        txt_activityname.setText("PAYMENT");
        // The user's identity is read from the same preferences file AddressUpdate writes; each
        // value defaults to an empty string when its key is absent.
        SharedPreferences sharedPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "");
        mobileno = sharedPreferences.getString("mobile_no", "");
        // getStringExtra returns null, rather than throwing, for any extra the caller did not
        // supply, so each of these fields may end up null.
        categoryId = getIntent().getStringExtra("categoryId");
        productId = getIntent().getStringExtra("productId");
        product_name = getIntent().getStringExtra("product_name");
        product_price = getIntent().getStringExtra("product_price");
        IsSubscribe = getIntent().getStringExtra("IsSubscribe");
        startIDate = getIntent().getStringExtra("startIDate");
        endIDate = getIntent().getStringExtra("endIDate");
        productDeliveries = getIntent().getStringExtra("productDeliveries");
        ltr = getIntent().getStringExtra("ltr");
        totalqty = getIntent().getStringExtra("totalqty");
        deliveryId = getIntent().getStringExtra("deliveryId");
        delivery_location = getIntent().getStringExtra("delivery_location");
        totalprice = getIntent().getStringExtra("totalprice");
        productImage = getIntent().getStringExtra("productImage");
        product_qty = getIntent().getStringExtra("product_qty");
        unitname = getIntent().getStringExtra("unitname");
        deliverytime = getIntent().getStringExtra("deliverytime");
        iv_product_img = (ImageView) findViewById(R.id.iv_product_img);
        // Picasso loads the product image URL asynchronously and shows the launcher icon until the
        // image arrives.
        Picasso.with(mContext).load(productImage).placeholder(R.mipmap.ic_launcher).into(iv_product_img);
        txt_product_name_hn=findViewById(R.id.txt_product_name_hn);

        // When the extra is present, the product_Hname line is hidden for "", "null" or "NULL" and
        // shown otherwise. Without the extra, the view keeps the visibility set in its layout.
        if (getIntent().hasExtra("product_Hname")){
            product_Hname=getIntent().getStringExtra("product_Hname");
            if (product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")){
                txt_product_name_hn.setText(product_Hname);
                txt_product_name_hn.setVisibility(View.GONE);

            }else {
                txt_product_name_hn.setText(product_Hname);
                txt_product_name_hn.setVisibility(View.VISIBLE);
            }

        }

        masterFunction = new MasterFunction(mContext);
        txt_product_name=findViewById(R.id.txt_product_name);
        txt_product_rate=findViewById(R.id.txt_product_rate);
        txt_total_qty=findViewById(R.id.txt_total_qty);
        txt_delivery_address=findViewById(R.id.txt_delivery_address);
        txt_totalAmount=findViewById(R.id.txt_totalAmount);
        txt_proceed_cash=findViewById(R.id.txt_proceed_cash);
        txt_product_total_qty_unit=findViewById(R.id.txt_product_total_qty_unit);
        txt_product_qty_name=findViewById(R.id.txt_product_qty_name);
        rel_proceed=findViewById(R.id.rel_proceed);
        txt_delivery_address.setText(delivery_location);
        txt_product_name.setText(product_name);
        txt_product_rate.setText(product_price);
        txt_total_qty.setText(""+totalqty);
        txt_totalAmount.setText(""+totalprice);
        txt_proceed_cash.setText(""+totalprice);
        // Quantity and unit are joined without a space here, so "500" and "ml" show as "500ml",
        // while orderSent joins them with a space.
        txt_product_qty_name.setText(product_qty+unitname);
        // The wallet request starts here, once per created screen, so cr_amount and dr_amount sum
        // a single list.
        walletDetails();
        rel_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 selects cash and index 1 selects wallet, and -1 leaves nothing
                // preselected. Tapping an item dismisses the list and opens the matching
                // confirmation dialog.
                String[] options = {"Cash", "Wallet"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CartDetails.this.mContext);
                builder.setTitle("Choose Payment Mode");
                builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            paymentMode = 1;
                            AlertDialog.Builder builder = new AlertDialog.Builder(CartDetails.this.mContext);
                            builder.setTitle("Confirm");
                            builder.setMessage(CartDetails.this.getString(R.string.rs)+CartDetails.this.totalprice+" Cash on delivery.");
                            builder.setPositiveButton("Sent Order", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cash orders are sent straight after confirmation, with no
                                    // balance check.
                                    CartDetails.this.orderSent();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else if (which == 1) {//wallet
                            paymentMode = 2;
                            AlertDialog.Builder builder = new AlertDialog.Builder(CartDetails.this.mContext);
                            builder.setTitle("Confirm");
                            builder.setMessage(CartDetails.this.getString(R.string.rs)+CartDetails.this.totalprice+" has been deduct your wallet amount.");
                            builder.setPositiveButton("PayNow", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        // The total is parsed from the intent string and compared
                                        // to the wallet balance. With totalprice "250", a balance
                                        // of 300 sends the order and a balance of 200 shows the
                                        // recharge alert. A total that fails to parse is caught,
                                        // and nothing happens.
                                        double tot = Double.parseDouble(CartDetails.this.totalprice);
                                        if (tot > CartDetails.this.wallet_amount) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(CartDetails.this.mContext);
                                            builder.setTitle("Alert");
                                            builder.setMessage("Oops, your wallet amount is less of order amount. please recharge first.");
                                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        } else if (tot <= CartDetails.this.wallet_amount) {
                                            CartDetails.this.orderSent();
                                        }
                                    } catch (Exception e) {
                                        String message=e.getMessage();

                                    }

                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void walletDetails() {
        try {
            // The request carries only userId. masterFunction.jsontoList converts the reply into
            // rows whose hasmap holds string fields.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            masterFunction.request(mContext, config.WALLET_LIST, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> requestList = masterFunction.jsontoList(response);
                    // An empty list leaves wallet_amount unchanged. For example, credits of 500
                    // and 200 with debits of 0 and 150 give 700 − 150 = 550.
                    if (requestList.size() > 0) {
                        // Wallet balance is total credits minus total debits
                        for (int i = 0; i < requestList.size(); i++) {
                            RequestList item = requestList.get(i);
                            cr_amount += checkDouble(item.hasmap.get("credit"));
                            dr_amount += checkDouble(item.hasmap.get("debit"));
                        }
                        wallet_amount = cr_amount - dr_amount;
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps "", "null" and "NULL" to 0.0 so rows missing a credit or debit still add up. Other
     * non-numeric text throws NumberFormatException, and a null value throws NullPointerException.
     */
    private double checkDouble(String string) {
        double total = 0;
        if (string.equals("") || string.equals("null") || string.equals("NULL")) {
            total = Double.parseDouble("0");
        } else {
            total = Double.parseDouble(string);
        }
        return total;
    }
    private void orderSent() {
        try {
            // Keys are the parameter names sent to ORDER_CONFIRM. qty carries ltr, and unitname
            // carries quantity and unit joined by a space, for example "500 ml".
            HashMap hashMap=new HashMap();
            hashMap.put("user_id", userId);
            hashMap.put("categoryId", categoryId);
            hashMap.put("product_id", productId);
            hashMap.put("product_name", product_name);
            hashMap.put("qty", ltr);
            hashMap.put("product_price", product_price);
            hashMap.put("deliveries_recharge", productDeliveries);
            hashMap.put("total_qty", totalqty);
            hashMap.put("IsSubsribe", IsSubscribe);
            // Each date is sent twice: once as start_date or end_date after masterFunction.todate
            // with the patterns yyyyMMdd and dd-MM-yyyy, and once unchanged as start_idate or
            // end_idate.
            hashMap.put("start_date", masterFunction.todate(startIDate, "yyyyMMdd", "dd-MM-yyyy"));
            hashMap.put("end_date", masterFunction.todate(endIDate, "yyyyMMdd", "dd-MM-yyyy"));
            hashMap.put("start_idate", startIDate);
            hashMap.put("end_idate", endIDate);
            hashMap.put("total_price", totalprice);
            hashMap.put("paymentMode", "" + paymentMode);
            hashMap.put("deliveryId", deliveryId);
            hashMap.put("deliverytime", deliverytime);
            hashMap.put("unitname", product_qty+" "+unitname);
            masterFunction.request(mContext, config.ORDER_CONFIRM, hashMap, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // This uses contains rather than equals, so any reply with "success" anywhere
                    // takes this branch. responsedata[1] is the text after the first '#', up to
                    // any second '#', so "success#T42" gives "T42".
                    if (response.contains("success")){
                        // Response has the form "success#<transaction id>"
                        String[] responsedata=response.split("#");
                        Intent intent = new Intent(mContext, OrderSuccess.class);
                        intent.putExtra("Amount", "" + totalprice);
                        intent.putExtra("transaction_id", responsedata[1]);
                        // This screen is not finished, so it stays on the back stack under
                        // OrderSuccess.
                        startActivity(intent);
                    }else {
                        // The raw server reply is appended to the alert text.
                        masterFunction.alert(mContext,"Error Orrured while Order sent + "+response);
                    }
                }
            },false);

        }catch (Exception e){
        String message=e.getMessage();
        }
    }

}
