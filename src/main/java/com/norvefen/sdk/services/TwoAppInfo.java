/*
 * Mutable holder for one installed app's details, with public fields defaulting to empty or zero,
 * except installPostion, which stays null. toString formats the fields for logging but leaves out
 * icon and appIcon.
 */
package com.norvefen.sdk.services;

import android.graphics.drawable.Drawable;

public class TwoAppInfo {  
    public String name = "";  
    public String packageName = "";  
    public String versionName = "";  
    public int versionCode = 0;  
    public Drawable icon = null;  
    public String appIcon = "";
    public long size;
    public String installPostion;
    @Override
	public String  toString() {
			return "name => "+name+
			"packageName => "+packageName+
			", versionName => "+versionName+
			", versionCode => "+versionCode+
			", size => "+size+
			", installPostion => "+installPostion;
	}
}
