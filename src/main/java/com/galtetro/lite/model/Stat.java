/*
 * Gson reads server status from JSON as "ok" or "error". fromText maps only an exact "ok" to OK,
 * and any other text, null included, to ERROR.
 */
package com.galtetro.lite.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Api server status
 * ok, error
 */
public enum  Stat{
  @SerializedName("ok") OK, @SerializedName("error") ERROR, CONNECTION_ERROR;

  public static Stat fromText(String stat) {
    return TextUtils.equals(stat, "ok") ? Stat.OK : Stat.ERROR;
  }

}
