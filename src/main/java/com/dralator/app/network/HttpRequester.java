/*
 * Sends HTTP GET and POST requests and returns the response body as text. The constructor hashes
 * the Firebase token stored in the "CommonPrefs" preferences once, and httpPost adds that hash as
 * a "thash" form field to every POST. request picks POST or GET depending on whether a token was
 * stored. POST bodies are URL-encoded form data, and gzip responses are unpacked before being
 * read. Failures are logged, not thrown: httpGet then returns null and httpPost returns "nok".
 */
package com.dralator.app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpRequester {

    private String thash;
    private Context context;
    private final static String TAG = HttpRequester.class.getSimpleName();

    public HttpRequester(Context context){
        this.context = context;
        // The token is read only here, so a token saved after construction is not seen by this
        // instance.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("firebase_token", "");
        Md5Hasher md5Hasher = new Md5Hasher();
        thash = md5Hasher.md5Hex(token);
    }
    /**
     * Reads line by line and ends every line with '\n', so "a\r\nb" comes back as "a\nb\n". A read
     * error keeps the lines read so far, and the stream is closed in every case.
     */
    private String readStream(InputStream in)
    {
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();

        reader = new BufferedReader(new InputStreamReader(in));
        String line = "";

        try {

            while ((line = reader.readLine()) != null) {
                result.append(line).append('\n');
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }


        return result.toString();
    }

    /**
     * Builds "k1=v1&k2=v2" with each key and value UTF-8 URL-encoded, so a space becomes "+".
     * Pairs follow HashMap iteration order, and an empty map gives "".
     */
    private String encodeParams(HashMap<String, String> data) throws UnsupportedEncodingException{
        boolean first = true;
        StringBuilder result = new StringBuilder();
        for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
            Map.Entry pairs = (Map.Entry)it.next();
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pairs.getKey().toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pairs.getValue().toString(), "UTF-8"));
            it.remove(); // entries are removed from the given map as they are written
        }
        return result.toString();
    }

    /**
     * Returns the body, or null on any failure, including an error status, for which
     * getInputStream throws.
     */
    public String httpGet(String url){
        String result = null;
        InputStream in = null;
        try {
            URL urlForGet = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlForGet.openConnection();
            urlConnection.setRequestMethod("GET");
            in = new BufferedInputStream(urlConnection.getInputStream());

            result = readStream(in);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage() + "\nURL: " + url);
        }
        return result;
    }

    public String httpPost(String url, HashMap<String, String> data)
    {
        String result = null;
        InputStream in = null;

        try
        {
            // Changes the caller's map: thash is added here, and encodeParams then removes every
            // entry as it writes it, leaving the map empty.
            data.put("thash", thash);
            URL urlForPost = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlForPost.openConnection();
            // With Accept-Encoding set by hand, the response may arrive compressed, so
            // Content-Encoding is checked below.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Both are closed even when encoding or writing fails
            try (OutputStream os = urlConnection.getOutputStream();
                 BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"))) {

                writer.write(this.encodeParams(data));
                writer.flush();
            }


            // The body has to be written before the response is read. Writing it has already
            // opened the connection, so this call adds nothing.
            urlConnection.connect();
            in = new BufferedInputStream(urlConnection.getInputStream());
            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(in);
            }

            result = readStream(in);
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        }
        catch (ProtocolException e)
        {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage() + e.getCause() + e.getLocalizedMessage());
        }

        // A body read by readStream is either empty or ends in '\n', so it can never equal "nok",
        // and the marker cannot be mistaken for a body.
        if( result == null ){
            result = "nok";
        }
        return result;
    }

    /**
     * POSTs the hash when one is held, and otherwise falls back to a plain GET. Without a stored
     * token, thash is the hash of the empty string.
     */
    public String request(String url){
        String result;
        if( !this.thash.equals(new Md5Hasher().md5Hex("")) ) {
            HashMap<String, String> params = new HashMap<>();
            // httpPost puts the same value under the same key, so this entry is overwritten with
            // itself.
            params.put("thash", this.thash);
            result = this.httpPost(url, params);
        }   else {
            result = this.httpGet(url);
        }
        return result;
    }
}
