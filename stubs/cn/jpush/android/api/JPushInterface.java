// Stand-in for JPush's JPushInterface: keeps the alias and tags this device registers for push, no network.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static String alias;
	public static Set<String> tags;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}
}
