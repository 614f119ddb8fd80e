package com.ixvovo.ucam.weather;

/**
 * 配置文件
 * 
 */
public class Config {
    /** 给定城市匹配的最多结果数量 **/
    public static int MAX_CITY_RESULT = 10;
}
