/*
 * Resolves resource ids at run time with Resources.getIdentifier against the host package, one
 * resource type per public method.
 */
package com.norvefen.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R class of its own.
 * An unknown name gives 0.
 */
public class TwoResourcesUtil {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	private static int getId(Context context, String name, String type) {
		// Each call looks the name up again, so a misspelt name returns 0 and fails only where the
		// id is used, such as when inflating.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
