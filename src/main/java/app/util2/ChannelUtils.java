/*
 * Resolves two attribution strings and caches them in the default shared preferences. getBid looks
 * for a channel in order: the static field, the stored preference, two share-channel finders, then
 * the first line of an asset file; it returns the channel with a stored suffix appended.
 * ensureBidSuffix must run first, which getBid does; otherwise getBidWithSuffix returns the
 * channel alone. getChannelValue separately tries a stored value, then an asset line of the form
 * key=value, then a string from another installed package's preferences, and stores whichever it
 * uses.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import app.share.ShareHelper;

import com.mobile.indiapp.common.NineAppsApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChannelUtils {

	/**
	 * These are static caches shared by all callers, and getBid fills both.
	 */
	public static String channel;
	public static String bidSuffix;

	/**
     * get bid
     *
     * @return bid
     */
    public static synchronized String getBid() {
    	ensureBidSuffix();
        if (!TextUtils.isEmpty(channel)) {        	
            return getBidWithSuffix();
        }
        // The field is empty here, so the stored preference is tried next; a non-empty stored
        // value ends the lookup below.
        channel = getPref(NineAppsApplication.getContext(), PREF_CHANNEL_KEY);
        LogUtils.logVerbose("logt:channel:"+channel);
        if (TextUtils.isEmpty(channel)) {
            //try to get channel in directory
        	Pair<String, String> result = ShareHelper.findNfsChannel();
            if(result==null) {
            	LogUtils.logDebug("logt:findChannelInSmsDirectory:"+channel);
            	result = ShareHelper.findSmsChannel();
            }
            if(result!=null) {
            	LogUtils.logDebug("share channel:" + result.first + ",shareF:" + result.second);
            } else {
            	LogUtils.logDebug("share channel not found");
            }

            if (result!=null) {
                putPref(NineAppsApplication.getContext(), PREF_CHANNEL_KEY, result.first);
                channel=result.first;
            }

        }
        
        if (!TextUtils.isEmpty(channel)) {
            return getBidWithSuffix();
        }
        
        //try to get the channel by reading a file
    	String bid=null;
        try {
        	bid = readAssetLine(NineAppsApplication.getContext(),BID_FILE);    	
        } catch (Exception e) {
        }

        
        if (!TextUtils.isEmpty(bid)) {
        	channel = bid;
        	putPref(NineAppsApplication.getContext(), PREF_CHANNEL_KEY, channel);
        	return getBidWithSuffix();
        }
        
        // 实在没办法，给个默认值
        channel = "";
        return getBidWithSuffix();
    }
    
    public static String getBidWithSuffix() {
		if (bidSuffix==null) {
			return channel;
		} else {
			return channel + bidSuffix;
		}
	}
    
    public static String getChannelValue() {
    
    	String chValue = getPref(NineAppsApplication.getContext(), PREF_CHVALUE_KEY);
        // Any stored value, even an empty one, is returned, so nothing is looked up again while
        // the preference remains.
        if (chValue!=null) {
        	return chValue;
        }

        String line = readAssetLine(NineAppsApplication.getContext(),CHANNEL_FILE);        
        
        if (!TextUtils.isEmpty(line) && line.startsWith("$ch")) {
        	// The value is everything after the first '=', so "$ch=abc" gives "abc". Without an
        	// '=', indexOf returns -1 and the whole line is kept.
        	String value = line.substring(line.indexOf("=")+1,line.length());
        	putPref(NineAppsApplication.getContext(), PREF_CHVALUE_KEY, value);
        	return value;
        }

        String sharedChannel = readSharedChannel(NineAppsApplication.getContext());
        // The result is stored even when empty, so a missing package is not checked again while
        // that preference remains.
        putPref(NineAppsApplication.getContext(), PREF_CHVALUE_KEY, sharedChannel);
        return sharedChannel;		
    }

    public static void ensureBidSuffix() {
        if (bidSuffix==null) {
			// Loaded once per process into the static field. When the key is missing, the suffix
			// built below is written back so later processes read it from preferences.
			bidSuffix = getPref(NineAppsApplication.getContext(),
					PREF_BID_UC_SHARE_VALUE_KEY);
			if (bidSuffix == null) {
				bidSuffix = "";
				if (bidSuffix.length()!=0) {
					bidSuffix = "_" + bidSuffix;
				}
				putPref(NineAppsApplication.getContext(),
						PREF_BID_UC_SHARE_VALUE_KEY, bidSuffix);
			}
		}
	}
	
    private static final String CHANNEL_FILE = "mch.txt";
    private static final String BID_FILE="bid.txt";
    
    public static String readAssetLine(Context context, String file) {
    	if (context==null) {
    		return null;
    	}
    	
		AssetManager am = context.getAssets();
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String line = null;
		
		try {
			is = am.open(file);
			isr = new InputStreamReader(is);
			// Only the first line is read, and a missing asset or read error leaves line null. The
			// reader is closed before its underlying streams.
			br = new BufferedReader(isr, 64);
			line = br.readLine();
		} catch (IOException e) {
			// missing or unreadable file yields null
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

		return line;
	}
    
    public static String getPref(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void putPref(Context context, String key, String value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(key, value);
		// commit writes synchronously on the calling thread, so the value is stored by the time
		// the method returns.
		edit.commit();
	}
    
	private static final String UC_JUNCTION_PACKAGE_NAME = "com.uc.appjunction";
	private static final String PREF_UC_SHARE_IN_KEY = "pub";
	public static String readSharedChannel(Context context) {
		Context ucContext = null;
		try {
			// A package context gives access to another installed app's data. If that package is
			// absent, the empty string is returned.
			ucContext = context.createPackageContext(
					UC_JUNCTION_PACKAGE_NAME,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (ucContext == null) {
			return "";
		} 
		SharedPreferences preferences = ucContext.getSharedPreferences("9apps",
				Context.MODE_PRIVATE);
		return preferences.getString(PREF_UC_SHARE_IN_KEY, "");
	}
	
	private static final String PREF_BID_UC_SHARE_VALUE_KEY = "bidUcshareValue";
	private static final String PREF_CHVALUE_KEY = "chValue";  
	private static final String PREF_CHANNEL_KEY = "bidValue";
}
