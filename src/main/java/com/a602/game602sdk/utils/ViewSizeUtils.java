/*
 * Converts sizes and margins given in dp into pixel layout params and sets them on a view. Each
 * public method reuses the view's own params when they already carry margins. Otherwise it builds
 * wrap_content params of the parent type it serves. Both then call apply, which rounds each value
 * to the nearest pixel and writes the params back.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes a view in dp: width and height (0 keeps wrap_content) and left, top, right, bottom
 * margins. setSizeL is for views in a LinearLayout, setSizeR for views in a RelativeLayout.
 */
public class ViewSizeUtils {

    public static void setSizeL(Context context, View view, int width, int height, int left, int top, int right, int bottom) {
        // Reusing the existing MarginLayoutParams keeps anything else already set on them, such as
        // weight or gravity. New LinearLayout params are made only when the view has no params or
        // its params lack margins.
        ViewGroup.MarginLayoutParams params = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) view.getLayoutParams()
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        apply(context, view, params, width, height, left, top, right, bottom);
    }

    public static void setSizeR(Context context, View view, int width, int height, int left, int top, int right, int bottom) {
        // Same as setSizeL, except that the params made when none fit are RelativeLayout params.
        ViewGroup.MarginLayoutParams params = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) view.getLayoutParams()
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        apply(context, view, params, width, height, left, top, right, bottom);
    }

    private static void apply(Context context, View view, ViewGroup.MarginLayoutParams params, int width, int height,
                              int left, int top, int right, int bottom) {
        // Each dp value is multiplied by density and rounded by adding 0.5 and truncating. For
        // example, 40 dp at density 2.75 gives 110.5, which becomes 110 px.
        float density = context.getResources().getDisplayMetrics().density;
        // A width or height of 0 or less leaves the current value, which is wrap_content for newly
        // made params.
        if (width > 0) {
            params.width = (int) (width * density + 0.5f);
        }
        if (height > 0) {
            params.height = (int) (height * density + 0.5f);
        }
        // Margins are always written, so passing 0 clears a margin the view had.
        params.setMargins((int) (left * density + 0.5f), (int) (top * density + 0.5f),
                (int) (right * density + 0.5f), (int) (bottom * density + 0.5f));
        // setLayoutParams requests a new layout, so the change shows even when the same params
        // object was edited in place.
        view.setLayoutParams(params);
    }
}
