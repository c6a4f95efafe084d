/*
 * Wraps the Helpshift support library behind one shared instance that is reached through
 * getInstance. initialize reads the configuration from JSON and installs Helpshift through
 * initHelpshift, then sets the language and logs in the current user before it marks the module
 * ready. showConversation and showFAQs return at once until that flag is set. Otherwise they apply
 * an optional theme, build metadata and tags from the current user, and open the Helpshift
 * screens. Unread counts reach callers through the Delegate. Configuration is held in static
 * fields, while the prefix, tags, theme and saved locale live on the instance.
 */
package com.caltanix.sdk.support.helpshift;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.support.BaseSupportHelper;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ResourceUtils;
import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.Flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CGHelpshiftHelper extends BaseSupportHelper {
    /**
     * Formats to "4.0.2.0.0" and is only written to the module log in initialize.
     */
    private static final String sdkVersion = String.format("%s.%s", "4.0.2.0", 0);


    /**
     * Receives results from RequestUnreadMessageCount: server counts come from the success
     * handler, and the locally cached count comes from the failure handler.
     */
    public interface Delegate{
        void unreadServerCount(int count);
        void unreadCacheCount(int count);
    }

    private static final String logTag = CGHelpshiftHelper.class.getSimpleName();
    /**
     * Set from "is_send_game_uid"; when true, onUserInfoUpdate logs in again using the game user
     * id instead of the platform uid used in initialize.
     */
    private static boolean sendGameUid = false;

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final CGHelpshiftHelper instance = new CGHelpshiftHelper();

    private Delegate delegate;

    //  配置参数
    private static String helpshiftAppId;
    /**
     * These are filled by initialize from required JSON keys and read by initHelpshift, so
     * initialize must run before any install.
     */
    private static String helpshiftAppKey;
    private static String helpshiftDomain;
    /**
     * Becomes true only at the end of initialize's try block, after the language and login steps
     * have not thrown; both show methods return early while it is false.
     */
    private boolean initialized = false;
    /**
     * Read by showFAQs: 0 always, 1 never, 2 after viewing FAQs, 3 after marking an answer
     * unhelpful; any other value leaves the contact-us setting at 0.
     */
    private int contactUsType = 0;

    /**
     * When non-empty, it is prepended to the four id values in buildUserMetadata, e.g. prefix "p_"
     * with game id 7 gives "p_id7".
     */
    private String prefix = "";
    /**
     * Holds key+value strings from setCustomTags; buildTags places them before the automatic tags.
     */
    private ArrayList<String> customTags;
    private String customTheme;
    private boolean enableLogging = false;

    private static CGLogUtil logger = new CGLogUtil("support", logTag);
    /**
     * Sentinel theme name: when customTheme equals it, the show methods call Core.setTheme(0)
     * instead of looking up a style.
     */
    public static String HELPSHFIT_RESET_THEME_DEFAULT = "cg_helpshift_reset_theme";
    /**
     * Device locale captured in showFAQs before applyLocale changes it; restoreLocale writes it
     * back.
     */
    private Locale locale;



    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void RequestUnreadMessageCount(boolean restrict){
        // The first handler receives a Bundle holding "value" and "cache". Only non-cached results
        // are forwarded as server counts, and cached ones are ignored here. The second handler
        // reports the synchronous local count as the cache count.
        Support.getNotificationCount(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(logTag, "getNotificationCount" + msg);

                Bundle data = (Bundle) msg.obj;
                // Bundle.getInt yields 0 when "value" is absent, so a missing count is reported as
                // zero.
                Integer count = data.getInt("value");
                Boolean cache = data.getBoolean("cache");

                if (!cache && CGHelpshiftHelper.this.delegate != null) {
                    Log.d(logTag, "server" + count);
                    CGHelpshiftHelper.this.delegate.unreadServerCount(count);
                }
            }
        }, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d("Notification Count", "error：" + msg.toString());
                if (CGHelpshiftHelper.this.delegate != null) {
                    Log.d(logTag, "local" + Support.getNotificationCount());
                    CGHelpshiftHelper.this.delegate.unreadCacheCount(Support.getNotificationCount());
                }
            }
        });
    }
    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void setDelegate(Delegate delegate){
        // Replacing the delegate takes effect for pending callbacks too, because both handlers
        // read the field when they run; null silences them.
        this.delegate = delegate;
    }
    /**
     * 显示聊天对话界面
     */
    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    public void showConversation(){

        if(!initialized){
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[caltanix error]: helpshift module isn`t inited")
                    .build());
            return;
        }

        try {

            Activity activity = ContextUtils.getCurrentActivity();

            // A null or empty theme leaves the current Helpshift theme untouched. A style name
            // that cannot be resolved is logged, and the screen still opens with the previous
            // theme.
            if(!TextUtils.isEmpty(customTheme)) {
                if(customTheme.equals(HELPSHFIT_RESET_THEME_DEFAULT)){
                    Core.setTheme(0);
                }else{
                    try{
                        Core.setTheme(ResourceUtils.getStyleId(activity, customTheme));
                    }catch (Exception e ){
                        logger.logToTerminal(logger.setTerminalBuilder()
                                .logLevel(CGLog.LogLevel.d)
                                .logs(String.format("[caltanix error]: helpshift set custom theme fail : get bad resource(%s)", customTheme))
                                .build());
                        e.printStackTrace();
                    }

                }
            }
            HashMap<String, Object> metaData = this.buildUserMetadata();
            // The conversation requires an email, shows search, skips the resolution question, and
            // carries the user metadata together with the current tags.
            ApiConfig cfg = new ApiConfig.Builder()
                    .setRequireEmail(true)
                    .setShowSearchOnNewConversation(true)
                    .setShowConversationResolutionQuestion(false)
                    .setCustomMetadata(new Metadata(metaData, buildTags()))
                    .build();

            // getGameLang may also push the Chinese variants into CGSdk as a side effect.
            Support.setSDKLanguage(this.getGameLang());

            Support.showConversation(activity, cfg);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.fillInStackTrace();
        }
    }


    /**
     * 显示FAQ界面
     */
    @ApiAnnotation(clazz = "CGHelpshiftHelper")
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void showFAQs() {
        if(!initialized){
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("[ caltanix rror]: helpshift module isn`t inited")
                    .build());
            return;
        }

        try {

            Activity activity = ContextUtils.getCurrentActivity();
            if(!TextUtils.isEmpty(customTheme)) {
                if(customTheme.equals(HELPSHFIT_RESET_THEME_DEFAULT)){
                    Core.setTheme(0);
                }else{
                    try{
                        Core.setTheme(ResourceUtils.getStyleId(activity, customTheme));
                    }catch (Exception e ){
                        logger.logToTerminal(logger.setTerminalBuilder()
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs(String.format("[caltanix error]: helpshift set custom theme fail : get bad resource(%s)", customTheme))
                                        .build());
                        e.printStackTrace();
                    }

                }
            }
            // Starts at 0, so it stays 0 when contactUsType is outside 0..3.
            Integer enableContactUs = 0;
            switch (contactUsType){
                case 0: enableContactUs = Support.EnableContactUs.ALWAYS; break;
                case 1: enableContactUs = Support.EnableContactUs.NEVER; break;
                case 2: enableContactUs = Support.EnableContactUs.AFTER_VIEWING_FAQS; break;
                case 3: enableContactUs = Support.EnableContactUs.AFTER_MARKING_ANSWER_UNHELPFUL; break;
            }

            HashMap<String, Object> metaData = this.buildUserMetadata();

            ApiConfig.Builder cfgBuilder = new ApiConfig.Builder();
            ApiConfig cfg = cfgBuilder.setRequireEmail(true)
                    .setEnableContactUs(enableContactUs)
                    .setCustomMetadata(new Metadata(metaData, buildTags()))
                    .build();

            // The map form of the config is the base that each contact-us flow copies and extends
            // below.
            Map<String, Object> extra = cfg.toMap();
            Resources resources = activity.getResources();
            // Saved before applyLocale mutates the same Resources, so restoreLocale can put the
            // device locale back.
            locale = resources.getConfiguration().locale;

            String gameLang = getGameLang();
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("gameLang " + gameLang )
                    .build());
            // Switches the activity's Resources to the game language so the category and tag
            // arrays load in that language. If anything throws before restoreLocale, the catch
            // skips the restore and the game language stays applied.
            resources = applyLocale(resources, gameLang);
            int categoryArrayId = ResourceUtils.getArrayId(activity, "helpshift_categories");
            int tagArrayId = ResourceUtils.getArrayId(activity, "helpshift_tags");
            String[] categories = resources.getStringArray(categoryArrayId);
            String[] tags = resources.getStringArray(tagArrayId);
            List<Flow> flows = new ArrayList<Flow>();
            if(categories.length != tags.length){
                logger.logToTerminal(logger.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("helpshift_categories LEN != helpshift_tags LEN")
                        .build());
            }
            // Categories and tags pair by index; extra entries on the longer side are dropped,
            // e.g. 5 categories and 4 tags give 4 flows.
            int len = Math.min(tags.length, categories.length);
            for (int i = 0; i < len; ++i) {
                // Each flow gets its own copy of the metadata whose "hs-tags" is the common tags
                // plus this category's tag, e.g. ["Paid User","vip3"] plus "billing" gives ["Paid
                // User","vip3","billing"].
                HashMap<String, Object> flowMetadata = new HashMap <>(metaData);
                String[] commonTags = this.buildTags();
                String[] flowTags = Arrays.copyOf(commonTags, commonTags.length + 1);
                flowTags[flowTags.length - 1] = tags[i];
                flowMetadata.put("hs-tags", flowTags);
                // The per-flow metadata replaces "hs-custom-metadata" in a copy of the shared
                // extras, so each flow files conversations with its own tag.
                HashMap<String, Object> flowExtras = new HashMap<String, Object > (extra);
                flowExtras.put("hs-custom-metadata", flowMetadata);
                flows.add(new ConversationFlow(categories[i], flowExtras));
            }
            // The same builder that produced cfg is reused, so email, contact-us and metadata
            // settings carry into the final build together with the extras and flows.
            cfgBuilder.setExtras(extra);
            cfgBuilder.setCustomContactUsFlows(flows);

            // Unlike getGameLang, this falls back to the bare device language and makes no CGSdk
            // calls.
            String gameLangCode = CGSdk.getGameLanguageCode();
            String lang = gameLangCode != null ? gameLangCode : Locale.getDefault().getLanguage();
            Support.setSDKLanguage(lang);
            Support.showFAQs(activity, cfgBuilder.build());
            restoreLocale(resources);
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    /**
     * Four id fields take the prefix with distinct infixes, e.g. prefix "hs_", uid 123 and server
     * id 5 give "hs_123" and "hs_server5". Name, VIP level and level are stored without a prefix,
     * and "hs-tags" holds a fresh buildTags result.
     */
    private HashMap<String, Object> buildUserMetadata() {
        HashMap<String, Object> metaData = new HashMap<String, Object>();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        metaData.put("Game ID", !TextUtils.isEmpty(prefix) ? prefix + "id" + ContextUtils.getGameId() : ContextUtils.getGameId());
        metaData.put("Funplus ID", !TextUtils.isEmpty(prefix) ? prefix + userInfo.getUid() : userInfo.getUid());
        metaData.put("Game Server ID", !TextUtils.isEmpty(prefix) ? prefix + "server" +  userInfo.getGameServerId() : userInfo.getGameServerId());
        metaData.put("Game User ID", !TextUtils.isEmpty(prefix) ?  prefix + "user" +  userInfo.getGameUserId() : userInfo.getGameUserId());
        metaData.put("Game User Name", userInfo.getGameUserName());
        metaData.put("Game User VIP Level", userInfo.getVipLevel());
        metaData.put("Game User Level", userInfo.getLevel());
        String[] tagsData = buildTags();
        metaData.put("hs-tags", tagsData);
        return metaData;
    }

    /**
     * Rebuilt on every call from the current user: custom tags first, then "Paid User" for paying
     * users, then "vip" plus the VIP level, e.g. level 3 gives "vip3".
     */
    private String[] buildTags(){
        ArrayList<String> tags = new ArrayList<>();
        UserInfo userInfo = ContextUtils.getCurrentUser();

        if(customTags != null) tags.addAll(customTags);
        if(userInfo.isPaidUser()){
            tags.add("Paid User");
        }
        if(userInfo.getVipLevel() != null){
            tags.add("vip" + userInfo.getVipLevel());
        }

        logger.logToTerminal(logger.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("[caltanix helpshift]: helpshift getTagsData" + tags.toString())
                .build());
        return tags.toArray(new String[tags.size()]);
    }

    public static CGHelpshiftHelper getInstance() {
        return instance;
    }

    /**
     * Matches the underscore forms "zh_CN" and "zh_TW" to the predefined Chinese locales and
     * treats any other value as a plain language code. It updates the given Resources in place and
     * returns that same object.
     */
    Resources applyLocale(Resources resources, String lang) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();

        if (lang.equals("zh_CN")){
            conf.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("zh_TW")){
            conf.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            conf.locale = new Locale(lang);
        }
        resources.updateConfiguration(conf, dm);

        return resources;
    }

    /**
     * Works on a copy of the current configuration and relies on showFAQs having stored the locale
     * field first.
     */
    void restoreLocale(Resources resources){
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.locale = locale;
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getGameLang(){
        String gameLangCode = CGSdk.getGameLanguageCode();
        try{
            String lang = gameLangCode != null ? gameLangCode : Locale.getDefault().toLanguageTag();
            if(lang.equals("zh-CN")) {
                CGSdk.setGameLanguage(CGSdk.CGLanguage.SimplifiedChinese);
            }else if(lang.equals("zh-TW")) {
                CGSdk.setGameLanguage(CGSdk.CGLanguage.TraditionalChinese);
            }
        }catch(NoSuchMethodError e){

        }
        return gameLangCode != null ? gameLangCode : Locale.getDefault().getLanguage();
    }

    public void handlePush(Context context, Bundle extras) {
        Core.handlePush(context, extras);
    }

    public void initHelpshift(){
        // Core.init with the Support module has to come before Core.install.
        Core.init(Support.getInstance());
        // Helpshift screens follow the current activity: sensor portrait if it is in portrait,
        // otherwise sensor landscape.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if(ContextUtils.getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        // The notification icon is set only when a drawable named "fp__gcm_icon" resolves to a
        // positive id.
        int iconId = ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "fp__gcm_icon");
        InstallConfig.Builder builder = iconId > 0 ?
                new InstallConfig.Builder().setEnableLogging(enableLogging).setScreenOrientation(screenOrientation).setEnableInAppNotification(true).setNotificationIcon(iconId) :
                new InstallConfig.Builder().setEnableLogging(enableLogging).setScreenOrientation(screenOrientation).setEnableInAppNotification(true);
        InstallConfig installConfig = builder.build();
        try {
            // Arguments are passed as key, domain, app id. An install failure is logged here and
            // does not propagate, so initialize continues.
            Core.install(ContextUtils.getCurrentActivity().getApplication(), helpshiftAppKey, helpshiftDomain, helpshiftAppId, installConfig);
        } catch (InstallException e) {
            initialized = false;
            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("InstallException:" + e.getMessage())
                    .build());
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initialize(JSONObject param) throws Exception{

        logger.logToTerminal(logger.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",logTag,sdkVersion))
                .build());
        logger.logToTerminal(logger.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("helpshift library version = 7.8.1")
                .build());
        //读取渠道配置参数
        helpshiftAppId = param.getString("helpshift_app_id");
        helpshiftAppKey = param.getString("helpshift_app_key");
        helpshiftDomain = param.getString("helpshift_domain");

        if(param.has("is_send_game_uid")) sendGameUid = param.getBoolean("is_send_game_uid");
        if(param.has("helpshift_prefix")) prefix = param.getString("helpshift_prefix");
        if(param.has("debug")) enableLogging = param.getBoolean("debug");
        if(param.has("helpshift_show_contactUs_type")) contactUsType = param.getInt("helpshift_show_contactUs_type");

        initHelpshift();

        try {
            String lang = CGSdk.getGameLanguageCode();
            lang = lang != null ? lang : Locale.getDefault().toLanguageTag();
            if(lang.equals("zh-CN")) CGSdk.setGameLanguage(CGSdk.CGLanguage.SimplifiedChinese);
            else if(lang.equals("zh-TW")) CGSdk.setGameLanguage(CGSdk.CGLanguage.TraditionalChinese);

            logger.logToTerminal(logger.setTerminalBuilder()
                    .logLevel(CGLog.LogLevel.d)
                    .logs("helpshift languagecode:" + this.getGameLang())
                    .build());

            Support.setSDKLanguage(this.getGameLang());
            UserInfo userInfo = ContextUtils.getCurrentUser();
            // The first login uses the platform uid and email; onUserInfoUpdate may later switch
            // the identity to the game user id.
            Core.login(new HelpshiftUser.Builder(userInfo.getUid(), userInfo.getEmail()).setName(userInfo.getGameUserName()).build());
            initialized = true;
        } catch (NoSuchMethodError e){
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        // Reports that this module needs a logged-in user.
        return true;
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {

        // A null user, or sendGameUid left false, leaves the Helpshift identity from initialize
        // unchanged.
        if(userInfo != null && sendGameUid){
            Core.login(new HelpshiftUser.Builder(userInfo.getGameUserId(), userInfo.getEmail()).setName(userInfo.getGameUserName()).build());
        }
    }

    public void registerDeviceToken(Bundle extras) {
        // The token is read from the "reg_id" extra and is null when that key is absent.
        String refreshedToken = extras.getString("reg_id");
        Core.registerDeviceToken(ContextUtils.getCurrentActivity(), refreshedToken);
    }

    /**
     * Helpshift Custom Tags, 每个键与其值拼接为一个Tag。该方法设置的tags将与自动生成的tags合并。
     */
    public void setCustomTags(HashMap<String, Object> customTags){

        // The list is created even when the argument is null, and a null argument keeps any tags
        // set earlier.
        if(this.customTags == null) this.customTags = new ArrayList<>();
        if(customTags == null){
            return;
        }
        // Earlier tags are replaced, not merged. Key and value are joined with no separator, e.g.
        // {"lv": 10} gives "lv10", and HashMap iteration leaves their order unspecified.
        this.customTags.clear();
        for(String key : customTags.keySet()){
            this.customTags.add(String.format("%s%s", key, customTags.get(key)));
        }
    }

    /**
     * 给Helpshift设置主题，主题为风格名。当你想重置为原本的主题，传入CGHelpshiftHelper.HELPSHFIT_RESET_THEME_DEFAULT。
     */
    public void setCustomTheme(String customTheme){
        // Stored only; it takes effect on the next showConversation or showFAQs call.
        this.customTheme = customTheme;
    }

}
