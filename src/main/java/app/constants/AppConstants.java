package app.constants;

/**
 * The WeChat app id, empty until a WeChat config from the server sets it.
 */
public class AppConstants {
    public static String wechatAppId = "";
}
