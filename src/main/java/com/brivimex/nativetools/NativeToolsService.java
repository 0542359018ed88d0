package com.brivimex.nativetools;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivimex.Context;
import com.brivimex.IDisposable;
import com.brivimex.ILifeCycleEventArgs;
import com.brivimex.ILifeCycleService;
import com.brivimex.ILog;
import com.brivimex.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Wrapper of native method
public class NativeToolsService implements INativeToolsService, IDisposable {
    /**
     * Logger created with the nativetools tag in the constructor and used throughout.
     */
    ILog log;
    /**
     * Kept so dispose can remove the same observers the constructor added.
     */
    ILifeCycleService lifeCycle;
    
    public NativeToolsService(Context context) {
        log = LogUtils.getLog(Constants.TAG);
        // The bridge must exist before the observers are added, since openDeeplink and the
        // permission callbacks report through it.
        bridge = new ToolsUnityBridge(log);
        lifeCycle = context.resolve(ILifeCycleService.class);

        // Observers are keyed by this instance, which is what dispose passes to removeObserver.
        lifeCycle.addObserver("onCreate",this,this::onCreate);
        lifeCycle.addObserver("onNewIntent",this, this::onNewIntent);
    }

    /** Called when the bundle stops, so a stopped service no longer handles events. */
    @Override
    public void dispose() {
        lifeCycle.removeObserver("onCreate", this);
        lifeCycle.removeObserver("onNewIntent", this);
    }

    void openDeeplink(Intent intent){
        // Only intents carrying a data URI are forwarded, and the bridge receives the full URI
        // string.
        Uri uri = intent.getData();
        if (uri != null) {
            bridge.onOpenDeeplink(uri.toString());
        }
    }

    public void onCreate(String name,ILifeCycleEventArgs args) {
        // The onCreate event carries only the saved bundle, so the launch intent is taken from the
        // current Unity activity instead.
        checkLaunchFromVivo(UnityPlayer.currentActivity.getIntent());
        openDeeplink(UnityPlayer.currentActivity.getIntent());
    }
    public void onNewIntent(String name,ILifeCycleEventArgs args) {
        // MainActivity stores the new intent under the key "intent". It is checked for the launch
        // source and then for a deep link, in the same order as onCreate.
        final Intent intent = (Intent)args.get("intent");
        checkLaunchFromVivo(intent);
        openDeeplink(intent);
    }
    /**
     * Only ever set to true, so once any intent marks the launch source, the flag stays set for
     * the life of this service.
     */
    private boolean isLaunchFromVivo;

    private void checkLaunchFromVivo(Intent intent){
        log.info("checkLaunchFromVivo");
        if(intent != null)
        {
            String from = intent.getStringExtra("fromPackage");
            log.info("checkLaunchFromVivo2, from:" + (TextUtils.isEmpty(from) ? "null" : from));

            // TextUtils.isEmpty covers both a missing extra and an empty string; only an exact
            // match of the fixed package name sets the flag.
            if(!TextUtils.isEmpty(from) && from.equals("com.vivo.game"))
            {
                isLaunchFromVivo = true;
                log.info("checkLaunchFromVivo3, from:" + (TextUtils.isEmpty(from) ? "null" : from));
            }
        }
    }

	public String getLocale()
	{
        String lang = Locale.getDefault().getLanguage();
		
		// Languages other than "zh" are returned as Locale gives them, for example "en". "zh"
		// becomes "zh-TW" for the countries TW, HK and MO, and "zh-CN" for CN or any other
		// country, including none.
		if(lang.equals("zh"))
		{
			String country = Locale.getDefault().getCountry();
			if(country.equals("CN"))
			{
				lang = "zh-CN";
			}
			else if(country.equals("TW") || country.equals("HK") || country.equals("MO")){
				lang = "zh-TW";
			}
			else
			{
				lang = "zh-CN";
			}
		}


		return lang;
	}

	public boolean launchFromVivoGameCenter() {
		return isLaunchFromVivo;
	}

	public void enterVivoGameCenter(){
        log.info("enterVivoGameCenter");
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("vivogame://game.vivo.com/openjump?j_type=1&pkgName=com.example.game.vivo&t_from=Privilege_com.example.game.vivo"));
        intent.putExtra("privilege_start_uri","qipa://game.publisher.example");
        // Unlike openPackageSetting, no resolve check is made, so startActivity throws
        // ActivityNotFoundException when nothing handles the fixed URI.
        UnityPlayer.currentActivity.startActivity(intent);
    }


    public void openPackageSetting(){
        log.info("openPackageSetting");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
        intent.setData(uri);
        // When no settings activity resolves the intent, the call does nothing and reports
        // nothing.
        if (intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null) {
            UnityPlayer.currentActivity.startActivity(intent);
        }
    }

    public String saveImage(String imageData)
	{
        // The same file name in the external cache is reused, so each call overwrites the previous
        // image.
        File file = new File(UnityPlayer.currentActivity.getExternalCacheDir(),"share.png");
        BitmapUtils.SaveBitmapByString(imageData,file);
        log.info("saveImageSucc," + file.exists());

		// The path is returned whether or not the image was written; only the log line shows
		// whether the file exists.
		return file.getAbsolutePath();
	}

    public boolean shouldShowReason(final String[] permissions){
        // Checks the wrapped names, so on API 33 and later the media permissions are asked about
        // instead of the storage ones.
        for(String permission : PermissionWrap(permissions)){
            if(ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,permission)){
                return true;
            }
        }

        return false;
    }

    public boolean isAllowd(String[] permissions) {
        try {
            // Returns false at the first permission not granted; an empty list therefore returns
            // true.
            for (String permission : PermissionWrap(permissions)) {
                log.info("checkPermission:" + permission);
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) != PackageManager.PERMISSION_GRANTED)
                {
                	log.info("checkPermission don\'t pass:" +permission );
                    return false;
                }
            }
            return true;

        }catch (RuntimeException e){
            // A runtime error from the permission check shows a toast and counts as not granted.
            Toast.makeText(UnityPlayer.currentActivity,"please open this permission",Toast.LENGTH_SHORT).show();
            log.error("RuntimeException:" + e.getMessage());
            return false;
        }
    }

    /**
     * On API 33 and later, each storage read or write request is replaced by the three media read
     * permissions, each added at most once, while other names pass through in order, duplicates
     * included. Below 33 the array is copied unchanged. For example, {WRITE_EXTERNAL_STORAGE,
     * READ_EXTERNAL_STORAGE, CAMERA} on API 33 yields {READ_MEDIA_IMAGES, READ_MEDIA_AUDIO,
     * READ_MEDIA_VIDEO, CAMERA}.
     */
    String[] PermissionWrap(String[] requests){

        List<String> wraps = new ArrayList<>();

        log.info("permissionWrap androidVersion:" + Build.VERSION.SDK_INT);
        for (String str : requests)
        {
            if(Build.VERSION.SDK_INT >=33){
                log.info("permissionWrap Android13:" + str);
                if(str.equals(READ_EXTERNAL_STORAGE)||str.equals(WRITE_EXTERNAL_STORAGE)){
                    if(!wraps.contains(READ_MEDIA_IMAGES)){
                        wraps.add(READ_MEDIA_IMAGES);
                        log.info("permissionWrap 1 READ_MEDIA_IMAGES:" + str);
                    }
                    if(!wraps.contains(READ_MEDIA_AUDIO)){
                        wraps.add(READ_MEDIA_AUDIO);
                        log.info("permissionWrap 1 READ_MEDIA_AUDIO:" + str);
                    }
                    if(!wraps.contains(READ_MEDIA_VIDEO)){
                        wraps.add(READ_MEDIA_VIDEO);
                        log.info("permissionWrap 1 READ_MEDIA_VIDEO:" + str);
                    }
                }else {
                    wraps.add(str);
                    log.info("permissionWrap Android13 2 "  + str);
                }
            }else{
                wraps.add(str);
                log.info("permissionWrap not Android13 3 " + str);
            }
        }

        return wraps.toArray(new String[wraps.size()]);
    }

    @Override
    public void requestPermission(final String[] permissions) {
        log.info("requestPermission:" + ToolsUnityBridge.StringJoin(permissions,","));
        // The wrapped array is what gets requested and what the bridge receives in both callbacks,
        // so the caller sees the substituted names, not the ones it asked for.
        final String[] realPermission = PermissionWrap(permissions);
        log.info("requestPermission,after Wrap:" + ToolsUnityBridge.StringJoin(realPermission,","));
        PermissionActivity.request(UnityPlayer.currentActivity, realPermission, new PermissionActivity.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                bridge.onPermission(realPermission, true, false);
            }

            @Override
            public void onPermissonReject() {
                boolean showDialog = false;
                // a denied permission without rationale was denied permanently; a granted one has
                // no rationale either
                for(String p : realPermission){
                    if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, p) != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,p)){
                        showDialog = true;
                        break;
                    }
                }

                // The bridge gets false for granted, and showDialog is true when at least one
                // permission is still denied without a rationale.
                bridge.onPermission(realPermission, false, showDialog);
            }
        });
    }

    @Override
    public boolean shareVideo(String packageName ,String filePath) {

        Uri uri = Uri.parse(filePath);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        // Returns false when no installed activity matches the package filter; otherwise the
        // chooser is built around the explicit intent returned.
        Intent share = getShareApp(packageName,intent,uri);
        if(share ==null)
            return false;
        final Intent chooser = Intent.createChooser(share, "选择分享");//进行分享
        if (chooser == null)
            return false;
        UnityPlayer.currentActivity.startActivity(chooser);
        return true;
    }

    private Intent getShareApp (String packFilter,Intent sendIntent,Uri uri){

        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        // Queries with the generic send intent so every activity that accepts a video stream is a
        // candidate.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(sendIntent, 0);
        if (resolveInfos.isEmpty()) {
            return null;
        }

        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo ai = resolveInfo.activityInfo;

            // The filter is a substring match on the package name, so the first listed match wins.
            // Any activity whose label contains the fixed text is skipped, and an empty filter
            // matches every package.
            if (ai.packageName.contains(packFilter) && !resolveInfo.loadLabel(pm).toString().contains("QQ收藏")) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The new intent targets that activity explicitly and repeats the stream extra and
                // the video type.
                share.setComponent(new ComponentName(ai.packageName, ai.name));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("video/*");
                return share;
            }
        }
        return null;
    }

    @Override
    public void openMarket(String packageName,String marketPackageName) {

        try {
            log.info("openMarket:" + packageName + ", marketPackageName:" + marketPackageName);
            // Restricted by setPackage to the given store app; if that app is absent, the
            // ActivityNotFoundException from startActivity is caught and only printed.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            intent.setPackage(marketPackageName);//这里输入应用商店的包名

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent); // 启动
        } catch (Exception e) {
            e.printStackTrace();
        }
      }

    @Override
    public boolean isTapTapInstalled() {
        PackageInfo packageInfo =null;
        try {
            // Flags 0 fetch only basic info; NameNotFoundException leaves packageInfo null, which
            // yields false.
            packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo("com.taptap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    @Override
    public String readAllText(String path) {
        log.info("Unity Native LoadText:" + path);
        StringBuilder Result = new StringBuilder();
        try {
            // The path is relative to the APK assets folder, not the file system.
            InputStream is = UnityPlayer.currentActivity.getAssets().open(path);
            InputStreamReader isb = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isb);
            String line;
            // readLine drops each line terminator and a \n is appended instead, then the final one
            // is removed, so "a\r\nb\n" becomes "a\nb". On an IOException the text read so far is
            // returned, or "" if open failed.
            while ((line = br.readLine()) != null) {
                Result.append(line + "\n");
            }
            if (Result.length() > 0)
                Result.deleteCharAt(Result.length() - 1);
            br.close();
        } catch (IOException e) {
        	log.error("Unity Native LoadText:" + e.getMessage());
        }
        String ret = Result.toString();
        log.info("Unity Native LoadText:" + ret);
        return ret;
    }

    @Override
    public byte[] readAllBytes(String path) {

        log.info("Unity Native LoadBytes:" + path);

        InputStream is = null;
        byte[] buffer = {};
        byte[] readBuffer;
        int i;
        try {
            is = UnityPlayer.currentActivity.getAssets().open(path);
            // The buffer is sized from available() with a minimum of 1, so read never gets a
            // zero-length array, which would return 0 forever.
            readBuffer = new byte[Math.max(is.available(), 1)];
            while ((i = is.read(readBuffer)) != -1) {
                byte[] temp = new byte[i];
                System.arraycopy(readBuffer, 0, temp, 0, i);
                // Each chunk is copied to an exact-length array and appended, so buffer always
                // holds exactly the bytes read so far; an IOException returns that partial
                // content.
                buffer = mergeArray(buffer, temp);
            }
            return buffer;
        } catch (IOException e) {
            log.error("Unity Native LoadBytes:" + e.getMessage());
            return buffer;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sums the lengths, then copies each non-empty array in argument order: {1,2}, {} and {3} give
     * {1,2,3}. A null argument throws NullPointerException.
     */
    public static byte[] mergeArray(byte[]... arrays) {
        int arrayLength = 0;
        for (int k = 0; k < arrays.length; k++) {
            arrayLength += arrays[k].length;
        }
        byte[] newArray = new byte[arrayLength];
        int index = 0;
        for (int j = 0; j < arrays.length; j++) {
            int len = arrays[j].length;
            if (len == 0) {
                continue;
            }
            System.arraycopy(arrays[j], 0, newArray, index, len);
            index += len;
        }
        return newArray;
    }

    @Override
    public String getCpuName() {
        String Hardware = "";
        try
        {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String line;

            while((line = br.readLine())!=null)
            {
                // Only the first line containing "Hardware" is used. With a colon, the second
                // colon-separated field is kept with its leading space, so "Hardware : X" yields "
                // X".
                if(line.contains("Hardware"))
                {
                    if(line.contains(":"))
                        Hardware = line.split(":")[1];
                    else
                        Hardware = line;
                    break;
                }
            }

            // Once the file is read, Build.HARDWARE and Build.BOARD are appended after slashes, so
            // a device without that line gives a result starting with "/", such as
            // "/<hardware>/<board>".
            Hardware += "/" +Build.HARDWARE;
            Hardware  += "/" +Build.BOARD;

            br.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        log.info("Cpu Name:" + Hardware);
        return Hardware;
    }

    /**
     * Created in the constructor; receives deep link URIs and permission results.
     */
    ToolsUnityBridge bridge;
}
