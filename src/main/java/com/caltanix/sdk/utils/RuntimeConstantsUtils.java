/*
 * Holds the SDK's runtime settings in static fields: passport and config API versions, config
 * endpoints, environment, platform name and the supported-language table. Getters build request
 * addresses from these fields, and language lookups map the default locale onto the table with an
 * English fallback. Either update overload overwrites the fields and resolves the "${env}"
 * placeholder in the config endpoint from the environment. It then switches logging on for sandbox
 * and off otherwise, logs the result, and shows a toast in sandbox. All state is shared and
 * static, so getters return whatever the last update or setter left.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static; callers use the class without creating instances.
 */
public class RuntimeConstantsUtils implements Proguard {
    private final static String LOG_TAG = RuntimeConstantsUtils.class.getSimpleName();

    /**
     * Passport API版本
     */
    private static String passportVersion = "3";

    /**
     * 配置文件的配置版本
     * @see #update(CGSettings)
     */

    private static String configVersion = "4.0";

    /**
     * 配置文件服务器地址
     */
    private static String configEndpoint = "https://fpcs${env}.funplusgame.com/api/config";

    /**
     * Starts empty and changes only through setConfigEndpointBackup; this class only stores and
     * returns the backup address and the flag, and never picks between primary and backup itself.
     */
    private static String configEndpointBackup = "";
    private static boolean isUseBackup = false;

    /**
     * 设备环境
     * @see #update(CGSettings)
     */
    private static String environment = "production";

    /**
     * Passport服务器地址
     */
    private static String passportEndpoint = "https://passport.funplusgame.com";

    /**
     * Passport Client的地址
     */
    public static String getPassportClientEndpoint() {
        // With the defaults this yields the passport base followed by "/client_api.php?ver=3";
        // changing passportEndpoint or passportVersion changes every later result.
        return passportEndpoint + "/client_api.php?ver=" + passportVersion;
    }

    /**
     * 设置Passport服务器地址
     */
    public static void setPassportClientEndpoint(String endpointUrl) {
        // Replaces the base shared by the client and server getters; a trailing slash is kept as
        // given, so a base ending in "/" produces a double slash before the PHP path.
        passportEndpoint = endpointUrl;
    }

    /**
     * Passport Sever的地址
     */
    public static String getPassportServerEndpoint() {
        return passportEndpoint + "/server_api.php";
    }

    /**
     * 获取当前使用的Passport版本
     */
    public static String getPassportVersion() {
        return passportVersion;
    }

    /**
     * 获取当前使用的Config文件版本
     * 
     */
    public static String getConfigVersion() {
        return configVersion;
    }

    /**
     * 获取当前使用的Config文件服务器地址
     * 
     * @param environment 未使用
     */
    public static String getConfigEndpoint(String environment) {
        // The parameter is ignored; before any update call the returned string still contains the
        // literal "${env}" placeholder.
        return configEndpoint;
    }

    /**
     * 获取当前使用的Config文件备选服务器地址
     */
    public static String getConfigEndpointBackup() {
        return configEndpointBackup;
    }

    /**
     * 获取当前使用的设备环境
     * 
     */
    public static String getEnvironment() {
        return environment;
    }

    private static String platform = "android";

    /**
     * 获取平台名称，如：android。
     *
     * @return 平台名称
     */
    public static String getPlatform() {
        return platform;
    }


    /**
     * Keys are compared by exact, case-sensitive string match, and Chinese appears only as the
     * zh_CN and zh_TW variants.
     */
    private static final Map<String, String> supportedLanguages;
    static {
        supportedLanguages = new HashMap<>();
        supportedLanguages.put("ar", "Arabic");
        supportedLanguages.put("nl", "Dutch");
        supportedLanguages.put("en", "English");
        supportedLanguages.put("fr", "French");
        supportedLanguages.put("de", "German");
        supportedLanguages.put("id", "Indonesian");
        supportedLanguages.put("it", "Italian");
        supportedLanguages.put("ja", "Japanese");
        supportedLanguages.put("ko", "Korean");
        supportedLanguages.put("nb", "Norwegian");
        supportedLanguages.put("pl", "Polish");
        supportedLanguages.put("pt", "Portuguese");
        supportedLanguages.put("ru", "Russian");
        supportedLanguages.put("zh_CN", "Simplified Chinese");
        supportedLanguages.put("es", "Spanish");
        supportedLanguages.put("sv", "Swedish");
        supportedLanguages.put("th", "Thai");
        supportedLanguages.put("zh_TW", "Traditional Chinese");
        supportedLanguages.put("tr", "Turkish");
    }

    /**
     * 通过设备层面获取可被识别的设备语言的缩写。 如：en, zh_CN, de。
     *
     * 注意：如果设备本身使用的语言不被SDK支持，则默认返回"en"
     *
     * @return 设备的当前语言的缩写
     */
    public static String getLanguageCode() {
        // Unlike getLanguageTag, plain "zh" is not remapped here, so the result depends on
        // DeviceUtils returning a string that exactly matches a key.
        String lang = DeviceUtils.getLanguage(Locale.getDefault());

        if (supportedLanguages.containsKey(lang)) {
            return lang;
        }

        return "en";
    }

    /**
     * 通过设备层面获取可被识别的设备语言的完整名称。 如：English, Simplified Chinese, German。
     *
     * 注意：如果设备本身使用的语言不被SDK支持，则默认返回"English"
     *
     * @return 设备的当前语言的名称
     */
    public static String getLanguageTag() {
        String language = DeviceUtils.getLanguage(Locale.getDefault());
        // Plain "zh" is split by full locale name: "zh_CN" and "zh_SG" map to Simplified, and any
        // other zh locale, such as "zh_HK", maps to Traditional.
        if (language.equals("zh")) {
            String localeName = Locale.getDefault().toString();
            if (localeName.equals("zh_CN") || localeName.equals("zh_SG")) {
                language = "zh_CN";
            } else {
                language = "zh_TW";
            }
        }
        if (supportedLanguages.containsKey(language)) {
            return supportedLanguages.get(language);
        }
        return "English";
    }

    /**
     * 判断当前的设备环境是否是生产环境。
     *
     * @return 如果当前设备是产品环境，则返回true
     */
    public static boolean isProduction() {
        // Exact, case-sensitive comparison, so "Production" or "sandbox" both return false.
        return environment.equals("production");
    }
    /**
     * 自定义Config文件服务器地址
     *
     * @param newEndpoint 自定义机房地址
     */
    public static void setConfigEndpoint(String newEndpoint) {
        // Appends the config API path with exactly one separator: "host/" and "host" both become
        // "host/api/config". A null argument throws NullPointerException from endsWith. A later
        // update call that supplies an endpoint overwrites this value.
        if ( newEndpoint.endsWith("/") )
            configEndpoint = newEndpoint + "api/config";
        else
            configEndpoint = newEndpoint + "/api/config";
    }
    /**
     * 自定义Config文件备选服务器地址
     *
     * @param newEndpoint 自定义机房地址
     */
    public static void setConfigEndpointBackup(String newEndpoint) {
        // Same normalisation as setConfigEndpoint, written to the backup field instead.
        if ( newEndpoint.endsWith("/") )
            configEndpointBackup = newEndpoint + "api/config";
        else
            configEndpointBackup = newEndpoint + "/api/config";
    }

    /**
     * 是否使用备选服务器
     *
     * @param useBackup 机房开关 true/false
     */
    public static void setUseBackup(boolean useBackup) {
        isUseBackup = useBackup;
    }

    public static boolean isUseBackup() {
        return isUseBackup;
    }

    /**
     * 以Map更新SDK的配置项。
     *
     * @hide
     */
    @Deprecated
    public static void update(Map<String, String> overrides) {
        // A null map leaves every field and the logging flag unchanged.
        if (overrides == null) return;

        if (overrides.containsKey("passport_version")) {
            passportVersion = overrides.get("passport_version");
        }
        if (overrides.containsKey("config_version")) {
            configVersion = overrides.get("config_version");
        }
        if (overrides.containsKey("environment")) {
            environment = overrides.get("environment");
        }

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "Note: You're changing the SDK's settings, be careful of what you're doing.");
        // The placeholder becomes "-sandbox" in sandbox and is removed otherwise. The replacement
        // works only once: after "${env}" is gone, a later call with another environment leaves
        // the host as it is.
        if ("sandbox".equals(environment)) {
            configEndpoint = configEndpoint.replace("${env}", "-" + environment);
            LogUtil.setLOG(true);
        }else {
            configEndpoint = configEndpoint.replace("${env}", "");
            LogUtil.setLOG(false);
        }

        // The override is applied after the substitution, so it is taken verbatim, without the
        // "/api/config" suffix that setConfigEndpoint adds.
        if (overrides.containsKey("config_endpoint")) {
            configEndpoint = overrides.get("config_endpoint");
        }

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(
                "------------------------------\n" +
                        " # Passport Version: %s\n" +
                        " # Config API Endpoint: %s\n" +
                        " # Config Version: %s\n" +
                        " # Environment: %s\n" +
                        "------------------------------",
                passportVersion,
                configEndpoint,
                configVersion,
                environment
        ));
        // The toast is posted with runOnUiThread so that update may run on any thread; if no
        // activity is current, no notice is shown.
        if (environment.equals("sandbox")){
            final Activity activity = ContextUtils.getCurrentActivity();
            if (activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"[century game] you app has in sandbox enviroment,If you are publishing your app, Please modify the environment to production",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    /**
     * 以CGSettings更新SDK的配置项。
     *
     * @hide
     */
    public static void update(CGSettings settings) {
        if (settings == null) return;


        // Empty or null values keep the current version rather than clearing it.
        String passVer = settings.getPassprotVersion();
        if (!TextUtils.isEmpty(passVer)){
            passportVersion = passVer;
        }

        CGSettings.PlatformType platformType = settings.getPlatformType();

        if (platformType != null){
            // name() gives the enum constant's declared name, which replaces the default
            // "android".
            platform = platformType.name();
        }
        // Unlike the map overload, the environment always comes from CGSdk.getMetaEnvironment and
        // is overwritten on every call, whatever the settings object holds.
        environment = CGSdk.getMetaEnvironment();

        String configVer = settings.getConfigVersion();
        if (!TextUtils.isEmpty(configVer)){
            configVersion = configVer;
        }
        // Must run before the custom endpoint check below, since a custom endpoint replaces the
        // whole resolved value.
        if ("sandbox".equals(environment)) {
            configEndpoint = configEndpoint.replace("${env}", "-" + environment);
            LogUtil.setLOG(true);
        }else {
            configEndpoint = configEndpoint.replace("${env}", "");
            LogUtil.setLOG(false);
        }

        String configEnd = settings.getConfigEndpoint();
        // An empty or null endpoint keeps the placeholder-resolved default; a non-empty one is
        // used as given, with no path appended.
        if (!TextUtils.isEmpty(configEnd)){
            configEndpoint = configEnd;
        }


        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, String.format(
                "Note: You're changing the SDK's settings, be careful of what you're doing.\n" +
                        "------------------------------\n" +
                        " # Passport Version: %s\n" +
                        " # Config API Endpoint: %s\n" +
                        " # Config Version: %s\n" +
                        " # Environment: %s\n" +
                        "------------------------------",
                passportVersion,
                configEndpoint,
                configVersion,
                environment
        ));
        // Same sandbox notice as the map overload, and it is also skipped when no activity is
        // current.
        if (environment.equals("sandbox")){
            final Activity activity = ContextUtils.getCurrentActivity();
            if (activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"[century game] you app has in sandbox enviroment,If you are publishing your app, Please modify the environment to production",Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
