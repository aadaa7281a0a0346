/*
 * Stand-in for the maker's promotion wall, an ad service that is not rebuilt here: it only shows
 * the link to the channel (link_to_channel), which a tap opens.
 */
package com.torremex.photoeffects.template.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.torremex.photoeffects.template.R;

public class PromoWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView link = new TextView(this);
        link.setAutoLinkMask(Linkify.WEB_URLS);
        link.setText(getString(R.string.link_to_channel));
        link.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(link);
    }
}
