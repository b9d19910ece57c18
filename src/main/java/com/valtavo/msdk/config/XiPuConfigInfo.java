/*
 * Holds the server base address and every endpoint URL built from it as public static strings. The
 * static block fills them with the production base when the class is first used, and setServerUrl
 * rebuilds all of them together from a new base.
 */
package com.valtavo.msdk.config;

/**
 * 服务器接口地址：全部建在同一个服务器地址上，
 * 由清单的 xp_server_url 或开发者菜单改变
 */
public class XiPuConfigInfo {

    public static final String PRODUCTION_SERVER_URL = "https://sdk.valtavo.example";
    public static final String TEST_SERVER_URL = "https://sdk-test.valtavo.example";

    /**
     * Set by setServerUrl along with the endpoint fields below, so the base and the endpoints stay
     * matched when changed through it.
     */
    public static String SERVER_URL;

    public static String ACTIVATE_URL;
    public static String CREATEROLE_URL;
    public static String LOGINROLE_URL;
    public static String ROLEUPGRADE_URL;
    public static String QUERY_BINDIDENTITY_INFO;
    public static String USERCENTER;
    public static String BINDPHONE_URL;
    public static String SENDVERIFYCODE_URL;
    public static String CHANGE_PASSWORD;
    public static String BINDIDENTITY;
    public static String REPORT_HIO_ACTIVATE_URL;
    public static String REPORT_HIO_LOGIN_URL;
    public static String REPORT_HIO_PAY_URL;
    public static String LOGIN_URL;
    public static String REGISTER_URL;
    public static String CONFIG_URL;
    public static String UPGRADE_URL;
    public static String PAY_ORDER_URL;
    public static String TUIA_URL;

    static {
        setServerUrl(PRODUCTION_SERVER_URL);
    }

    /**
     * Each endpoint is the base followed by a fixed path, so a base B gives LOGIN_URL = B +
     * "/v1/user/login". The fields are reassigned, not changed in place, so a string that a caller
     * copied earlier still holds the old address.
     */
    public static void setServerUrl(String serverUrl) {
        SERVER_URL = serverUrl;
        ACTIVATE_URL = serverUrl + "/v1/device/activate";
        CREATEROLE_URL = serverUrl + "/v1/role/create";
        LOGINROLE_URL = serverUrl + "/v1/role/login";
        ROLEUPGRADE_URL = serverUrl + "/v1/role/upgrade";
        QUERY_BINDIDENTITY_INFO = serverUrl + "/v1/user/identity_info";
        USERCENTER = serverUrl + "/v1/usercenter/index";
        BINDPHONE_URL = serverUrl + "/v1/user/bind_phone";
        SENDVERIFYCODE_URL = serverUrl + "/v1/user/send_code";
        CHANGE_PASSWORD = serverUrl + "/v1/user/change_password";
        BINDIDENTITY = serverUrl + "/v1/user/bind_identity";
        REPORT_HIO_ACTIVATE_URL = serverUrl + "/v1/hio/activate";
        REPORT_HIO_LOGIN_URL = serverUrl + "/v1/hio/login";
        REPORT_HIO_PAY_URL = serverUrl + "/v1/hio/pay";
        LOGIN_URL = serverUrl + "/v1/user/login";
        REGISTER_URL = serverUrl + "/v1/user/register";
        CONFIG_URL = serverUrl + "/v1/config";
        UPGRADE_URL = serverUrl + "/v1/upgrade";
        PAY_ORDER_URL = serverUrl + "/v1/pay/order";
        TUIA_URL = serverUrl + "/v1/tuia";
    }
}
