/*
 * Asks a remote service, at start-up, whether a newer build of the running app exists and which
 * other apps to recommend, then shows the matching full-screen dialog. The constructor reads the
 * installed version code and, when a network is connected, starts getAppDetail. Its background
 * step posts the package name and fills the shared reply fields, and its UI-thread step reads them
 * to choose between the update dialog and show_recommendedApps. Callers can also call
 * show_recommendedApps with _isbackpressed true, where it offers one remaining recommended app
 * with an Exit button or finishes the task.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class AppChecker {
    /**
     * Status of the last request, read in onPostExecute; stays 0 when the connection fails before
     * a status is received, and 0 matches none of the handled codes.
     */
    int responseCode;
    HttpURLConnection conn;
    String TAG = getClass().getSimpleName();
    /**
     * Version code of the installed build; stays 0 if the package lookup below fails, and is
     * compared with the server's ver_no to decide on the update dialog.
     */
    int current_v_code;
    /**
     * Reply fields are written by getAppDetail.doInBackground and read on the UI thread
     * afterwards; each starts empty so the string comparisons do not meet null when a request
     * fails or is skipped.
     */
    String _status = "";
    String _message = "";
    String _recommended_status = "";
    String _title = "";
    String _description = "";
    /**
     * Package names of up to two recommended apps; an empty value makes show_recommendedApps skip
     * that slot.
     */
    String _recommended_package1 = "";
    String _recommended_package2 = "";
    String _recommended_title1 = "";
    String _recommended_title2 = "";
    String _recommended_description1 = "";
    String _recommended_description2 = "";
    /**
     * ver_no from the reply; the update dialog opens only when it is strictly greater than
     * current_v_code, so equal versions fall through to recommendations.
     */
    int _version_code;
    /**
     * Compared with "yes" in onPostExecute; any other value, including empty, lets recommendations
     * show after a check that finds no newer version.
     */
    String remove_ad = "";
    /**
     * True only when the reply's is_update equals 1; it hides the dialog's later button.
     */
    boolean _is_force_update;
    Activity activity;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * All work happens at construction: clear_RecommendedData is called, the version code is read,
     * then the request starts, so the caller needs no further call for the automatic check.
     * Without a connected network no request is made and every reply field keeps its empty
     * default.
     */
    public AppChecker(Activity activity,String _removeAD) {
        this.remove_ad = _removeAD;
        this.activity = activity;
        sharedPreferenceManager = new SharedPreferenceManager(activity);
        sharedPreferenceManager.clear_RecommendedData();
        // On lookup failure the exception is only printed and current_v_code stays 0, so any
        // positive ver_no from the server then opens the update dialog.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            current_v_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (isConnectingToInternet()) {
            new getAppDetail().execute();
        }
    }

    /**
     * Builds a non-cancelable, full-window update dialog from dialog_update_app; back presses and
     * outside touches are ignored, so only its buttons close it.
     */
    public void show_update_dialog(String _title, String _description, boolean _is_forceupdate)
    {
        final Dialog dialog_update = new Dialog(activity);
        dialog_update.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_update.setContentView(R.layout.dialog_update_app);
        dialog_update.setCancelable(false);
        dialog_update.setCanceledOnTouchOutside(false);
        // Transparent window background and no dimming leave all visuals to the layout.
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

        // A forced update hides the later button and its separator, leaving the update button as
        // the only way to close the dialog.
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
                show_recommendedApps(false);
            }
        });

        // Opens the app's store page through the market scheme; if no installed app handles that
        // scheme, startActivity throws ActivityNotFoundException and the web store URL is opened
        // instead.
        textview_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_update.dismiss();
                try {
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
     * Shows one recommended app with a later/exit button and an install button; _packagename is
     * the app the install button opens in the store.
     */
    public void show_recommendedapp_dialog(final String _packagename, String _title, String _description, final boolean _isbackpressed) {
        final Dialog dialog_recommendedapp = new Dialog(activity);
        dialog_recommendedapp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_recommendedapp.setContentView(R.layout.dialog_recommended_app);
        dialog_recommendedapp.setCancelable(false);
        dialog_recommendedapp.setCanceledOnTouchOutside(false);
        dialog_recommendedapp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_recommendedapp.getWindow().setDimAmount(0f);

        // Set width of alert dialog to equal parent
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog_recommendedapp.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.gravity = Gravity.CENTER;
        dialog_recommendedapp.getWindow().setAttributes(lWindowParams);

        TextView tv_title = (TextView) dialog_recommendedapp.findViewById(R.id.tv_title);
        TextView tv_description = (TextView) dialog_recommendedapp.findViewById(R.id.tv_description);
        TextView tv_later = (TextView) dialog_recommendedapp.findViewById(R.id.tv_later);
        TextView tv_install = (TextView) dialog_recommendedapp.findViewById(R.id.tv_install);
        View v_title = dialog_recommendedapp.findViewById(R.id.v_title);
        View v_buttons = dialog_recommendedapp.findViewById(R.id.v_buttons);
        View v_btn_saperator = dialog_recommendedapp.findViewById(R.id.v_btn_saperator);
        LinearLayout ll_buttons = (LinearLayout) dialog_recommendedapp.findViewById(R.id.ll_buttons);

        // An empty title falls back to a fixed heading; with _isbackpressed the left button reads
        // Exit and closes the task's activities, otherwise Later only dismisses.
        if (_title.equals("")) tv_title.setText("Recommended App");
        else tv_title.setText(_title);
        if (_isbackpressed) tv_later.setText("Exit");
        else tv_later.setText("Later");
        tv_install.setText("Install Now");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_description.setText(_description);
            tv_description.setText(Html.fromHtml(_description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_description.setText(_description);
            tv_description.setText(Html.fromHtml(_description));
        }

        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "_isbackpressed->" + _isbackpressed);
                dialog_recommendedapp.dismiss();
                // finishAffinity closes this activity and the ones below it in the same task, so
                // Exit on a back-press prompt leaves the app.
                if (_isbackpressed) activity.finishAffinity();
            }
        });

        tv_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "_isbackpressed->" + _isbackpressed);
                dialog_recommendedapp.dismiss();
                try {
                    // Same market-then-web fallback as the update dialog, but for the recommended
                    // package; installing does not finish the activity even on a back-press
                    // prompt.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _packagename)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + _packagename)));
                }
            }
        });

        dialog_recommendedapp.show();
    }

    /**
     * Chooses at most one recommended app to offer. Slot 1 is tried before slot 2, and a slot
     * qualifies only if its package is non-empty, not installed, and its shared-preference flag
     * still reads false; the flag is set before the dialog opens, so that slot is skipped while
     * the flag reads true.
     */
    public void show_recommendedApps(boolean _isbackpressed) {
        Log.d(TAG, "_isbackpressed->" + _isbackpressed);
        if (_recommended_status.equals("success")) {
            if (!_isbackpressed) {
                // Math.random() * 3 lies in [0, 3), so the cast plus one gives 1, 2 or 3 with
                // equal odds, and 1 or 2 allows a prompt about two times in three. Example: 0.5
                // gives 1.5, cast 1, plus 1 is 2, so a prompt may show; 0.8 gives 2.4, cast 2,
                // plus 1 is 3, so nothing shows.
                int random_number = (int) (Math.random() * 3) + 1;
                Log.d(TAG, "random_number->" + random_number);
                if (random_number == 1 || random_number == 2) {
                    if (!_recommended_package1.equals("") && !isPackageInstalled(_recommended_package1) && !sharedPreferenceManager.get_Recommended1()) {
                        sharedPreferenceManager.set_Recommended1(true);
                        show_recommendedapp_dialog(_recommended_package1, _recommended_title1, _recommended_description1, _isbackpressed);
                    } else if (!_recommended_package2.equals("") && !isPackageInstalled(_recommended_package2) && !sharedPreferenceManager.get_Recommended2()) {
                        sharedPreferenceManager.set_Recommended2(true);
                        show_recommendedapp_dialog(_recommended_package2, _recommended_title2, _recommended_description2, _isbackpressed);
                    }
                }
            } else {
                // On back press there is no random skip: a qualifying slot is offered with an Exit
                // button, and when neither slot qualifies the task is finished at once.
                if (!_recommended_package1.equals("") && !isPackageInstalled(_recommended_package1) && !sharedPreferenceManager.get_Recommended1()) {
                    sharedPreferenceManager.set_Recommended1(true);
                    show_recommendedapp_dialog(_recommended_package1, _recommended_title1, _recommended_description1, _isbackpressed);
                } else if (!_recommended_package2.equals("") && !isPackageInstalled(_recommended_package2) && !sharedPreferenceManager.get_Recommended2()) {
                    sharedPreferenceManager.set_Recommended2(true);
                    show_recommendedapp_dialog(_recommended_package2, _recommended_title2, _recommended_description2, _isbackpressed);
                } else activity.finishAffinity();
            }
        } else {
            // When the reply had no successful recommendation block, including when no request was
            // made, a back press still finishes the task, while the non-back case does nothing.
            if (_isbackpressed) activity.finishAffinity();
        }
    }

    /**
     * Runs the app-detail request: doInBackground does the network and JSON work off the main
     * thread and writes the outer fields, then onPostExecute reads them on the UI thread to pick a
     * dialog.
     */
    public class getAppDetail extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request is a POST to the configured api_url string plus getAppDetail? with a
                // form body carrying the URL-encoded package name.
                URL url = new URL(activity.getString(R.string.api_url) + "getAppDetail?");

                String requestbody = "package=" + URLEncoder.encode(activity.getPackageName(), "UTF-8");

                Log.d(TAG, "url->" + url + "?" + requestbody);

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // URLEncoder output is plain ASCII, so the byte count used for the fixed length
                // equals the body's character count whatever the default charset.
                conn.setFixedLengthStreamingMode(requestbody.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.addRequestProperty("Cache-Control", "no-cache");
                //send the POST out
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(requestbody);
                // Closing the writer flushes the body; this must happen before getResponseCode,
                // which completes the request and waits for the reply status.
                out.close();

                // For a 4xx or 5xx status getInputStream throws, so the catch below runs with
                // responseCode already set and the JSON fields left as they were.
                responseCode = conn.getResponseCode();

                String response = "";
                Scanner in = new Scanner(conn.getInputStream());
                // Lines are concatenated without separators, so any line breaks in the reply body
                // are dropped before parsing.
                while (in.hasNextLine()) {
                    response += (in.nextLine());
                }
                in.close();

                Log.d(TAG, "response->" + response);

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // Parsing depends on the exact keys: JSONObject getters throw when a key is
                    // missing or of the wrong type, and the catch keeps whatever was assigned
                    // before. Example: a success reply without Recommendedapp sets _status but
                    // throws before _title and _version_code, so _version_code stays 0 and no
                    // update dialog opens.
                    JSONObject jsonObject = new JSONObject(response);

                    _status = jsonObject.getString("status");
                    _message = jsonObject.getString("message");

                    if (_status.equals("success")) {

                        JSONObject json_Appdetail = jsonObject.getJSONObject("Appdetail");
                        JSONObject json_Recommendedapp = jsonObject.getJSONObject("Recommendedapp");

                        // AppDetail
                        _title = json_Appdetail.getString("title");
                        _description = json_Appdetail.getString("description");
                        _version_code = json_Appdetail.getInt("ver_no");
                        int _update = json_Appdetail.getInt("is_update");
                        // Only is_update of 1 forces the update; 0 or any other number makes it
                        // optional.
                        if (_update == 1) _is_force_update = true;
                        else _is_force_update = false;

                        // Recommendedapp
                        _recommended_status = json_Recommendedapp.getString("status");
                        // Recommendation fields are read only when the nested status is success;
                        // otherwise they keep their empty defaults.
                        if (_recommended_status.equals("success")) {
                            _recommended_package1 = json_Recommendedapp.getString("recommended_package1");
                            _recommended_package2 = json_Recommendedapp.getString("recommended_package2");
                            _recommended_title1 = json_Recommendedapp.getString("recommended_title1");
                            _recommended_title2 = json_Recommendedapp.getString("recommended_title2");
                            _recommended_description1 = json_Recommendedapp.getString("recommended_description1");
                            _recommended_description2 = json_Recommendedapp.getString("recommended_description2");
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released on every path, including parse failures.
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so it may build dialogs; an update dialog
         * takes priority, and recommendations are considered only when no newer version exists.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (_status.equals("success")) {
                        if(_version_code > current_v_code) {
                            show_update_dialog(_title, _description, _is_force_update);
                        }
                        else
                        {
                            // remove_ad of "yes" skips the recommendation step; any other value
                            // allows it.
                            if(!remove_ad.equals("yes")) show_recommendedApps(false);
                        }
                    }
                } else if (responseCode == HttpURLConnection.HTTP_CREATED) {

                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {

                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {

                } else {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in the CONNECTED state;
     * a null manager or a null list gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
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
    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which maps to
     * false; the found info is only logged.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = activity.getPackageManager();

            PackageInfo info=pm.getPackageInfo(packagename,0);

            Log.d(TAG,"ApplicationInstalled"+info);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
