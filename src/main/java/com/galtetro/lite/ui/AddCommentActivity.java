/*
 * A screen where the user writes a comment on one audio item, whose id arrives in the intent
 * extras. Saving from the done bar checks that the text is not empty, queues a publish job with
 * the current session id, and closes the screen without waiting for the job.
 */
package com.galtetro.lite.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;

import com.galtetro.lite.R;
import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.PublishCommentJob;
import com.galtetro.lite.manager.ILoginManager;
import com.galtetro.lite.manager.LoginManagerImpl;

public class AddCommentActivity extends ActionBarActivity {

    /**
     * Stays null when the intent has no extras; if extras exist but lack the key, getLong gives 0.
     */
    private Long idAudio;
    private EditText editComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        if (getIntent().getExtras() != null){
            idAudio = getIntent().getExtras().getLong("idAudio");
        }

        editComment = (EditText) findViewById(R.id.edit_comment);

        DoneBarActivity.setupActionBar(this, new DoneBarActivity.OnSaveActionListener() {
            @Override
            public void onSave() {

                // An empty comment shows an inline error and keeps the screen open.
                if (editComment.getText().length() == 0) {
                    editComment.setError(getResources().getString(R.string.error_add_comment));
                } else {
                    ILoginManager loginManager = LoginManagerImpl.getInstance();
                    PublishCommentJob job = new PublishCommentJob(AddCommentActivity.this, loginManager.getSessionId(), idAudio, editComment.getText().toString());
                    // The job runs in the background queue, so finish happens at once and no
                    // result is awaited here.
                    GaltetroJobManager.getInstance(AddCommentActivity.this).addJob(job);
                    finish();
                }

            }
        });
    }
}
