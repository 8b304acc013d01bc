/*
 * Full-screen viewer for one media item passed in the extras. When "type" is "video", the
 * "bundle_data" string is parsed as a URI and played in the VideoView. Otherwise it is loaded with
 * Glide into the zoomable PhotoView, which shows ic_logo if the load fails. Only one of the two
 * views is visible at a time.
 */
package app.com.studentsandtutors.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import app.com.studentsandtutors.R;

import com.bumptech.glide.Glide;

import uk.co.senab.photoview.PhotoView;

public class Image_Video_ViewActivity extends AppCompatActivity {
    VideoView video_view;
    PhotoView iv_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image__video__view);

        iv_image = (PhotoView) findViewById(R.id.iv_image);
        video_view = (VideoView) findViewById(R.id.video_view);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.getString("type").contentEquals("video")) {
                iv_image.setVisibility(View.GONE);
                video_view.setVisibility(View.VISIBLE);
                video_view.setVideoURI(Uri.parse(b.getString("bundle_data")));
                // Playback starts before the controller is attached; the controller is anchored to
                // the video view so its controls appear over the video.
                video_view.start();
                //set the media controller in the VideoView
                MediaController vidControl = new MediaController(this);
                vidControl.setAnchorView(video_view);
                video_view.setMediaController(vidControl);
            } else {
                iv_image.setVisibility(View.VISIBLE);
                video_view.setVisibility(View.GONE);
                Glide.with(this).load(b.getString("bundle_data")).error(R.drawable.ic_logo).into(iv_image);
            }
        }
    }
}
