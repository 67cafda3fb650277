/*
 * Turns a JSON configuration object into a Config, reading a key value, two source ints, a version
 * Resource and two maps of Resource entries. The maps are built from the arrays under the
 * "resources.dat" and "liblongjiang.so" keys and are keyed by each entry's own keyvalue. Missing
 * fields fall back to defaults instead of failing, so callers must expect null version, null maps
 * and -1 sources.
 */
package com.mitalio.meta;

import com.mitalio.util.LogUtil;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config implements Serializable {

	private static final long serialVersionUID = -1036532620594054700L;

	private static final String TAG = Config.class.getSimpleName();

	public static final String KEY_VERSION = "version";
	public static final String KEY_DEFAULT = "default";			
	public static final String KEY_KEY_VALUE = "keyvalue";		
	public static final String KEY_URL = "url";					
	public static final String KEY_MD5 = "md5";					
	public static final String KEY_SIZE = "size";				
	/**
	 * These two constants are used as the JSON array names for the resource list and the library
	 * list in parse.
	 */
	public static final String KEY_RESOURCE = "resources.dat";			
	public static final String KEY_LIB_PELRIREN = "liblongjiang.so";

	public static final String KEY_VERSION_CODE = "versioncode";

	public static final String KEY_RESOURCE_UPDATE_SOURCE = "resourceupdatesource";
	public static final String KEY_VERSION_CHECK_SOURCE = "versionchecksource";

	private Resource version;
	private String keyValue;

	private int versionCheckSource;
	private int resourceUpdateSource;

	/**
	 * Both maps stay null when their array is absent from the JSON, so callers of the getters must
	 * check for null.
	 */
	private HashMap<String, Resource> resMap; 
	private HashMap<String, Resource> libMap;

	public Resource getVersion() {
		return version;
	}

	public void setVersion(Resource version) {
		this.version = version;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public int getVersionCheckSource() {
		return versionCheckSource;
	}

	public void setVersionCheckSource(int versionCheckSource) {
		this.versionCheckSource = versionCheckSource;
	}

	public int getResourceUpdateSource() {
		return resourceUpdateSource;
	}

	public void setResourceUpdateSource(int resourceUpdateSource) {
		this.resourceUpdateSource = resourceUpdateSource;
	}

	public HashMap<String, Resource> getResMap() {
		return resMap;
	}

	public HashMap<String, Resource> getLibMap() {
		return libMap;
	}

	/**
	 * Returns null for null input. Otherwise it always returns a Config, even when every field is
	 * missing.
	 */
	public static Config parse(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Config cfg = new Config();
		cfg.keyValue  = jsonObj.optString(KEY_KEY_VALUE, null);
		// Both sources default to -1 when the key is missing or not a number.
		cfg.resourceUpdateSource = jsonObj.optInt(KEY_RESOURCE_UPDATE_SOURCE,-1);
		cfg.versionCheckSource =  jsonObj.optInt(KEY_VERSION_CHECK_SOURCE,-1);

		JSONObject versionJson = jsonObj.optJSONObject(KEY_VERSION);
		// Resource.parse returns null for a missing or non-object version, leaving version null.
		cfg.version = Resource.parse(versionJson);

		int len, i;
		Resource res;

		JSONArray resArr = jsonObj.optJSONArray(KEY_RESOURCE);
		if(resArr != null) {
			len = resArr.length();
			cfg.resMap = new HashMap<String, Resource>();
			// The try wraps the whole loop, so the first element that is not an object stops
			// parsing the rest. Earlier entries are kept: for [obj, 5, obj], only the first is
			// stored.
			try {
				for (i = 0; i < len; i++) {
					res = Resource.parse(resArr.getJSONObject(i));
					if (res != null)
						cfg.resMap.put(res.getKeyValue(), res);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, "parse resource json string error : ", e);
			}
		}

		JSONArray libArr = jsonObj.optJSONArray(KEY_LIB_PELRIREN);
		// Built the same way as resMap, with the same early stop on a bad element and the same
		// duplicate overwrite.
		if(libArr != null) {
			len = libArr.length();
			cfg.libMap = new HashMap<String, Resource>();

			try {
				for (i = 0; i < len; i++) {
					res = Resource.parse(libArr.getJSONObject(i));
					if (res != null)
						cfg.libMap.put(res.getKeyValue(), res);
				}
			} catch (JSONException e) {
				LogUtil.e(TAG, "parse lib json string error : ", e);
			}
		}

		return cfg;
	}
}
