/*
 * Sends the Firebase token, together with a description of the device, to a registration endpoint
 * and records success in the "CommonPrefs" preferences. registerToken builds the request and
 * starts a RegisterTask. The task posts in the background, and when the reply checks as "ok" it
 * sets "firebase_token_sent" on the main thread, which is the flag isTokenSent reads.
 */
package com.dralator.app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRegistrar {
    private Context context;
    public TokenRegistrar(Context context){
        this.context = context;
    }

    public boolean isTokenSent(){
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("firebase_token_sent", false);
    }

    public void registerToken(){
        JSONObject data = new JSONObject();
        // A JSONException stops the filling at that key, and the partly filled object is still
        // sent.
        try{
            TelephonyManager tManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            data.put("VERSION.SDKINT", Build.VERSION.SDK_INT);
            data.put("VERSION.CODENAME", Build.VERSION.CODENAME);
            data.put("VERSION.RELEASE", Build.VERSION.RELEASE);
            data.put("DEVICE", Build.DEVICE);
            data.put("BRAND", Build.BRAND);
            data.put("MODEL", Build.MODEL);
            data.put("PRODUCT", Build.PRODUCT);
            data.put("DISPLAY", Build.DISPLAY);
            data.put("ID", Build.ID);
            data.put("HARDWARE", Build.HARDWARE);
            data.put("USER", Build.USER);
            // The SIM country code is an ISO country code, and it is empty when no SIM country is
            // available.
            data.put("COUNTRY_CODE", tManager.getSimCountryIso());
        } catch (JSONException e){
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data.toString());
        params.put("token", FirebaseInstanceId.getInstance().getToken());
        RegisterTask task = new RegisterTask();
        task.setUrl("https://api.example/app/register");
        task.setPostParams(params);
        task.execute();
    }

    /**
     * url and postParams must be set before execute, because doInBackground reads them on a
     * background thread.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Void>
    {

        private String url;
        private HashMap<String, String> postParams;
        private boolean success = false;
        private String result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpRequester httpRequester = new HttpRequester( context );
            // httpPost adds the "thash" field and returns "nok" on failure, so every outcome
            // reaches the checker as text.
            String response = httpRequester.httpPost( url, postParams );
            ResponseChecker responseChecker = new ResponseChecker();
            if(responseChecker.checkResponse(response).equals("ok")) {
                this.success = true;
            } else {
                // For a reply that does not check as "ok", the reply is kept and success stays
                // false, so isTokenSent goes on reporting false.
                this.result = response;
            }
            return null;
        }

        public void setPostParams(HashMap<String, String> postParams) {
            this.postParams = postParams;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a successful reply writes the flag, and nothing here clears it. apply stores
            // the change asynchronously.
            if( this.success ){
                SharedPreferences sharedPreferences = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("firebase_token_sent", true);
                editor.apply();
            }
        }
    }
}
