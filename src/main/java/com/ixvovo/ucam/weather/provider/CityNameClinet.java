/*
 * Works out the device's city from its public IP address over plain HTTP and, on a background
 * thread, stores that city with a matching location id in shared preferences. getIP fetches a JSON
 * description of the caller's IP address. getIPCity reads its "ip" and "city" fields and, when the
 * city is empty, falls back to getCity, which scrapes an HTML lookup page for that IP.
 * checkCityNameChange chains these with YahooClient.getCityList and always ends by calling the
 * listener. Each network or parse failure is logged and turned into null or an empty string rather
 * than thrown.
 */
package com.ixvovo.ucam.weather.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvovo.ucam.weather.model.CityResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CityNameClinet {

    /**
     * 获取IP地址详情 该结果是通过淘宝的IP地址获取接口得到的
     * 
     * @param context
     *            Context
     * @return JSONObject
     */
    public static JSONObject getIP(Context context) {
        String url = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";

        try {
            URL urlInfo = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlInfo
                    .openConnection();
            conn.setUseCaches(false);

            // Any status other than 200 ends the call with null.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();

                BufferedReader in = null;
                in = new BufferedReader(new InputStreamReader(is));

                StringBuilder retJSON = new StringBuilder();

                // Reads the whole body line by line, adding the newlines back so the JSON text
                // stays intact.
                while (true) {
                    String tmpString = in.readLine();
                    if (tmpString == null)
                        break;
                    retJSON.append(tmpString + "\n");
                }
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(retJSON.toString());
                // A "code" of "0" marks success, and only then is the nested "data" object
                // returned; a missing key throws JSONException, which the catch below turns into
                // null.
                if (jsonObject.getString("code").equals("0")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    /* 结果获取成功 */
                    String IP = data.getString("city");
                    // The city-or-country pick only feeds the log line; callers get the whole data
                    // object and read "city" themselves.
                    if (IP.trim().length() == 0 || IP == null || IP.trim() == "") {
                        IP = data.getString("country");
                    }
                    Log.e("提示", "您的IP地址是：" + IP);
                    return data;
                } else {
                    /* 接口异常，归属地信息出错 */
                    Log.e("提示", "IP接口异常，无法获取IP地址！");
                    return null;
                }

            } else {
                /* 网站返回值不为200时 */
                Log.e("提示", "网络连接异常，无法获取IP地址！");
                return null;
            }

        } catch (Exception e) {
            // Malformed URL, I/O and JSON errors all end up here as null, so callers cannot tell
            // them apart from a non-zero code.
            Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
            return null;
        }
    }

    /**
     * 获取IP所在的城市
     * 
     * @param context
     *            Context
     * @return String
     */
    public static String getIPCity(Context context) {
        // Null means the lookup failed outright; it is passed on so checkCityNameChange skips the
        // update.
        JSONObject infoJson = getIP(context);
        if (infoJson == null) {
            return null;
        }
        String ip = "";
        String city = "";
        // If either key is missing, the JSONException leaves the empty defaults in place, so a
        // missing "ip" returns "" below.
        try {
            ip = infoJson.getString("ip");
            city = infoJson.getString("city");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without an IP the fallback page cannot be queried, so an empty string is returned
        // instead of null.
        if (ip == "" || ip.length() == 0) {
            Log.d("cityGet", "ip get failed");
            return "";
        }

        // An empty city triggers the second lookup, which itself returns "" when it finds nothing.
        if (city == "" || city.length() == 0) {
            city = CityNameClinet.getCity(ip);
        }
        return city;
    }

    /* 解析网页表格，取"city"单元格之后的第三个单元格作为城市名 */
    public static String getCity(String Ip) {
        String city = "";
        String url = "http://www.ipaddresslabs.com/IPGeolocationServiceDemo.do?ipaddress="
                + Ip;

        try {
            URL urlInfo = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlInfo
                    .openConnection();
            conn.setUseCaches(false);

            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();

                BufferedReader in = null;
                in = new BufferedReader(new InputStreamReader(is));

                StringBuilder retJSON = new StringBuilder();

                while (true) {
                    String tmpString = in.readLine();
                    if (tmpString == null)
                        break;
                    retJSON.append(tmpString + "\n");
                }
                String ret = retJSON.toString();
                Document doc = Jsoup.parse(ret);
                // Only td cells that carry a style attribute are scanned, so the "city" label and
                // its value must both be such cells.
                Elements es_name = doc.select("td[style]");
                int index = 0;
                // index stays 0 until the "city" label is met, then counts the cells after it:
                // with cells city, A, B, C, index goes 1→2 on A and 2→3 on B, and C is returned.
                for (Element e : es_name) {
                    if (index > 0) {
                        Log.e("提示","region_name后：" + index + "  "
                                + e.text());
                        if (index == 3) {
                            return e.text();
                        }
                        index++;
                    }
                    if (e.hasText() && e.text().equals("city")) {
                        Log.e("提示", "搜索到city");
                        index = 1;
                    }

                }
                // Reached when no "city" label exists or the page ends before the third following
                // cell; the empty default is returned.
                Log.e("提示", "您的IP地址是：");
                return city;

            } else {
                /* 网站返回值不为200时 */
                Log.e("提示", "网络连接异常，无法获取IP地址！");
                return city;
            }

        } catch (Exception e) {
            Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
            return city;
        }

    }


    public static void checkCityNameChange(final Context context,
            final SharedPreferences pref,
            final WoeidUpdataClientListener listener) {
        // The lookups block on the network, so they run on a new thread, and the listener is
        // called from that thread, not the UI thread.
        Thread checkCity = new Thread(new Runnable() {

            @Override
            public void run() {
                String cityName = CityNameClinet.getIPCity(context);
                // Skips the update when the lookup failed, came back empty, or equals the stored
                // "weatherCity" (default "china").
                if (cityName != null
                        && !cityName.equals(pref.getString("weatherCity",
                                "china"))
                        && cityName.length() != 0) {
                    List<CityResult> restult = YahooClient.getCityList(cityName);
                    // Only the first match's woeid is stored, and both keys go into one commit so
                    // they change together.
                    if (restult.size() > 0) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("woeid", restult.get(0).getWoeid());
                        editor.putString("weatherCity", cityName);
                        editor.commit();
                    }
                }
                // Called whether or not anything changed, so the listener must reread the
                // preferences itself.
                listener.onWoeidUpdated();

            }
        });
        checkCity.start();
    }

    public interface WoeidUpdataClientListener {
        public void onWoeidUpdated();

    }
}
