/*
 * TextView that shows the download status of an audio item. The starting status comes from the XML
 * attribute state, read once at inflation. updateState then sets the left icon, text, colour and
 * enabled flag for that status and stores it. drawableStateChanged reapplies the stored status
 * whenever the drawable state changes. In the layout editor nothing is read or applied.
 */
package com.galtetro.lite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galtetro.lite.R;
import com.galtetro.lite.model.Audio.Status;

public class DownloadTextView extends TextView {

    /**
     * Last status applied. It stays null when init is skipped in edit mode, so
     * drawableStateChanged then changes nothing.
     */
    private Status state;

    public DownloadTextView(Context context) {
        this(context, null);
    }

    public DownloadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs, 0);
        }
    }

    public DownloadTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs, defStyleAttr);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DownloadTextView, defStyle, 0);
        // When the attribute is absent, code 1 is passed to Status.fromCode. The TypedArray must
        // be recycled after reading.
        state = Status.fromCode(attributes.getInteger(R.styleable.DownloadTextView_state, 1));
        attributes.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setEnabled inside updateState can itself change the drawable state and lead back here.
        // The second pass sets the same enabled value again.
        if (state != null) {
            updateState(state);
        }
    }

    /**
     * A null status throws in the switch. Only ONLINE leaves the view enabled. A status not listed
     * is stored but leaves the view as it was.
     */
    public void updateState(Status status) {
        state = status;
        switch (state) {
            case ONLINE:
                // The first argument is the left drawable. Passing 0 everywhere, as in the other
                // cases, removes all icons.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.player_download, 0, 0, 0);
                setText(R.string.player_download);
                setTextColor(getResources().getColor(R.color.grey_text_robotto_color));
                setEnabled(true);
                break;
            case DOWNLOADING:
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setText(R.string.downloading_text);
                setTextColor(getResources().getColor(R.color.disable_button));
                setEnabled(false);
                break;
            case DOWNLOADED:
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setText(R.string.audio_podcast_download);
                setTextColor(getResources().getColor(R.color.green_dialogs_button));
                setEnabled(false);
                break;
            case ERROR:
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setText(R.string.audio_podcast_error);
                setTextColor(getResources().getColor(R.color.cancel_download_dialog_button));
                setEnabled(false);
                break;
        }
    }
}
