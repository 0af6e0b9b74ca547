/*
 * Builds and immediately shows three MaterialDialog variants, returning each shown dialog so the
 * caller can keep or dismiss it.
 */
package com.galtetro.lite.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtetro.lite.R;

public class DialogUtils {

    /**
     * Offers yes, no and a neutral go-to-settings button; the caller's ButtonCallback decides what
     * each choice does.
     */
    public static MaterialDialog showListenOnlyWifi(Context context, MaterialDialog.ButtonCallback callback){
        return new MaterialDialog.Builder(context)
                .title(R.string.dialog_listen_only_wifi_title)
                .content(R.string.dialog_listen_only_wifi_body)
                .positiveText(R.string.dialog_button_yes)
                .neutralText(R.string.dialog_listen_only_wifi_go_settings)
                .negativeText(R.string.dialog_button_no)
                .callback(callback)
                .show();
    }

    public static MaterialDialog showPlayingError(Context context){
        return new MaterialDialog.Builder(context)
                .title(R.string.dialog_playing_error_title)
                .content(R.string.dialog_playing_error_body)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Same as the playing-error dialog, but the body text comes from msgId; the title stays the
     * playing-error title.
     */
    public static MaterialDialog showErrorDialog(Context context, int msgId){

        return new MaterialDialog.Builder(context)
                .title(R.string.dialog_playing_error_title)
                .content(msgId)
                .positiveText(android.R.string.ok)
                .show();
    }
}
