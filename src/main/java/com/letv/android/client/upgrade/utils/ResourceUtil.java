/*
 * Resolves resource ids in the running app's own package by name. Each public method fixes one
 * resource type ("layout", "string", "drawable", "anim" or "id") and passes it to a single private
 * lookup.
 */
package com.letv.android.client.upgrade.utils;

import android.content.Context;

/**
 * 按名字查找应用包中的资源 id, 找不到时返回 0
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The package name is taken from the context, so only the resources of that package are
        // searched.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
