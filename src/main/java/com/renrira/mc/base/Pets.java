package com.renrira.mc.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The order being booked and the fetched orders, shared by every screen.
 */
public class Pets {
    // 狗狗体型与价格
    public static boolean petSelect;
    public static String pWeight;
    public static String pPrice;
    // 预约时间："日期,时段"
    public static String pTime;
    public static String pTimeDate;
    public static String pTimeTime;
    public static boolean pNotTodayService;
    // 联系信息
    public static String pPeople;
    public static String pPhoneNum;
    public static String pAddress;
    // 短信验证码
    public static String pYanZheng;
    public static boolean pYanZhengYes;
    public static boolean pYanZhengSecondYes;
    // 支付
    public static boolean pDangMianOrderSuccess;
    public static boolean isFlagYinLian;
    public static boolean isZhanXian;
    // 订单列表：每条为一个订单的 JSON，按页获取，第一页为 1
    public static List<String> pOrderList = new ArrayList<String>();
    public static int pPage = 1;
    public static int pPosition;
}
