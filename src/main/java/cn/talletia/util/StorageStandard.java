/*
 * Finds the device's storage volumes through the hidden StorageManager.getVolumeList call and
 * splits them by their isRemovable flag into internal storage and SD card. The volume array is
 * fetched on first use and cached in mStorageVolumeList, and every path, volume and state query
 * reads that cache through reflective getters. Reflection failures are logged and become null, ""
 * or false instead of being thrown.
 */
package cn.talletia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;

public class StorageStandard {
	static final String TAG = "StorageStandard";
	
	public static final int SETTING_NOT_SUPPORT = 0;
	public static final int SETTING_IN_INTERNEL = 1;
	public static final int SETTING_IN_SDCARD = 2;
	
	
	private Context mContext;
	
	/**
	 * Cached result of getVolumeList; stays null until the first lookup, and also if that lookup
	 * failed, so the next query tries again.
	 */
	private Object[] mStorageVolumeList = null;
	/**
	 * Held as Object because it is only used through reflection; filled by whichever of
	 * getStoragePathList or getSdCardVolumeState runs first.
	 */
	private Object mStorageManager = null;
	
	// getVolumeList is not part of the public API, so it is looked up by reflection
	private void getStoragePathList() {
		try {
			if (mStorageManager == null) {
				mStorageManager = (StorageManager) mContext
						.getSystemService(Context.STORAGE_SERVICE);
			}
			mStorageVolumeList = (Object[]) mStorageManager.getClass()
					.getMethod("getVolumeList").invoke(mStorageManager);

		} catch (Exception e) {
			Log.d(TAG, "Storage_standard getStorageVolumeList failed!", e);
		}
	}

	/**
	 * Returns "" for a null volume but null when the reflective getPath call fails.
	 */
	private String getVolumePath(Object storageVolume) {
		String strPath = null;
		if (null == storageVolume) {
			return "";
		}
		try {
			strPath = (String) storageVolume.getClass().getMethod("getPath")
					.invoke(storageVolume);
		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard_getVolumePath", e);
		}
		return strPath;
	}

	/**
	 * A null volume still reaches getClass, throws, and lands in the catch, so null or any
	 * reflection failure gives false.
	 */
	private boolean isVolumeRemoveble(Object storageVolume) {
		boolean ret = false;
		try {
			if (null == storageVolume) {
				Log.d(TAG, "null == storageVolume failed in isVolumeRemoveble");
			}

			ret = (Boolean) storageVolume.getClass().getMethod("isRemovable")
					.invoke(storageVolume);
		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard.isVolumeRemoveble()", e);
		}
		return ret;
	}

	public StorageStandard(Context context) {
		mContext = context;
	}

	public String getInternelStorageDirectory() {
		if (mStorageVolumeList == null) {
			getStoragePathList();
		}

		String strPath = null;
		try {
			// The loop does not stop at a match, so the last non-removable volume wins; if the
			// list is still null, the NullPointerException is caught and null is returned.
			for (int i = 0; i < mStorageVolumeList.length; i++) {
				if (!isVolumeRemoveble(mStorageVolumeList[i])) {
					strPath = getVolumePath(mStorageVolumeList[i]);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
		}
		return strPath;
	}

	public String getSDcardStorageDirectory() {
		if (mStorageVolumeList == null) {
			getStoragePathList();
		}

		String strPath = null;
		try {
			for (int i = 0; i < mStorageVolumeList.length; i++) {
				if (isVolumeRemoveble(mStorageVolumeList[i])) {
					strPath = getVolumePath(mStorageVolumeList[i]);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
		}
		return strPath;
	}
	/**
	 * Returns the same object as getInternelStorageVolume.
	 */
	public Object getUsbStorageVolume() {
		return getInternelStorageVolume() ;
	}
	public Object getInternelStorageVolume() {
		if (mStorageVolumeList == null) {
			getStoragePathList();
		}

		Object objVolume = null;
		try {
			for (int i = 0; i < mStorageVolumeList.length; i++) {
				if (!isVolumeRemoveble(mStorageVolumeList[i])) {
					objVolume = mStorageVolumeList[i];
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
		}
		return objVolume;
	}

	public Object getSdCardVolume() {
		if (mStorageVolumeList == null) {
			getStoragePathList();
		}

		Object objVolume = null;
		try {
			for (int i = 0; i < mStorageVolumeList.length; i++) {
				if (isVolumeRemoveble(mStorageVolumeList[i])) {
					objVolume = mStorageVolumeList[i];
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard.getICSVirtualStorageDirectory()", e);
		}
		return objVolume;
	}
	
	/**
	 * Returns "" for a null volume or when its class has no getDescription(Context); otherwise it
	 * returns the volume's own description, built with the stored context.
	 */
	public String getDescription(Object objVolume) {

		String result ="";
		if(objVolume != null){
		
		if(Reflect.hasMethod(objVolume.getClass(), "getDescription", new Class[]{Context.class})){
			result = (String)Reflect.invoke(objVolume,
					Reflect.getMethod(objVolume,"getDescription", new Class[]{Context.class}), new Object[]{mContext});
			Log.e(TAG,"description: " +result);
		}else{
			result="";
		}
			
		}
		

		return result;
	}
	/**
	 * With no removable volume, objVolume is null and getPath throws inside the try, so null is
	 * returned; an empty path also gives null without querying the manager.
	 */
	public String getSdCardVolumeState() {
		Object objVolume = getSdCardVolume();
		String strPath; 
		String strState = null;
		try {
			if (mStorageManager == null) {
				mStorageManager = mContext
						.getSystemService(Context.STORAGE_SERVICE);
			}
			strPath = (String) objVolume.getClass().getMethod("getPath")
					.invoke(objVolume);
			if (strPath != null && strPath.length() != 0)
				strState = (String) mStorageManager.getClass()
						.getMethod("getVolumeState", String.class)
						.invoke(mStorageManager, strPath);

		} catch (Exception e) {
			Log.d(TAG, "Storage_Standard.getSdCardVolumeState()", e);
		}
		return strState;
	}
	/**
	 * True only when the SD card state equals Environment.MEDIA_MOUNTED; a null state from a
	 * failed lookup gives false.
	 */
	public boolean hasExternalStorage() {
		boolean support = true;
		String status = getSdCardVolumeState();
		support = Environment.MEDIA_MOUNTED.equals(status);
		return support;
	}
	
	/**
	 * mkdir creates only the last path element, so the parent must already exist; its result is
	 * not checked.
	 */
	public static void createPath(String path){
		File file = new File(path);
		if(!file.exists()){
			file.mkdir();
		}
		
	}
	/**
	 * Reads the first column of the first row from the media fs_id provider. Gives -1 when the
	 * query returns no cursor or no row.
	 */
	public static int getCardId(Context context) {
		ContentResolver res = context.getContentResolver();
		Cursor c = res.query(Uri.parse("content://media/external/fs_id"), null,null, null, null);
		int id = -1 ;
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		} 
		return id;
	}

}
