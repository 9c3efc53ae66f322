/*
 * Support form that sends a title and message for the stored user id to the query endpoint.
 * onCreateView binds the views and the context, and the send button checks that the title and then
 * the message are filled before calling submitQuery. A "success" reply clears both fields and
 * thanks the user. Any other reply shows an error alert and keeps the text so it can be sent
 * again.
 */
package com.pellavio.app.naturalagrofarm.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.pellavio.app.naturalagrofarm.R;
import com.pellavio.app.naturalagrofarm.conn.config;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;

import java.util.HashMap;

public class SupportFragment extends Fragment {
    private Context mContext;
    private EditText edt_title,edt_msg;
    private Button btn_send;
    private MasterFunction masterFunction;
    private String userId="",mobileno="";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_support_fragment, container, false);
        // The context is taken from the host activity while the view is built. The click handler
        // and the response callback both use it later.
        mContext = getActivity();
        masterFunction = new MasterFunction(mContext);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "");
        mobileno = sharedPreferences.getString("mobile_no", "");
        edt_title = (EditText)view.findViewById(R.id.edt_title);
        edt_msg = (EditText)view.findViewById(R.id.edt_msg);
        btn_send = (Button)view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = edt_title.getText().toString();
                String msg = edt_msg.getText().toString();
                // The title is checked first, so an empty title is reported even when the message
                // is empty too.
                if(title.isEmpty()){
                    masterFunction.alert(mContext, "please write title");
                }else if(msg.isEmpty()){
                    masterFunction.alert(mContext, "please write your message");
                }else {
                    submitQuery(userId,title,msg);
                }
            }
        });
        return view;
    }
    private void submitQuery(String userId, final String title, final String msg) {
        try {
            // The map holds request values for MasterFunction.request, keyed as the server
            // expects: userId, title and message.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("userId", userId);
            headers.put("title", title);
            headers.put("message", msg);
            masterFunction.request(mContext, config.SUBMIT_QUERY, headers, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Trimming lets a reply with surrounding whitespace still match "success". The
                    // fields are cleared only on that reply.
                    if (response.trim().equals("success")) {
                        edt_title.setText("");
                        edt_msg.setText("");
                        masterFunction.alert(mContext, "Thanks for giving feedback. ");
                    } else {
                        masterFunction.alert(mContext, "Error Occured while sending your query.");
                    }
                }
            }, false);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
