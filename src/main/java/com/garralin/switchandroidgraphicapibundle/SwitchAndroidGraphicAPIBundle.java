/*
 * Registers, when constructed, an observer for the lifecycle event
 * "updateUnityCommandLineArguments" and answers each such event with a command line. The handler
 * takes the default line from the event args. It then reads the main activity's private
 * preferences file, named after the package plus ".v2.playerprefs", where the key "GraphicAPI"
 * names a second key whose string is appended to the default line. When either key is missing or
 * the named type is empty, the default line is returned unchanged.
 */
package com.garralin.switchandroidgraphicapibundle;

import android.content.SharedPreferences;
import android.util.Log;

import com.brivimex.AbstractServiceBundle;
import com.brivimex.ApplicationContext;
import com.brivimex.Context;
import com.brivimex.ILifeCycleEventArgs;
import com.brivimex.ILifeCycleService;

public class SwitchAndroidGraphicAPIBundle extends AbstractServiceBundle {

    private static String TAG = "SwitchAndroidGraphicAPIBundle";
    /**
     * Preference key whose value is not an argument itself but the name of another key that holds
     * the arguments.
     */
    private static String TargetGraphicApi = "GraphicAPI";

    public SwitchAndroidGraphicAPIBundle(Context context) {
        super(context);
        // Registering in the constructor makes the handler live as soon as the bundle exists; the
        // method reference receives the event name and its args.
        ApplicationContext.getInstance().resolve(ILifeCycleService.class).
                addObserver("updateUnityCommandLineArguments",this,this::updateUnityCommandLineArguments);
    }

    private void updateUnityCommandLineArguments(String eventName, ILifeCycleEventArgs cycleEventArgs){

        //默认命令行参数
        String defaultCMDLine = (String)cycleEventArgs.get("cmdLine");
        // Relies on the application context holding the activity under "mainActivity"; the cast
        // requires it to be an Android Context.
        android.content.Context activity = (android.content.Context)ApplicationContext.getInstance().get("mainActivity");
        Log.i(TAG, activity.getPackageName());
        //获取用户配置的图形API
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", android.content.Context.MODE_PRIVATE);
        if ( sharedPreferences == null) {
            cycleEventArgs.Return(defaultCMDLine);
            Log.i(TAG, "find no shared pref");
        }
        //获取用户配置的目标图形API
        if(sharedPreferences.contains(TargetGraphicApi)) {
            String targetGraphicApiType = sharedPreferences.getString(TargetGraphicApi, "");
            // Two-level lookup, for example "GraphicAPI" = "typeA" and "typeA" = "-flag" with
            // default "-a" gives "-a -flag"; an empty type or an absent "typeA" key falls to the
            // default.
            if(!targetGraphicApiType.isEmpty() && sharedPreferences.contains(targetGraphicApiType)) {
                String targetGraphicApiArguments = sharedPreferences.getString(targetGraphicApiType, "");
                Log.i(TAG, "tomw" + targetGraphicApiArguments);
                //对命令行参数进行拼接
                String userSettingCMDLine = appendCommandLineArgument(defaultCMDLine,targetGraphicApiArguments);
                cycleEventArgs.Return(userSettingCMDLine);
                Log.i(TAG, "tomw" + userSettingCMDLine);
                Log.i(TAG, "using graphic api" + targetGraphicApiType);
            }else{
                cycleEventArgs.Return(defaultCMDLine);
                Log.i(TAG, "tomw" + defaultCMDLine);
                Log.i(TAG, "cannot find target graphic api"+ targetGraphicApiType +"use default setting");
            }
        }else{
            cycleEventArgs.Return(defaultCMDLine);
            Log.i(TAG, "tomw" + defaultCMDLine);
            Log.i(TAG, "cannot find target graphic api in shared preference" + TargetGraphicApi + "use default setting");
        }
    }

    /**
     * Joins with a single space and skips the separator when one side is null or empty, e.g. ("",
     * "-x") gives "-x" and ("-a", null) gives "-a".
     */
    private String appendCommandLineArgument(String defaultCMDLine, String additionalCMDLine) {
        if(additionalCMDLine == null || additionalCMDLine.isEmpty()){
            return defaultCMDLine;
        }
        if(defaultCMDLine == null || defaultCMDLine.isEmpty()){
            return additionalCMDLine;
        }
        return defaultCMDLine + " " + additionalCMDLine;
    }

    protected void onStart(Context context){

    }

    protected void onStop(Context context){

    }
}
