/*
 * Base activity that asks for external-storage write access and reports the outcome to subclasses
 * through two overridable hooks. checkStoragePermission first asks selfPermissionGranted. If
 * access is missing, it sends a runtime request with code 8193, and the answer arrives later in
 * onRequestPermissionsResult. If access is already held, checkPermissionStore probes by clearing a
 * test log file. Both paths end in onStoragePermissionGranted or onStoragePermissionDenied, with a
 * toast on denial.
 */
package com.brivitor.global.app.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.brivitor.global.R;
import com.brivitor.global.utils.FileUtils;
import com.brivitor.global.utils.LogUtils;

public abstract class BaseActivity extends brivitor.netlibrary.base.BaseActivity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns false while a request is pending, so callers should wait for a hook instead of
	 * trusting the result. The request always names WRITE_EXTERNAL_STORAGE, whatever
	 * permissionAndroid holds. When access is already held it returns true, and the file probe
	 * only decides which hook runs.
	 */
	public boolean checkStoragePermission(Activity act, String permissionAndroid){
		boolean per=false;
		LogUtils.i("permission", "读写权限----:::::" + selfPermissionGranted(act,permissionAndroid));
		if(!selfPermissionGranted(act,permissionAndroid)){
			LogUtils.i("permission", "申请读写权限");
			ActivityCompat.requestPermissions(act,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},8193);
		}else{
			 per=checkPermissionStore(act,permissionAndroid);
			LogUtils.i("permission", "已经拥有读写权限");
			per=true;
		}
		return per;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogUtils.i("permission","授权状态:"+(grantResults.length > 0 ? grantResults[0] : ""));
		switch (requestCode) {
			case 8193:
				// An empty grantResults, as when the dialog is dismissed, falls to the denied
				// branch and shows the toast.
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LogUtils.i("permission:已经授权读写SD卡权限");
					onStoragePermissionGranted();
				} else {
					Toast.makeText(BaseActivity.this, getResources().getString(R.string.storage_permission), Toast.LENGTH_LONG).show();
					LogUtils.i("permission:尚未授权读写SD卡权限");
					onStoragePermissionDenied();
				}
				break;
		}
	}

	/**
	 * No-op hooks for subclasses to override; they can be called from either the result callback
	 * or checkPermissionStore.
	 */
	public void onStoragePermissionGranted(){}
	public void onStoragePermissionDenied(){}

	public boolean selfPermissionGranted(Context context, String permission) {
		boolean result = true;
		// Below Android 6.0, permissions are granted at install time, so result stays true without
		// any check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
				LogUtils.i("permission", "检查读写权限");
				result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}else {
				// An app that targets below 6.0 is checked through PermissionChecker, which also
				// reflects app-op revocation.
				result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
			}
		}
		return result;
	}
	
	//通过清空测试日志文件来检查是否可读写存储
	public boolean checkPermissionStore(Activity act,String permission){
		boolean per=false;
		// A successful clear of the probe file counts as proof that storage is writable.
		if(FileUtils.clearInfoForFile(getExternalFilesDir("log/play")+"/test.log")){
			per=true;
			onStoragePermissionGranted();
		}else{
			Toast.makeText(BaseActivity.this, getResources().getString(R.string.storage_permission), Toast.LENGTH_LONG).show();
			per=false;
			onStoragePermissionDenied();
		}
		return per;
	}
	
	 
}
