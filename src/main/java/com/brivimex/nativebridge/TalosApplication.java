/*
 * Application subclass that, on process start, registers a shared LifeCycleService in
 * ApplicationContext and then starts the service bundles named in the manifest meta-data entry
 * "ServiceBundles". The entry is a "|"-separated list of class names. Each name is loaded by
 * reflection, built through its constructor that takes a Context, with the ApplicationContext
 * singleton passed in, and started, in list order. A name that fails to load or construct is
 * logged and skipped while the rest still start.
 */
package com.brivimex.nativebridge;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pritatix.sdk.PritatixApplication;
import com.brivimex.AbstractServiceBundle;
import com.brivimex.ApplicationContext;
import com.brivimex.Context;
import com.brivimex.ILifeCycleService;
import com.brivimex.ILog;
import com.brivimex.LifeCycleService;
import com.brivimex.LogUtils;

import java.lang.reflect.Constructor;

public class TalosApplication extends PritatixApplication {
	public static String TAG = "com.brivimex.nativebridge";
	private ILog log;

	public TalosApplication() {
		log = LogUtils.getLog(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.info("TalosApplicationOnCreate");

		LifeCycleService lifeCycle = new LifeCycleService();
		// Registered before any bundle starts, because bundle services such as NativeToolsService
		// resolve ILifeCycleService in their constructors.
		ApplicationContext.getInstance().register(ILifeCycleService.class,lifeCycle);

		StartServiceBundles();
	}

    private void StartServiceBundles() {
		String[] serviceBundlesByMeta = getServiceBundlesByMeta();

		if(serviceBundlesByMeta == null)
			return;

        for (String s : serviceBundlesByMeta) {
            log.info("ServiceBundle start:" + s);
            Class cls = findClass(s);
            if (cls != null) {
                StartServiceBundle(cls);
            }
        }
    }

    private String[] getServiceBundlesByMeta() {
		try
		{
			PackageManager pm = getPackageManager();
			ApplicationInfo mApplicationInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			String value = mApplicationInfo.metaData.getString("ServiceBundles");

			log.info("getServiceBundlesByMeta value:" + value);
			// split takes a regex, so the bar is escaped; "a.B|c.D" gives {"a.B", "c.D"}, and the
			// empty segment in "a.B||c.D" fails in findClass and is skipped.
			return value.split("\\|");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			log.error(e, "");
		}

		return null;
    }

    private Class findClass(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            Log.e(TAG, "ServiceBundle not found:" + className);
        }
        return null;
    }

    /**
     * The class needs a constructor taking com.brivimex.Context. Any failure is logged, only this
     * bundle is skipped, and the others still start.
     */
    private void StartServiceBundle(Class cls) {
        try {
            Constructor c1 = cls.getDeclaredConstructor(Context.class);
            Log.i(TAG, "StartServiceBundle: " + cls.toString());

            // Every bundle receives the same ApplicationContext singleton that MainActivity
            // resolves the lifecycle service from.
            AbstractServiceBundle bundle = (AbstractServiceBundle) c1.newInstance(ApplicationContext.getInstance());
            bundle.start();
        } catch (Exception e) {
            Log.i(TAG, "get constructor failed, class:" + cls.toString() + "msg:" + e.getMessage());
        }
    }
}
