/*
 * Fetches the time-zone list from the server off the main thread and parses it back on the main
 * thread. onPreExecute shows a loader, doInBackground only posts the request and keeps the raw
 * reply in res, and onPostExecute hides the loader, checks the status and fills timeZoneList with
 * TimeZoneParser's results. The field res carries the reply from the background thread to the main
 * thread.
 */
package norbeto.vcdoctor.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import norbeto.vcdoctor.entity.TimeZoneEntity;
import norbeto.vcdoctor.parser.JSONParser;
import norbeto.vcdoctor.parser.TimeZoneParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TimeZoneLoad extends AsyncTask<String, Void, ArrayList<TimeZoneEntity>> {

    /**
     * Filled only in onPostExecute; the value doInBackground returns is this same list, still
     * empty at that point.
     */
    ArrayList<TimeZoneEntity> timeZoneList = new ArrayList<>();
    Context mContext;
    String res = null;

    public TimeZoneLoad(Context mContext) {

        this.mContext = mContext;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        new Progressdialog().loader(mContext, AppConstants.load_timezone_msg);
    }

    @Override
    protected ArrayList<TimeZoneEntity> doInBackground(String... param) {
        try {

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            JSONObject json = new Utility().getTimeParameters(mContext);
            nameValuePair.add(new BasicNameValuePair("json", json.toString()));
            // Any exception here leaves res null, so onPostExecute skips parsing and the list
            // stays empty.
            res = JSONParser.HttpRequestString(AppConstants.BASE_URL + AppConstants.MasterApi + AppConstants.TimeZoneApi, AppConstants.Method_type, nameValuePair, mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("timezone list", "result:" + res);
        return timeZoneList;
    }

    @Override
    protected void onPostExecute(ArrayList<TimeZoneEntity> timeZone) {

        new Progressdialog().unloader(mContext);

        try {
            if (res != null) {
                System.out.println("Response = " + res);
                String status = new Utility().GetStatus(mContext, res);
                // Only a status of "1", compared case-insensitively, leads to parsing; any other
                // reply just dismisses the loader.
                if (status.equalsIgnoreCase("1")) {
                    ArrayList<TimeZoneEntity> parsed = new TimeZoneParser().parseJson(res);
                    if (parsed != null && parsed.size() > 0) {
                        timeZoneList.addAll(parsed);
                        super.onPostExecute(timeZoneList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
