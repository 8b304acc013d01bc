/*
 * Full-screen preview of a local image file, ending with a result for the screen that started it.
 * The path arrives in the intent, Glide loads the file into the preview view, and both text
 * buttons go to onClick, which sets a result only for send and then always finishes.
 */
package app.com.studentsandtutors.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.com.studentsandtutors.R;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Previews the picture at IMAGE_PATH before it is sent. Send returns RESULT_OK with the same path;
 * cancel or back returns RESULT_CANCELED, and nothing is uploaded.
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and returned unchanged when send is pressed.
     */
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        // The starting screen must put IMAGE_PATH in the intent, because the next line builds a
        // File from this value.
        imagePath = getIntent().getStringExtra("IMAGE_PATH");

        // Glide decodes the file off the main thread and fills the view when it is ready.
        Glide.with(this).load(new File(imagePath)).into((ImageView) findViewById(R.id.iv_preview));

        findViewById(R.id.tv_preview_send).setOnClickListener(this);
        findViewById(R.id.tv_preview_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cancel fails this test and goes straight to finish() with no result set.
        if (view.getId() == R.id.tv_preview_send) {
            Intent intent = new Intent();
            intent.putExtra("IMAGE_PATH", imagePath);
            setResult(RESULT_OK, intent);
        }
        // Reached for both buttons; with no result set the caller gets RESULT_CANCELED.
        finish();
    }
}
