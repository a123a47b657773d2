/*
 * Resolves resource names by adding a prefix before the lookup through ResUtil. Only string
 * lookups use getPrefix, which switches to "cyrorel_b_" for the three BUTTERFLY billing versions;
 * layouts, views and drawables always use "cyrorel_".
 */
package com.cyrorel.util;

import com.cyrorel.data.DataCache;
import com.cyrorel.utils.ResUtil;

public class Res {
	
	public final static String getPrefix(){
		String prefix = "cyrorel_";
		DataCache dataCache = DataCache.getInstance();
		switch (dataCache.billingVersion) {
		case BUTTERFLY_GOOGLE:
		case BUTTERFLY_GOOGLE_JAPAN:
		case BUTTERFLY_MORE_PAYMENT:
			prefix = "cyrorel_b_";
			break;
		default:
			break;
		}
		return prefix;
	}
	
	public final static int getLayoutId(String name){
		String prefix = "cyrorel_";
		return ResUtil.getLayoutId(prefix+name);
	}
	
	/**
	 * The config variants insert gameId after the prefix, so gameId "44" with name "title"
	 * resolves the layout cyrorel_44_title.
	 */
	public final static int getConfigLayoutId(String name){
		DataCache dataCache = DataCache.getInstance();
		String prefix = "cyrorel_"+dataCache.gameId+"_";
		return ResUtil.getLayoutId(prefix+name);
	}
	
	public final static int getViewId(String name){
		String prefix = "cyrorel_";
		return ResUtil.getViewId(prefix+name);
	}

	public final static int getDrawableId(String name){
		String prefix = "cyrorel_";
		return ResUtil.getDrawableId(prefix+name);
	}
	
	public final static int getStringId(String name){
		String prefix = getPrefix();
		return ResUtil.getStringId(prefix+name);
	}
	
	public final static String getString(String name){
		String prefix = getPrefix();
		return ResUtil.getString(prefix+name);
	}
	
	/**
	 * Here the version prefix applies too, giving for example cyrorel_b_44_title under
	 * BUTTERFLY_GOOGLE.
	 */
	public final static String getConfigString(String name){
		DataCache dataCache = DataCache.getInstance();
		String prefix = getPrefix()+dataCache.gameId+"_";
		return ResUtil.getString(prefix+name);
	}
}
