/*
 * Shows an order confirmation built from the Amount and transaction_id extras, and goes back to
 * MainActivity when back is called.
 */
package com.pellavio.app.naturalagrofarm.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.MainActivity;
import com.pellavio.app.naturalagrofarm.R;

public class OrderSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        Intent intent = getIntent();
        String amount = intent.getStringExtra("Amount");
        String transaction_id = intent.getStringExtra("transaction_id");
        // If an extra is absent, string concatenation inserts the text "null".
        String str =" Your Order is Successful of Amount "+amount+" With OrderId "+transaction_id+". ThankYou";
        TextView txt_confmsg = (TextView) findViewById(R.id.txt_confmsg);
        txt_confmsg.setText(str);
    }
    public void back(View view)
    {
        // finish removes this screen, so pressing back in MainActivity does not return to the
        // confirmation.
        startActivity(new Intent(OrderSuccess.this,MainActivity.class));
        finish();
    }
}
