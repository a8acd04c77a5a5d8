/*
 * Asks the remote service whether a newer build of the running app exists and, if so, shows a
 * full-screen update dialog that is optional or forced. The constructor reads the installed
 * version code and, when a network is connected, starts check_update. Its background step posts
 * the package name and parses the reply into the task's own fields, and its UI-thread step
 * compares ver_no with the installed code. Nothing is shown when the reply reports no newer
 * version or the request fails.
 */
package com.vellalia.technology;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class CheckforUpdate {
    /**
     * Stays 0 if no status is received, which matches none of the branches in onPostExecute.
     */
    int responseCode;
    HttpURLConnection conn;
    String TAG = CheckforUpdate.class.getSimpleName();
    /**
     * Stays 0 if the lookup below fails, so any positive ver_no then counts as newer.
     */
    int current_v_code;
    Activity activity;
    /**
     * Starting the check is a side effect of construction; without a connected network the task is
     * never created and no dialog appears.
     */
    public CheckforUpdate(Activity activity) {
        this.activity = activity;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            current_v_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(isConnectingToInternet())
        {
            new check_update().execute();
        }
    }

    /**
     * Non-cancelable, full-window dialog: back presses and outside touches are ignored, so only
     * its buttons close it.
     */
    public void show_update_dialog(String _title,String _description,boolean _is_forceupdate)
    {
        final Dialog dialog_update = new Dialog(activity);
        dialog_update.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_update.setContentView(R.layout.dialog_update_app);
        dialog_update.setCancelable(false);
        dialog_update.setCanceledOnTouchOutside(false);
        dialog_update.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_update.getWindow().setDimAmount(0f);

        // Set width of alert dialog to equal parent
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog_update.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.gravity = Gravity.CENTER;
        dialog_update.getWindow().setAttributes(lWindowParams);

        final TextView tv_title = (TextView)dialog_update.findViewById(R.id.tv_title);
        final TextView tv_description = (TextView) dialog_update.findViewById(R.id.tv_description);
        final TextView textview_latter = (TextView) dialog_update.findViewById(R.id.textview_latter);
        TextView textview_update = (TextView) dialog_update.findViewById(R.id.textview_update);
        View view_buttons = dialog_update.findViewById(R.id.view_buttons);
        View view_button_saperator = dialog_update.findViewById(R.id.view_button_saperator);

        tv_title.setText(_title);

        // Decode Html String
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tv_description.setText(_description);
            tv_description.setText(Html.fromHtml(_description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_description.setText(_description);
            tv_description.setText(Html.fromHtml(_description));
        }

        // A forced update hides later and its separator, leaving the update button as the only
        // exit.
        if(_is_forceupdate)
        {
            textview_latter.setVisibility(View.GONE);
            view_button_saperator.setVisibility(View.GONE);
        }
        else
        {
            textview_latter.setVisibility(View.VISIBLE);
            view_button_saperator.setVisibility(View.VISIBLE);
        }

        textview_latter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
            }
        });

        textview_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
                try {
                    // If no app handles the market scheme, ActivityNotFoundException leads to the
                    // web store page for the same package.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
            }
        });

        textview_latter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
            }
        });

        dialog_update.show();
    }

    /**
     * Keeps its parsed reply in its own fields rather than the outer class, so each execution
     * starts from empty values; only responseCode and conn live in the outer object.
     */
    public class check_update extends AsyncTask<Void,Object,Void>
    {
        String _status = "";
        String _message = "";
        String _title = "";
        String _description = "";
        int _version_code;
        boolean _is_force_update;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // POST to the configured api_url string plus checkforUpdate? with a form body
                // holding the URL-encoded package name; the body is ASCII, so its byte length
                // equals its character length.
                URL url = new URL(activity.getString(R.string.api_url)+"checkforUpdate?");

                String requestbody = "package=" + URLEncoder.encode(activity.getPackageName(), "UTF-8");

                Log.d(TAG,"url->"+url+requestbody);

                conn = (HttpURLConnection)url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(requestbody.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.addRequestProperty("Cache-Control", "no-cache");
                //send the POST out
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(requestbody);
                // Closing flushes the body before getResponseCode completes the request and reads
                // the status.
                out.close();

                responseCode = conn.getResponseCode();

                String response = "";
                // A 4xx or 5xx status makes getInputStream throw, so the catch runs with
                // responseCode set but _status still empty.
                Scanner in = new Scanner(conn.getInputStream());

                while (in.hasNextLine()) {
                    response += (in.nextLine());
                }
                in.close();

                Log.d(TAG,"response->"+response);

                if(responseCode==HttpURLConnection.HTTP_OK)
                {
                    // Missing or mistyped keys make the JSONObject getters throw, and fields
                    // assigned before that keep their values. Example: a success reply whose
                    // Appdetail lacks ver_no leaves _version_code at 0, so no dialog opens.
                    JSONObject jsonObject = new JSONObject(response);

                    _status = jsonObject.getString("status");
                    _message = jsonObject.getString("message");

                    if(_status.equals("success"))
                    {
                        JSONObject json_Appdetail = jsonObject.getJSONObject("Appdetail");
                        _title = json_Appdetail.getString("title");
                        _description = json_Appdetail.getString("description");
                        _version_code = json_Appdetail.getInt("ver_no");
                        int _update = json_Appdetail.getInt("is_update");
                        // is_update of exactly 1 forces the update; every other number leaves it
                        // optional.
                        if(_update==1) _is_force_update = true;
                        else _is_force_update = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the connection on success and failure alike.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Runs on the UI thread; the dialog opens only for a 200 reply with success status and a
         * ver_no strictly greater than the installed code, so 12 against 11 shows it and 11
         * against 11 does not.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try{
                if(responseCode==HttpURLConnection.HTTP_OK) {
                    if (_status.equals("success")) {
                        if(_version_code > current_v_code) show_update_dialog(_title,_description,_is_force_update);
                    }
                }
                else if(responseCode==HttpURLConnection.HTTP_CREATED) {

                }
                else if(responseCode==HttpURLConnection.HTTP_NO_CONTENT) {

                }
                else if(responseCode==HttpURLConnection.HTTP_NOT_FOUND) {

                }
                else
                {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * True at the first network that getAllNetworkInfo reports as CONNECTED; a null manager or a
     * null list gives false.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
