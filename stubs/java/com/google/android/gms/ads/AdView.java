// Stand-in for the ad service's banner view: a plain strip that names itself once an ad is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import L2.g_2;

public class AdView extends TextView {
    /**
     * The real AdView is a ViewGroup, not a TextView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Loads a banner: the stand-in shows a label in its place. */
    public void b(g_2 request) {
        setText("Реклама");
    }
}
