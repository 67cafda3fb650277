/*
 * Holds shared constants used elsewhere: source codes, event and key names, byte sizes for
 * buffers, segments and minimum storage, a thread pool size, network retry and timeout settings,
 * and SDK use flags.
 */
package com.mitalio;

public class LibConfig {

	public static final int VERSION_CHECK_SOURCE_YZ = 0; 
	public static final int RESOURCE_UPDATE_SOURCE_YZ = 1; 

	public static final String CONFIG_SAVE_FILE = "bed07368cde14ed3a54d58961e5e18c4"; 

	public static final String UMENG_EVENT_RES_UPDATE = "res_update";
	public static final String UMENG_EVENT_APK_UPDATE = "apk_update";

	public static final String PACKAGE_SOURCE = "package_source";

	public static final int BUFFER_SIZE = 8 * 1024; 
	/**
	 * Works out to 16 * 1024 * 1024 = 16777216 bytes; the buffer above is 8192 bytes and the
	 * minimum storage below is 10485760 bytes.
	 */
	public static final int SEGMENT_SIZE = 16 * 1024 * 1024; 
	public static final int MIN_STORAGE_SIZE = 10 * 1024 * 1024; 
	public static final int THREAD_POOL_SIZE = 3; 

	public static final String SDCARD_EXT_PATH = "/mnt/sdcard-ext"; 

	public static final int CHECK_UPDATE_LEVEL = 50; 

	public static final String APK_FILE_NAME = "longjinag.apk"; 

	public static final String KEY_RUNABLE = "runable"; 

	/**
	 * Unlike the constants above, these three are not final, so any code can reassign them at run
	 * time.
	 */
	public static int HTTP_RETRY_TIMES = 3; 
	public static int SOCKET_TIMEOUT = 5000; 
	public static int CONNECT_TIMEOUT = 5000; 

	public static int USED_SDK = 1;
	public static int UNUSED_SDK = 0;

}
