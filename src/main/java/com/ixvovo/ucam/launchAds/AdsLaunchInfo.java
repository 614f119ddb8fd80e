package com.ixvovo.ucam.launchAds;

public class AdsLaunchInfo {
    public String image_url;                       	//广告URL
    /**
     * A value of -1 means the JSON gave no "ac_type".
     */
    public int ac_type = -1;   	                        //广告类别 0:无 1:浏览器 2:下载
    public String click_url = "";    	                //点击后打开的链接
    /**
     * A value of -1 means the JSON gave no "click_position".
     */
    public int click_position = -1;                   //点击动作是否点到广告 0:点到广告 >0:点空白
    public String click_notice_urls;                //点击宏上报
    public String impress_notice_urls;                //曝光宏上报
    public String before_impress_notice_urls;                //曝光前宏上报
    public String download_start_notice_urls;       //开始下载宏上报
    public String download_notice_urls;             //下载中宏上报
    public String install_notice_urls;              //安装成功宏上报
    public String title;
    public String app_package;
    
    /**
     * The parser never sets these; they default to 0.
     */
    public int down_x;                               //每次点击后DOWN事件坐标 X
    public int down_y;                               //每次点击后DOWN事件坐标 Y
    public int up_x;                                 //每次点击后UP事件坐标 X
    public int up_y;                                 //每次点击后UP事件坐标 Y
    
}
