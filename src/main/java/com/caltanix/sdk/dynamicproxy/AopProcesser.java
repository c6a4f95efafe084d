/*
 * Intercepts SDK methods through AspectJ advice woven around annotated code and Activity
 * callbacks. Before a method carrying ApiAnnotation runs, its arguments are turned into a JSON
 * object that maps each parameter name to text. That object is sent through VerificationUtils and
 * written to the log file. Methods carrying MethodAnnotation run inside around advice that may
 * skip them, and onCreate and onActivityResult of classes marked AnnotationActivity forward to
 * CGSdk, but only when the activity is the app's launch activity. The advice methods share no
 * state; each works only from its join point and annotation.
 */
package com.caltanix.sdk.dynamicproxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.json.JSONArray;
import org.json.JSONObject;

@Aspect
public class AopProcesser implements Proguard {

    /**
     * Matches the execution of any method annotated with ApiAnnotation and binds that annotation
     * instance to the advice parameter, so the advice can read its clazz value.
     */
    @Pointcut("execution(@com.caltanix.sdk.dynamicproxy.ApiAnnotation * *(..)) && @annotation(aspect)")
    public void ApiAnnotation(ApiAnnotation aspect) {
    }

    /**
     * Same binding pattern for MethodAnnotation; the empty bodies only declare pointcuts for the
     * named advice below.
     */
    @Pointcut("execution(@com.caltanix.sdk.dynamicproxy.MethodAnnotation * *(..)) && @annotation(methodAnnotation)")
    public void methodPointCut(MethodAnnotation methodAnnotation) throws Throwable {
    }

    @Before("ApiAnnotation(aspect)")
    public void ApiAnnotationBefore(JoinPoint joinPoint, ApiAnnotation aspect) {
        // Names, declared types and runtime values are read as three parallel arrays indexed by
        // parameter position.
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] paramsName = signature.getParameterNames();
        Class[] paramsType = signature.getParameterTypes();
        Object[] paramsValue = joinPoint.getArgs();
        JSONObject argsJson = new JSONObject();
        for (int i = 0; i < paramsName.length; i++) {
            try {
                String valueClassName = paramsType[i].getName();
                Object value = paramsValue[i];
                // Simple scalar and enum values are stored first as their text; a null value
                // matches none of these checks.
                if (value instanceof String || value instanceof Long || value instanceof Integer ||
                        value instanceof Boolean || value instanceof Float || value instanceof Enum<?>) {
                    argsJson.put(paramsName[i], value.toString());
                }
                // A List becomes a JSONArray under the same name; every other value is classified
                // below by its declared type, not its runtime class.
                if (value instanceof List<?>) {
                    JSONArray jsonArray = new JSONArray((List<?>) value);
                    argsJson.put(paramsName[i], jsonArray);
                } else {
                    String classType = "";
                    // Maps the declared parameter type to a short label, and the label picks the
                    // method used to render the value; a String is stored right away and needs no
                    // call.
                    switch (valueClassName) {
                        case "com.caltanix.sdk.CGSettings":
                            classType = "CGSettings";
                            break;
                        case "com.caltanix.sdk.account.CGAccountType":
                            classType = "CGAccountType";
                            break;
                        case "com.caltanix.sdk.internal.UserInfo":
                            classType = "UserInfo";
                            break;
                        case "com.caltanix.sdk.CGSdk$CGLanguage":
                            classType = "CGLanguage";
                            break;
                        case "com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper$SetUserType":
                            classType = "SetUserType";
                            break;
                        case "java.lang.String":
                            classType = "String";
                            argsJson.put(paramsName[i], value.toString());
                            break;
                        case "org.json.JSONObject":
                            classType = "JSONObject";
                            break;
                        case "java.util.HashMap":
                            classType = "HashMap";
                            break;
                    }
                    // toString is the default renderer, so the labels that leave methodName
                    // unchanged (UserInfo, CGLanguage, JSONObject) are rendered by toString, and
                    // UserInfo through its JSON form.
                    String methodName = "toString";
                    switch (classType) {
                        case "CGSettings":
                            methodName = "toJsonString";
                            break;
                        case "CGAccountType":
                            methodName = "getSocialType";
                            break;
                        case "UserInfo":
                            break;
                        case "CGLanguage":
                            break;
                        case "SetUserType":
                            methodName = "name";
                            break;
                        case "String":
                            methodName = null;
                            break;
                        case "JSONObject":
                            break;
                        // A HashMap first records its type name, then still falls through to
                        // toString, whose result overwrites that name when the call succeeds.
                        case "HashMap":
                            argsJson.put(paramsName[i], paramsType[i].getName());
                            break;
                        // Any other declared type, such as a primitive int or an unlisted class,
                        // records only the declared type name and makes no call, replacing text
                        // stored by the scalar check; for example an int argument 5 ends up as
                        // "int".
                        default:
                            argsJson.put(paramsName[i], paramsType[i].getName());
                            methodName = null;
                            break;
                    }
                    if (!TextUtils.isEmpty(methodName)) {
                        try {
                            // getMethod looks up a public no-argument method on the runtime class;
                            // a missing method or a non-String result throws, and the exception is
                            // only printed, leaving whatever was stored earlier for this name.
                            Method valueMethod = value.getClass().getMethod(methodName);
                            if (valueMethod != null) {
                                String text = (String) valueMethod.invoke(paramsValue[i]);
                                argsJson.put(paramsName[i], text);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure for one parameter, such as value.toString() on a null String, is
                // printed and the loop moves on, so one bad argument does not stop the others from
                // being recorded.
                ex.printStackTrace();
            }
        }
        // Calls whose method name begins with onActivity are left out of the FunctionSendToPc
        // report but are still written to the log file below.
        if (!signature.getMethod().getName().startsWith("onActivity")) {
            VerificationUtils.FunctionSendToPc(signature.getMethod().getName(), argsJson.toString(),0);
        }

        LogUtil.LogToFile(argsJson.toString(), signature.getMethod().getName(), aspect.clazz());
    }

    @Before("execution(* com.caltanix.sdk.CGSdk.OnInstallSdkListener+.on**(..))")
    public void CallbackAnnotationBefore(JoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();

        // Before each method whose name begins with on in OnInstallSdkListener or any subtype (the
        // + in the pointcut), only the method name is logged at error level.
        Log.e("suiyi", signature.getMethod().getName());
    }


    @Around("methodPointCut(methodAnnotation)")
    public Object myPointCutBefore(ProceedingJoinPoint joinPoint, MethodAnnotation methodAnnotation) throws Throwable {
        // 获取方法的参数
        Object[] args = joinPoint.getArgs();
        String tag = methodAnnotation.tag();
        String clazzName = methodAnnotation.clazz();
        LogUtil.terminal(LogUtil.LogType.d, null, clazzName, "myPointCutBefore ："+tag);

        // 非启动Activity的onActivityResumed不继续执行
        switch (tag){
            // For onActivityResumed the first argument must be the Activity; when the launch
            // activity name is empty or differs from that activity's class name, the advice
            // returns null without calling proceed, so the annotated method body does not run.
            case "onActivityResumed":
                Activity activity = (Activity)args[0];
                String launcherActivityName = SystemUtil.getLaunchActivityName(activity);
                if (TextUtils.isEmpty(launcherActivityName) || !launcherActivityName.equals(activity.getClass().getName())){
                    LogUtil.terminal(LogUtil.LogType.d, null, clazzName, "myPointCutBefore onActivityResumed()：return");
                    return null;
                }
                break;
        }
        // 继续运行
        return joinPoint.proceed(args);
    }

    /**
     * Runs before the body of any onCreate declared in a class annotated with AnnotationActivity;
     * for the launch activity it calls CGSdk's private static onCreate(Activity, Bundle) by
     * reflection, passing the activity and the saved-state Bundle, so the SDK is set up before the
     * activity's own code.
     */
    @Before("execution(* android.app.Activity.onCreate(..)) && within(@com.caltanix.sdk.dynamicproxy.AnnotationActivity *)")
    public void onCreateBefore(JoinPoint joinPoint) throws Throwable {
        Activity targetActivity = (Activity) joinPoint.getTarget();// 获取orginal activity
        String launcherActivityName = SystemUtil.getLaunchActivityName(targetActivity);
        if (!TextUtils.isEmpty(launcherActivityName) && launcherActivityName.equals(targetActivity.getClass().getName())) {
            Class<?>[] parameterTypes = {Activity.class, Bundle.class};
            ReflectionUtils.invokePrivateStaticMethod("com.caltanix.sdk.CGSdk",
                    "onCreate", parameterTypes, targetActivity, joinPoint.getArgs()[0]);
        }
    }

    @Before("execution(* android.app.Activity.onActivityResult(..)) && within(@com.caltanix.sdk.dynamicproxy.AnnotationActivity *)")
    public void onActivityResultBefore(JoinPoint joinPoint) throws Throwable {
        Activity targetActivity = (Activity) joinPoint.getTarget();// 获取orginal activity
        String launcherActivityName = SystemUtil.getLaunchActivityName(targetActivity);
        Object[] args = joinPoint.getArgs();
        // The request and result codes arrive boxed in the Object array and are turned back into
        // ints through their text, for example Integer 1001 to "1001" to 1001; the Intent is
        // passed as is, and only the launch activity forwards.
        if (!TextUtils.isEmpty(launcherActivityName) && launcherActivityName.equals(targetActivity.getClass().getName()))
            CGSdk.onActivityResult(targetActivity,
                    Integer.parseInt(args[0].toString()),
                    Integer.parseInt(args[1].toString()),
                    (Intent) args[2]);
    }

}
