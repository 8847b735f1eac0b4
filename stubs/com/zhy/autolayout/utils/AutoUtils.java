package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * STAND-IN for the screen-fitting layout library's AutoUtils, which is not served here. The list rows are
 * written in pixels of a 750 px wide design; auto(View) scales a row and everything in it to the screen width:
 * layout width / height and margins, padding and text size.
 */
public class AutoUtils {
    private static final float DESIGN_WIDTH = 750f;

    public static void auto(View view) {
        scale(view, view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    private static void scale(View view, float scale) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) lp.width = px(lp.width, scale);
            if (lp.height > 0) lp.height = px(lp.height, scale);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(px(mlp.leftMargin, scale), px(mlp.topMargin, scale),
                        px(mlp.rightMargin, scale), px(mlp.bottomMargin, scale));
            }
        }
        view.setPadding(px(view.getPaddingLeft(), scale), px(view.getPaddingTop(), scale),
                px(view.getPaddingRight(), scale), px(view.getPaddingBottom(), scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), scale);
            }
        }
    }

    /** a design size on the screen; a size that is not 0 stays at least 1 px */
    private static int px(int designPx, float scale) {
        if (designPx == 0) return 0;
        return Math.max(1, Math.round(designPx * scale));
    }
}
