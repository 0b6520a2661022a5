/*
 * Looks up resource IDs by name inside the context's own package; each typed helper only fixes the
 * resource type passed on to getIdentifier.
 */
package com.xm.util;

import android.content.Context;
import android.util.Log;

/**
 * 资源文件工具类
 */
public final class ResourceUtil {

	/**
	 * 通过id获取
	 */
	public static int getId( Context context, String id ) {
		return getIdentifier( context, "id", id );
	}

	/**
	 * 通过style获取
	 */
	public static int getStyle( Context context, String id ) {
		return getIdentifier( context, "style", id );
	}

	/**
	 * 通过anim获取
	 */
	private static int getAnim( Context context, String id ) {
		return getIdentifier( context, "anim", id );
	}

	/**
	 * 通过layout获取
	 */
	public static int getLayout( Context context, String id ) {
		return getIdentifier( context, "layout", id );
	}

	/**
	 * 通过drawable获取
	 */
	public static int getDrawable( Context context, String id ) {
		return getIdentifier( context, "drawable", id );
	}

	/**
	 * 通过color获取
	 */
	private static int getColor( Context context, String id ) {
		return getIdentifier( context, "color", id );
	}

	/**
	 * 通过string获取
	 */
	private static int getString( Context context, String id ) {
		return getIdentifier( context, "string", id );
	}

	// getResource 出错时返回 0
	public static int getIdentifier( Context context, String type, String name ) {
		// Resources.getIdentifier also returns 0 for an unknown name, so a caller cannot tell a
		// missing resource from a failed lookup.
		int i = 0;
		try {
			// The platform call takes name, type, package, which is a different order from this
			// method's type, name parameters.
			i = context.getResources().getIdentifier( name, type, context.getPackageName() );
		} catch ( Exception e ) {
			// The exception message is logged as the message, and it may be null.
			Log.w( "getResource error in getId", e.getMessage() );
		}
		return i;
	}
}
