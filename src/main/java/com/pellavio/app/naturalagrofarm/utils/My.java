package com.pellavio.app.naturalagrofarm.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared state between screens and the blocking web call that the upload tasks run on their
 * AsyncTask threads.
 */
public class My {

    /**
     * The order tapped in StoreKeeperTodayDeliveryUserList, read by StoreKeeperBillPrint.
     */
    public static RequestList storeKeeperBillDetails;

    /**
     * Posts the parameters form-encoded to url and returns the reply body. It blocks, so it must
     * not run on the main thread.
     */
    public static String webMathod(String url, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            StringBuilder result = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                int c;
                while ((c = reader.read()) != -1) {
                    result.append((char) c);
                }
            }
            return result.toString();
        } finally {
            // Disconnected on every path, a failed connection or read included.
            connection.disconnect();
        }
    }
}
