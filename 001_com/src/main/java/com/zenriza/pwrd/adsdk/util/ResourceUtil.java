/*
 * Resolves resource names to integer ids at run time through Resources.getIdentifier, looking only
 * in the package named by getPackageName(). This lets code find resources by name without
 * referring to a compiled R class. Each getter passes one fixed resource type, and a name that is
 * not found yields 0. getStyleableArrayId instead reads an int array from the app's R$styleable
 * class by reflection.
 */
package com.zenriza.pwrd.adsdk.util;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * ADSDKPlatform and ADHttpNetwork pass the result straight to getString. There, an id of 0
     * from an unknown name throws, and each caller catches it.
     */
    public static int getStringId(Context context, String stringName) {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    public static int getDimen(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    public static int getAttrId(Context context, String attrName) {
        return context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
    }

    public static int getRawId(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    public static int getBoolId(Context context, String boolName) {
        return context.getResources().getIdentifier(boolName, "bool", context.getPackageName());
    }

    public static int getIntegerId(Context context, String integerName) {
        return context.getResources().getIdentifier(integerName, "integer", context.getPackageName());
    }

    public static int getStyleableId(Context context, String styleableName) {
        return context.getResources().getIdentifier(styleableName, "styleable", context.getPackageName());
    }

    /**
     * A styleable's attribute array is no resource, only a field of the app's R.styleable class,
     * so it is read from there; null when the class has no such field.
     */
    public static int[] getStyleableArrayId(Context context, String styleableName) {
        try {
            // For example, package "com.example.game" and name "MyView" read the static field
            // com.example.game.R$styleable.MyView. A missing class, a missing field or a field
            // that is not an int array all reach the catch and return null.
            return (int[]) Class.forName(context.getPackageName() + ".R$styleable").getField(styleableName).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
