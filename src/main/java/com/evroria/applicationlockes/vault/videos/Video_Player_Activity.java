/*
 * Plays the video whose path or URI string arrives in the "VIDEO_LINK" extra in a VideoView with a
 * standard MediaController, starting playback as soon as the activity is created. The home action
 * finishes the activity.
 */
package com.evroria.applicationlockes.vault.videos;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evroria.applicationlockes.R;

public class Video_Player_Activity extends Activity {

    VideoView videoView;

    String videoLink;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("IN onConfigurationChanged()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Without any extras, videoLink stays null.
            videoLink = bundle.getString("VIDEO_LINK");
        }

        videoView = (VideoView) findViewById(R.id.videoView);

        //create a media controller.
        MediaController controller = new MediaController(this);
        // The controller floats over the video view and drives it as its media player.
        controller.setAnchorView(videoView);
        controller.setMediaPlayer(videoView);

        Uri video = Uri.parse(videoLink);

        //assign the controller to your VideoView.
        videoView.setMediaController(controller);

        //assign the video uri to the VideoView.
        videoView.setVideoURI(video);

        //start the video
        videoView.start();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The home action closes the player; other items go to the default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
