/*
 * Shows one store-keeper order as a bill and sends a plain-text copy of it to a Bluetooth printer.
 * onCreate reads the logged-in user id, fills the header views from the shared order record in
 * My.storeKeeperBillDetails, and requests the order's item list, which fills both the on-screen
 * list and billitem. The scan button makes sure Bluetooth is on and opens DeviceListActivity;
 * onActivityResult then starts a background connect in run(), which reports back through mHandler.
 * The print button builds the text with printThisBill and writes it to the socket on another
 * thread. The socket is closed on pause, back and destroy, so each return to this screen needs a
 * new connect.
 */
package com.pellavio.app.naturalagrofarm.storekeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;
import com.pellavio.app.naturalagrofarm.utils.My;
import com.pellavio.app.naturalagrofarm.utils.NestedListView;
import com.pellavio.app.naturalagrofarm.utils.RequestList;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * Implements Runnable so the activity itself can be the body of the connect thread started from
 * onActivityResult.
 */
public class StoreKeeperBillPrint extends AppCompatActivity implements Runnable {

    Button mScan, print,mDisc;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The fixed service UUID passed to createRfcommSocketToServiceRecord when connecting to the
     * chosen device.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private ProgressDialog mBluetoothConnectProgressDialog;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    private MasterFunction masterFunction;
    private Context mContext=this;
    private TextView  txt_connect_status;
    /**
     * Stays null until the item request answers with a non-empty list; printThisBill reads it to
     * build the item rows.
     */
    private ArrayList<RequestList> billitem;
    private NestedListView expendablegridview;
    private ImageView iv_backarrow;
    private TextView txt_activityname,txt_orderid,txt_date,txt_name,txt_mobile_no,txt_address;
    private TextView txt_Amount;
    /**
     * userId comes from the "user_details" preferences and is sent with the item request;
     * total_price holds the order total shown on screen.
     */
    private String userId="",total_price="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_keeper_bill_print);
        masterFunction=new MasterFunction(mContext);
        txt_connect_status=(TextView)findViewById(R.id.txt_connect_status);
        // userId must be read before init() runs, because init starts the item request that sends
        // it; an empty string is used when no id is stored.
        SharedPreferences prefs = getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", "");
        iv_backarrow=(ImageView)findViewById(R.id.iv_backarrow);
        txt_activityname=(TextView)findViewById(R.id.txt_activityname);
        txt_activityname.setText("PRINT BILL");
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();

        mScan = (Button) findViewById(R.id.Scan);
        mScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View mView) {
                // The adapter is looked up on each scan, and the later steps in onActivityResult
                // and ListPairedDevices use this same field.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if(mBluetoothAdapter==null){
                    Toast.makeText(mContext, "Bluetooth disabled", Toast.LENGTH_LONG).show();
                }
                else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The result comes back to onActivityResult as REQUEST_ENABLE_BT, which
                        // then carries on with the device list just as the else branch does.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    } else {
                        // Paired devices are only logged here; the user picks the printer in
                        // DeviceListActivity, whose result arrives as REQUEST_CONNECT_DEVICE.
                        ListPairedDevices();
                        Intent connectIntent = new Intent(mContext,
                                DeviceListActivity.class);
                        startActivityForResult(connectIntent,
                                REQUEST_CONNECT_DEVICE);
                    }
                }
            }
        });

        print = (Button) findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View mView) {
                // The socket write can block, so it runs off the UI thread. With no connection
                // yet, the exception is caught, logged and reported in a toast.
                new Thread(){

                    @Override
                    public void run() {
                        try {
                            mBluetoothSocket.getOutputStream().write(printThisBill().getBytes());
                        } catch (Exception e) {
                            Log.e("Main", "Exe ", e);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContext, "Print failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                }.start();

            }
        });

 // Turns the whole Bluetooth adapter off rather than only closing the printer socket; the status
 // text is cleared to match. It does nothing if scan was never pressed, because the adapter field
 // is still null then.
 mDisc=(Button)findViewById(R.id.dis);
        mDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothAdapter != null)
                    mBluetoothAdapter.disable();
                txt_connect_status.setText("");
            }
        });
    }



    private void init(){
        txt_orderid=(TextView)findViewById(R.id.txt_orderid);
        txt_date=(TextView)findViewById(R.id.txt_date);
        txt_name=(TextView)findViewById(R.id.txt_name);
        txt_mobile_no=(TextView)findViewById(R.id.txt_mobile_no);
        txt_address=(TextView)findViewById(R.id.txt_address);
        txt_Amount=(TextView)findViewById(R.id.txt_Amount);
        expendablegridview=(NestedListView) findViewById(R.id.expendablegridview);
        // This shared record must already be set before the activity starts, because every header
        // field is read from its hasmap.
        RequestList storeKeeperBillDetails=My.storeKeeperBillDetails;
        String status=storeKeeperBillDetails.hasmap.get("status");
        String orderId=storeKeeperBillDetails.hasmap.get("orderId");
        String customerId=storeKeeperBillDetails.hasmap.get("userId");
        String mobileNo=storeKeeperBillDetails.hasmap.get("mobile_no");
        total_price=storeKeeperBillDetails.hasmap.get("total_price");

        txt_name.setText(storeKeeperBillDetails.hasmap.get("name"));
        txt_mobile_no.setText(""+storeKeeperBillDetails.hasmap.get("mobile_no"));
        txt_address.setText(storeKeeperBillDetails.hasmap.get("deliverylocation"));
        txt_orderid.setText("#Order Id : "+orderId);
        txt_Amount.setText(getString(R.string.rs)+" "+total_price);
        txt_date.setText(storeKeeperBillDetails.hasmap.get("reg_date"));
        // Starts the asynchronous item request; the list view and billitem are filled only when
        // the response arrives.
        getExapadableData(storeKeeperBillDetails);



    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    @Override
    protected void onPause() {
        // Closing here means any trip away from this screen, including to the device picker or the
        // enable dialog, drops the printer link; a fresh connect is needed before printing again.
        super.onPause();
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    @Override
    public void onBackPressed() {
        // The socket is closed before finishing and the result is RESULT_CANCELED, so the caller
        // sees no success from this screen.
        try {
            if (mBluetoothSocket != null)
                mBluetoothSocket.close();
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    protected static final String TAG = "TAG";
    /**
     * Request codes that tell onActivityResult whether it is handling the device picker or the
     * enable-Bluetooth prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Created on the UI thread, so messages from the connect thread are handled there. run() sends
     * 0 after a successful connect and 1 after a failed one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog was shown in onActivityResult before the connect thread started, so it
            // exists by the time either message arrives.
            mBluetoothConnectProgressDialog.dismiss();
            if (msg.what == 0) {
                txt_connect_status.setText("Connected :" + mBluetoothDevice.getName());
                Toast.makeText(mContext, "DeviceConnected", Toast.LENGTH_LONG).show();
            } else {
                txt_connect_status.setText("");
            }
        }
    };

    public void onActivityResult(int mRequestCode, int mResultCode,
                                 Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    // DeviceListActivity is expected to return the chosen device's address under
                    // the "DeviceAddress" extra.
                    Bundle mExtra = mDataIntent.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    // Relies on mBluetoothAdapter having been set by the scan button before the
                    // picker was opened.
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    // The progress dialog is indeterminate and cannot be cancelled, so it stays up
                    // until mHandler dismisses it.
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    // Connecting blocks, so it runs in this activity's run() on a new thread
                    // instead of the UI thread.
                    Thread mBlutoothConnectThread = new Thread(this);
                    mBlutoothConnectThread.start();
                }
                break;

            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    ListPairedDevices();
                    Intent connectIntent = new Intent(mContext,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent,
                            REQUEST_CONNECT_DEVICE);
                } else {
                    // Shown when the user declines to turn Bluetooth on; no connect is attempted.
                    Toast.makeText(mContext, "Message", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Only logs the bonded devices; no socket is opened here. The status text is set once a
     * connect succeeds.
     */
    private void ListPairedDevices() {
        // Returns the bonded devices; with an empty set nothing is logged.
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }

    // Connects to the selected printer; runs on a background thread
    public void run() {
        try {
            // The socket is stored in the field before connect so that print and the close calls
            // in the lifecycle methods use the same instance.
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            // Discovery is stopped before connect, as a running discovery slows down a Bluetooth
            // connection.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            closeSocket(mBluetoothSocket);
            // After a failed connect the socket is closed and 1 is sent, so mHandler clears the
            // status text instead of showing the device name.
            mHandler.sendEmptyMessage(1);
            return;
        }
    }


    /**
     * Close failures are only logged; the caller goes on either way.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d(TAG, "SocketClosed");
        } catch (IOException ex) {
            Log.d(TAG, "CouldNotCloseSocket");
        }
    }

    /**
     * Packs the int into four big-endian bytes, prints each one in hex, and returns the last,
     * which is the low-order byte. For example, 300 gives bytes 00 00 01 2C and returns 0x2C.
     */
    public static byte intToByteArray(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Selva  [" + k + "] = " + "0x"
                    + UnicodeFormatter.byteToHex(b[k]));
        }

        return b[3];
    }

    /**
     * Writes the value as a big-endian short into a two-byte buffer; for example, 258 gives {0x01,
     * 0x02}. Values above 32767 wrap when cast to short.
     */
    public byte[] sel(int val) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort((short) val);
        buffer.flip();
        return buffer.array();
    }

    /**
     * Builds the whole receipt as one string: a title block, an order line, the delivery details
     * and column headings, then one row per item in billitem, then a footer. It reads the same
     * shared order record as init, so both always describe the same order.
     */
    public String printThisBill() {
        RequestList storeKeeperBillDetails=My.storeKeeperBillDetails;

        String orderId=storeKeeperBillDetails.hasmap.get("orderId");
        String customerId=storeKeeperBillDetails.hasmap.get("userId");
        String name=storeKeeperBillDetails.hasmap.get("name");
        String mobileNo=storeKeeperBillDetails.hasmap.get("mobile_no");
        String dateTime=storeKeeperBillDetails.hasmap.get("reg_date");
        String time=storeKeeperBillDetails.hasmap.get("reg_time");
        String deliveryAddress=storeKeeperBillDetails.hasmap.get("deliverylocation");
        String totalItem=storeKeeperBillDetails.hasmap.get("numitem");
        String totalPrice=storeKeeperBillDetails.hasmap.get("total_price");



        // The dashed rules in these strings are 42 characters wide, which sets the layout the item
        // rows are padded to fit.
        String mTitle="             Sample Store\n        An initiative By Example Co.\n    12, Example Road, Sample City-00\n         www.store.example\n";
        String mOrderid="------------------------------------------\nOrd.Id : #"+orderId+" "+dateTime+" "+time+"\n";
        String mCustomerDetails="------------------------------------------\nDeliver to : "+name+"( "+mobileNo+" )\n "+deliveryAddress;
        String mHead="\n------------------------------------------\nName       Qty     Unit    Rate     Amt   \n------------------------------------------\n";
        mCustomerDetails=mTitle+mOrderid+mCustomerDetails+mHead;
        // The "Deliver on" date and time in the footer are taken when printing, not from the order
        // record.
        String strDate = MasterFunction.date();
        String strTime =MasterFunction.time("hh:mm a");

        // The seven trailing newlines advance the paper past the last printed line.
        String mFooter ="-----------------------------------------\nTotal Qty = "+totalItem+"  Total Amount = "+totalPrice+"" +
                "\nFor any query call : 0000 000 000 \n______________________________________\nOrd.Id : #"+orderId+" "+dateTime+" "+time+"" +
                "\nDeliver on : "+strDate+" "+strTime+"\nTotal Amount = "+totalPrice+"\n______________________________________"
                +"\n\n\n\n\n\n\n";
        // The do-while handles item 0 before checking the size, so billitem must hold at least one
        // entry; the loop runs while j is at most size - 1.
        int j=0;
        do
        {
            RequestList requestList=billitem.get(j);
            String productName = ""+requestList.hasmap.get("product_name");
            String qty = ""+requestList.hasmap.get("qty");
            String productPrice = ""+requestList.hasmap.get("product_price");
            String totalPriceSingle = ""+requestList.hasmap.get("total_price");
            String productUnitQty = ""+requestList.hasmap.get("unitQty");
            String productUnitId = ""+requestList.hasmap.get("unitId");

            // Only the pair "500" and "Gram" is shortened to ".5Kg"; every other unit id is
            // printed as it is.
            if(productUnitQty.equals("500") && productUnitId.equals("Gram"))
                productUnitId=".5Kg";
            // Names are fitted to the name column: a name shorter than 15 characters is padded by
            // addSpace, one longer than 15 is cut to 15, and one of exactly 15 is left as it is.
            // For example, "Rice" (4 characters) gets 12 spaces and becomes 16 characters wide.
            int namelen = productName.length();
            if (namelen < 15) {
               productName = addSpace(productName, (15 - namelen));
            }else
            {
                if (productName.length() > 15) {
                    productName = productName.substring(0, 15);
                }
            }

            int qntlen = qty.length();
            // A quantity of up to five characters gets one trailing space; longer ones are left as
            // they are.
            if (qntlen <= 5) {
                for (int i = 0; i <= (qty.length() - 5); i++) {
                }
                qty += " ";
            }
            // Each row is name, quantity, unit, unit price and line total, separated by fixed runs
            // of spaces, ending in a newline.
            mCustomerDetails = mCustomerDetails+ productName + "  "+qty+ " "+productUnitId+"  "+productPrice+"   " +
                    totalPriceSingle+ "\n";
          j++;
        }
        while (j<=(billitem.size()-1));

        // The footer is appended only after every item row, so the totals print at the bottom.
        mCustomerDetails =mCustomerDetails+ mFooter;
        System.out.println(mCustomerDetails);
        return mCustomerDetails;
    }

    //string break
    private String LineBreak(String mString) {
        // Inserts a newline before every 20th character after the first. For example, a
        // 45-character string gets breaks before indices 20 and 40 and comes out 47 characters
        // long.
        StringBuilder mBuilder = new StringBuilder();
        for (int j = 0; j < mString.length(); j++) {
            if (j > 0 && j % 20 == 0)
                mBuilder.append("\n");
            mBuilder.append(mString.charAt(j));
        }
        return mBuilder.toString();
    }

    /**
     * The loop runs totalLen + 1 times, so the name gains one more space than asked for. For
     * example, addSpace("Oil", 12) returns "Oil" followed by 13 spaces.
     */
    public String addSpace(String name, int totalLen) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i <= totalLen; i++) {
            sb.append(" ");
        }
        sb.toString();
        name=name+sb.toString();

        return name;
    }

    private void getExapadableData(RequestList requestListStoreKeeperToday){

        final String customerId=requestListStoreKeeperToday.hasmap.get("userId");
        final String orderId=requestListStoreKeeperToday.hasmap.get("orderId");
        try {
            // The request sends the order's customer and order ids together with the logged-in
            // store keeper's id read in onCreate.
            HashMap<String, String> hasmap = new HashMap<String, String>();
            hasmap.put("customerId", customerId);
            hasmap.put("orderId", orderId);
            hasmap.put("userId", userId);
            // The response is handled by the listener; an exception thrown while setting up the
            // request is caught and ignored, so the screen simply shows no items.
            MasterFunction.request(mContext, config.STORE_KEEPER_TODAY_CART_DELIVER_USER_BY_ITEM_LIST, hasmap, false, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ArrayList<RequestList> arrayLists = masterFunction.jsontoList(response);
                    // An empty result leaves both billitem and the list view unchanged, so a
                    // previous list, if any, stays in place.
                    if (arrayLists.size() > 0) {
                        billitem = arrayLists;
                        gridViewListAdapter expandableListAdapter = new gridViewListAdapter(mContext, arrayLists);
                        expendablegridview.setAdapter(expandableListAdapter);
                    }

                }
            }, false);
        }catch (Exception ex){
            ex.getMessage();
        }
    }


    /**
     * Adapter for the on-screen item list; it shares the same list object that is stored in
     * billitem.
     */
    private class gridViewListAdapter extends BaseAdapter {

        ArrayList<RequestList> requestLists;
        Context context;
        public gridViewListAdapter(Context context, ArrayList<RequestList> arrayLists) {
            this.context=context;
            this.requestLists=arrayLists;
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
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when none is recycled; a recycled view reuses the holder
            // kept in its tag, so the findViewById lookups run once per row view.
            if(convertView==null){
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.layout_storekeeper_today_delivery_list_item,null);
                holder=new ViewHolder();
                holder.iv_product_img=(ImageView)convertView.findViewById(R.id.iv_product_img);
                holder.txt_product_id=(TextView)convertView.findViewById(R.id.txt_product_id);
                holder.txt_product_details=(TextView)convertView.findViewById(R.id.txt_product_details);
                holder.txt_total_qty=(TextView)convertView.findViewById(R.id.txt_total_qty);
                holder.txt_product_name_hn=(TextView)convertView.findViewById(R.id.txt_product_name_hn);
                convertView.setTag(holder);

            }
            else {
                holder=(ViewHolder) convertView.getTag();
            }
            RequestList request=requestLists.get(i);
            holder.txt_product_id.setText(""+request.hasmap.get("productId"));
            holder.txt_product_details.setText(request.hasmap.get("product_name"));
            holder.txt_total_qty.setText(request.hasmap.get("unitQty")+" ("+request.hasmap.get("unitId")+") * "+request.hasmap.get("qty"));
            String url=request.hasmap.get("productImage");

            // Picasso loads the product image, showing the launcher icon until it arrives.
            Picasso.with(context).load(url).placeholder(R.mipmap.ic_launcher).into(holder.iv_product_img);

            String product_Hname=request.hasmap.get("product_Hname");
            // The second product name is hidden when it is empty or the text "null" or "NULL", and
            // shown otherwise. Visibility is set in both branches because a recycled row may still
            // carry the state of its earlier item.
            if(product_Hname.equals("") || product_Hname.equals("null") || product_Hname.equals("NULL")){
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.GONE);
            }
            else {
                holder.txt_product_name_hn.setText(product_Hname);
                holder.txt_product_name_hn.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder{
            ImageView iv_product_img;
            TextView txt_product_id,txt_product_name_hn;
            TextView txt_product_details;
            TextView txt_total_qty;
        }
    }
}
