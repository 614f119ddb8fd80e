/*
 * Holds the request addresses and local file names used to fetch lists of recommended
 * applications. There is one set for each distribution channel, plus a default request address.
 * Every address is built from HOST, so changing HOST moves the resource base and all request
 * addresses together.
 */
package com.ixvovo.ucam.hot.application;

/**
 * URL address for get the recommended application information.
 *
 */
public class HotAppUrl {

    public static final String HOST = "http://www.hotapps.example:9978";

    /**
     * Base path under the host for recommendation resources, separate from the JSON request
     * addresses below.
     */
    public static final String HOT_APP_URL = HOST + "/resource/recommendation/ucam-app/";

    // Http request URL for getting the recommended application information
    protected static final String REQUEST_HTTP_URL = HOST + "/resource/api/ucam-app/get_recommendations.json";
    /**
     * Each channel's request address differs from the default only by the channel suffix in the
     * path segment.
     */
    protected static final String REQUEST_HTTP_URL_360 = HOST + "/resource/api/ucam-app-360/get_recommendations.json";
    protected static final String REQUEST_HTTP_URL_Baidu = HOST + "/resource/api/ucam-app-baidu/get_recommendations.json";
    protected static final String REQUEST_HTTP_URL_Anzhi = HOST + "/resource/api/ucam-app-anzhi/get_recommendations.json";
    protected static final String REQUEST_HTTP_URL_QQ = HOST + "/resource/api/ucam-app-qq/get_recommendations.json";
    protected static final String REQUEST_HTTP_URL_Wandoujia = HOST + "/resource/api/ucam-app-wandoujia/get_recommendations.json";
    protected static final String REQUEST_HTTP_URL_Xiaomi = HOST + "/resource/api/ucam-app-xiaomi/get_recommendations.json";

    // Downloading local file paths for getting the recommended application information of different channel.
    protected static final String mDownloadPath_360 = "app_list_360.xml";
    /**
     * Each of these file names pairs with the channel request address of the same channel name, so
     * each channel's downloaded list is kept in its own file.
     */
    protected static final String mDownloadPath_Baidu = "app_list_baidu.xml";
    protected static final String mDownloadPath_Anzhi = "app_list_anzhi.xml";
    protected static final String mDownloadPath_QQ = "app_list_qq.xml";
    protected static final String mDownloadPath_Wandoujia = "app_list_wandoujia.xml";
    protected static final String mDownloadPath_Xiaomi = "app_list_xiaomi.xml";
}
