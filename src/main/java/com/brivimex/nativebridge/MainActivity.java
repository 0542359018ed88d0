/*
 * Unity player activity that turns each lifecycle callback into a named event on the
 * ILifeCycleService, so service bundles can react without subclassing the activity. Every override
 * calls super first and then dispatches. The event name equals the method name, and any parameters
 * are packed into LifeCycleEventArgs under fixed keys such as "intent" or "requestCode", which
 * observers use to look the values up. The service is resolved from ApplicationContext in
 * onCreate, which relies on TalosApplication having registered it before the activity starts.
 */
package com.brivimex.nativebridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brivimex.ApplicationContext;
import com.brivimex.ILifeCycleService;
import com.brivimex.LifeCycleEventArgs;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		// Assigned before super.onCreate because the Unity base class may call
		// updateUnityCommandLineArguments during its own creation, and that override already
		// dispatches through this field.
		lifeCycleService = ApplicationContext.getInstance().resolve(ILifeCycleService.class);
		// SwitchAndroidGraphicAPIBundle reads this when Unity asks for the command line.
		ApplicationContext.getInstance().set("mainActivity", this);
		super.onCreate(bundle);
		LifeCycleEventArgs args = new LifeCycleEventArgs();
		args.add("bundle",bundle);
		lifeCycleService.dispatch("onCreate",args);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LifeCycleEventArgs args = new LifeCycleEventArgs();
		args.add("requestCode",requestCode);
		args.add("resultCode",resultCode);
		args.add("data",data);
		lifeCycleService.dispatch("onActivityResult",args);
	}


	@Override
	protected void onPause() {
		super.onPause();
		lifeCycleService.dispatch("onPause",new LifeCycleEventArgs());
	}


	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.windowFocusChanged(true);
		lifeCycleService.dispatch("onResume",new LifeCycleEventArgs());
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		lifeCycleService.dispatch("onRestart",new LifeCycleEventArgs());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifeCycleService.dispatch("onDestroy",new LifeCycleEventArgs());
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LifeCycleEventArgs args = new LifeCycleEventArgs();
		args.add("intent",intent);
		lifeCycleService.dispatch("onNewIntent",args);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// On start as well as on resume, the player is resumed and given window focus before
		// observers hear of the event.
		mUnityPlayer.resume();
		mUnityPlayer.windowFocusChanged(true);
		lifeCycleService.dispatch("onStart",new LifeCycleEventArgs());
	}


	@Override
	protected void onStop() {
		super.onStop();
		lifeCycleService.dispatch("onStop",new LifeCycleEventArgs());
	}


    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LifeCycleEventArgs args = new LifeCycleEventArgs();
		args.add("configuration",newConfig);
		lifeCycleService.dispatch("onConfigurationChanged",args);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LifeCycleEventArgs args = new LifeCycleEventArgs();
		args.add("requestCode",requestCode);
		args.add("permissions",permissions);
		args.add("grantResults",grantResults);
		lifeCycleService.dispatch("onRequestPermissionsResult",args);
	}
	
	@Override
	protected String updateUnityCommandLineArguments(String cmdLine) {
		LifeCycleEventArgs args = new LifeCycleEventArgs();
		args.add("cmdLine",cmdLine);
		// The same args object is handed to observers and read back afterwards, so an observer
		// answers by setting its result. The cast throws ClassCastException if that result is not
		// a String.
		lifeCycleService.dispatch("updateUnityCommandLineArguments",args);
		// Returns whatever an observer stored as the result, not cmdLine itself, so the command line
		// depends on the observers.
		return (String)args.getResult();
	}

	/**
	 * Every callback after onCreate dereferences this field, relying on the activity lifecycle
	 * calling onCreate first.
	 */
	private ILifeCycleService lifeCycleService;

}
