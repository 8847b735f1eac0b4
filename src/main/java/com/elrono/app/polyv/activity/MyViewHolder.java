/*
 * Plain holder of public references to layout, text, image, drawee and divider views, with no
 * methods, so callers can look views up once and reuse them.
 */
package com.elrono.app.polyv.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class MyViewHolder {

    public LinearLayout linearLayout;
    public TextView name, time, textView, currentPrice, studyNumber, content, state;
    public SimpleDraweeView draweeView;
    public ImageView image, imageView, spot;
    public View view, viewTwo;
}
