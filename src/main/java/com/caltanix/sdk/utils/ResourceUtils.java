/*
 * Looks up resource ids by name and type in the package given by the context, returning 0 when
 * nothing matches. getString resolves a string this way and applies an alias read from
 * LocalStorageUtils.
 */
package com.caltanix.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class ResourceUtils {

    /**
     * getIdentifier returns 0 when no resource matches, and passing that 0 to a Resources getter
     * throws.
     */
    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * A missing name gives id 0, getString throws, and null is returned. The alias replaces every
     * "CaltaNix": "CaltaNix Login" with alias "X" becomes "X Login". The alias is a regex
     * replacement, so "$" and "\" in it are special.
     */
    public static String getString(Context context, String name) {
        String stringName = null;

        try {
            int stringId = getStringId(context, name);
            stringName = context.getResources().getString(stringId);
            // The key must match the one used when saving, including its space, and it is read
            // from the file that LocalStorageUtils picks.
            String idAlias = LocalStorageUtils.retrieve(context, "caltanix_id_ alias", null);

            if (!TextUtils.isEmpty(idAlias)) {
                stringName = stringName.replaceAll("CaltaNix", idAlias);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return stringName;
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
