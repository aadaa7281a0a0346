package com.torremex.photoeffects.template.helper;

import android.app.AlertDialog;
import android.content.Context;

import com.torremex.photoeffects.template.R;

/**
 * A dialog that shows one message and closes with its OK button.
 */
public class DialogNotification extends AlertDialog {

    public DialogNotification(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (OnClickListener) null);
    }
}
