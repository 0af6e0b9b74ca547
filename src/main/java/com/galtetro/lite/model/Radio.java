/*
 * The live radio entry, built from four values. Its parcel form is exactly Track's, and its
 * fallback icon comes from a build constant.
 */
package com.galtetro.lite.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtetro.lite.BuildConfig;

/**
 * The live radio: a Track whose file is a stream or an .m3u playlist.
 */
public class Radio extends Track {

    /**
     * Fills the fields through Track's setters. channeltitle stays null, and the id is boxed to a
     * Long.
     */
    public Radio(long id, String title, String file, String image) {
        setId(id);
        setTitle(title);
        setFile(file);
        setImage(image);
    }

    protected Radio(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Radio> CREATOR = new Parcelable.Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel in) {
            return new Radio(in);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };

    /**
     * Read from BuildConfig, so the value is fixed at build time and does not come from the image
     * field.
     */
    public int getDefaultIconRes() {
        return BuildConfig.RADIO_IMAGE;
    }
}
