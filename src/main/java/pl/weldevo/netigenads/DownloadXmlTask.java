/*
 * Fetches an XML apps list over HTTP on a background thread and turns each app element into an
 * AppInfo with a pull parser. On the main thread it then passes the list to
 * WeldevoAdsEngine.xmlLoaded, or calls xmlLoadError. Null is the only failure signal between the
 * two halves, so an empty list still counts as a success.
 */
package pl.weldevo.netigenads;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the apps list and hands it to WeldevoAdsEngine, or reports the failure. The list reads
 * {@code <apps><app package="…" name="…" icon="/…" ad="/…" isAd="true|false"/>…</apps>}.
 */
class DownloadXmlTask extends AsyncTask<String, Void, List<AppInfo>> {

    @Override
    protected List<AppInfo> doInBackground(String... urls) {
        try {
            // Only the first URL given to execute is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                InputStream in = connection.getInputStream();
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect it from the XML declaration.
                parser.setInput(in, null);
                List<AppInfo> list = new ArrayList<AppInfo>();
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // Only app start tags are read and every other element is passed over. A
                    // missing attribute reads as null, and isAd is false for any value other than
                    // "true" in any case.
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("app")) {
                        list.add(new AppInfo(parser.getAttributeValue(null, "package"),
                                parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "icon"),
                                parser.getAttributeValue(null, "ad"),
                                Boolean.parseBoolean(parser.getAttributeValue(null, "isAd"))));
                    }
                }
                return list;
            } finally {
                // Runs on success and on a parse failure alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from the network or the parser, becomes null, so onPostExecute
            // reports an error instead of handing over a partial list.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<AppInfo> result) {
        if (result == null) {
            WeldevoAdsEngine.getInstance().xmlLoadError();
        } else {
            WeldevoAdsEngine.getInstance().xmlLoaded(result);
        }
    }
}
