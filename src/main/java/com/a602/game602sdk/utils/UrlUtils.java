/*
 * Builds the server endpoint addresses used by the SDK as public static strings, each formed by
 * appending a relative path to one base address. The base comes from the "game602.url" system
 * property and falls back to a built-in default when the property is unset. All values are
 * computed once, when the class is first loaded.
 */
package com.a602.game602sdk.utils;

/**
 * The fields are static but not final, so any caller can reassign one at runtime. Reassigning
 * BASE_URL afterwards does not change the endpoints, because they were already concatenated.
 */
public class UrlUtils {
   /**
    * Declared first because static initializers run in order and every endpoint below reads this
    * value during its own initialization. The property must be set before the class loads, and the
    * base should end with a slash because paths are appended directly. For example, a base ending
    * in "host" plus "sms/send" yields "hostsms/send". Path prefixes vary: the registration path
    * starts with "ios/".
    */
   private static  String BASE_URL = System.getProperty("game602.url", "https://api.example/");

       //手机号登录或注册接口
    public static String MOBILE_LOGIN_URL =BASE_URL + "user/signUpByMobile";
    //密码登录接口
    public static String PASSWORD_LOGIN_URL =BASE_URL + "user/loginByPassword";
    //快速登录接口
    public static String FAST_LOGIN_URL =BASE_URL + "user/loginByToken";
    //手机绑定接口
    public static String BINDING_MOBILE_URL =BASE_URL + "user/mobileBind";
    //手机解绑接口

    public static String UNBINDING_MOBILE_URL =BASE_URL + "user/unbindPhone";

    //注册接口
    public static String REGEST_URL =BASE_URL + "ios/user/signUpByUserName";
    //设置密码
    public static String SET_PASSWORD_URL =BASE_URL + "user/setPassword";

    //试玩接口
    public static String TEST_PLAY_URL = BASE_URL +"user/quickLogin";
    //获取短信验证码
    public static String GET_CODE_URL = BASE_URL +"sms/send";
    //跳转第三方支付中心
    public static String PAY_CENTER = BASE_URL +"order/payCenter";
    //查询退出后订单状态
    public static String PAY_FINISH = BASE_URL +"order/finish";
    //订单状态取消
    public static String PAY_CANCLE = BASE_URL +"order/cancel";
    //一键注册
    public static String FAST_REGISTER_URL = BASE_URL +"user/createAccountByRand";
    //    设置用户名
    public static String SET_USERNAME_URL = BASE_URL +"user/setUserName";
    //    重置密码
    public static String RESET_PASSWORD_URL = BASE_URL +"user/modifyPassword";
    //    最新消息
    public static String GET_NEW_MESSAGE_URL = BASE_URL +"index/newMessage";
    //    登录时候轮播消息
    public static String GET_SCORLL_MESSAGE_URL = BASE_URL +"message/scrollMessage";
    //    根据token获取账户信息
    public static String GET_USER_INFOR_URL = BASE_URL +"user/getUserInfoByToken";
    //    关于我们
    public static String ABOUT_US_URL = BASE_URL +"aboutUs/index";
    //    启动上报
    public static String SDK_INIT_URL = BASE_URL +"log/danjiAppStartup";
    //    聊天角色id当前玩家对应的id
    public static String UP_CHANLE_ID_URL = BASE_URL +"match/uid";
    //    退出游戏上报
    public static String EXIT_INFOR_URL = BASE_URL +"log/appExit";
    //    游戏总游戏时长
    public static String PLAY_ALL_TIME_URL = BASE_URL +"log/onLineTime";
    //    获取底部轮播图标
    public static String GET_F_ICON_URL = BASE_URL +"index/indexIconList";
    //    获取用户中心图标
    public static String GET_USER_CENTER_ICON_URL = BASE_URL +"index/userCenterIconList";
    //    用户协议
    public static String OPEN_DEAL = BASE_URL +"agreement";
    //    隐私政策
    public static String OPEN_YSZC = BASE_URL +"privacypolicy";
    //    首页找回密码
    public static String OPEN_FIND_PASSWORD = BASE_URL +"user/resetPassword";
    //    获取客服信息
    public static String GET_CUS_SERVER_INFOR =BASE_URL +"contact/index";
    //    获取订单列表地址
    public static String OPEN_ORDER_LIST =BASE_URL +"order/orderList";
    //    获取实名信息地址
    public static String TRUE_NAME =BASE_URL +"user/bindIdCard";
    //    实时上传角色信息地址
    public static String UP_ROLE_INFOR =BASE_URL +"api/log_role";
    //  错误日志上传
    public static String SDK_CRASH =BASE_URL +"crashlog/index";
    //    游戏公告
    public static String SHOW_NOTICE =BASE_URL +"activity/gamenews";
    //    广告展示上报
    public static String AD_SHOW=BASE_URL+"AdLog/view";
    //    广告点击上报
    public static String AD_CLICK=BASE_URL+"AdLog/click";
    //    在线时间
    public static String APP_DURATION=BASE_URL+"AdLog/appDuration";

    //客户端订单
    public static String ASK_ORDER=BASE_URL+"order/clientOrder";

    //检测更新
    public static String UPDATA_APK=BASE_URL+"checkVersion/index";

}
