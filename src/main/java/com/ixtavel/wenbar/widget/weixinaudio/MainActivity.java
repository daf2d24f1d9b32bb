/*
 * Records voice clips with an AudioRecorderButton, lists them, and plays one when its row is
 * tapped. Each finished recording becomes a Recoder appended to mDatas. That list is shared by the
 * RecoderAdapter and the click handler, which passes the clip's file path to MediaManager while a
 * frame animation runs on the row. onPause pauses MediaManager playback and onDestroy releases it.
 */
package com.ixtavel.wenbar.widget.weixinaudio;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.widget.weixinaudio.view.AudioRecorderButton;
import com.ixtavel.wenbar.widget.weixinaudio.view.AudioRecorderButton.AudioFinishRecorderListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private AudioRecorderButton maAudioRecorderButton;

    private ArrayAdapter<Recoder> maAdapter;
    private List<Recoder> mDatas = new ArrayList<Recoder>();
    private ListView mlListView;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_audio_main );

        mlListView = (ListView) findViewById( R.id.id_listview );
        maAudioRecorderButton = (AudioRecorderButton) findViewById( R.id.id_audiorecoder_button );
        // The listener is registered before maAdapter exists. This works because onFinish only
        // runs after a recording ends, and by then onCreate has assigned the adapter.
        maAudioRecorderButton.setAudioFinishRecorderListener( new AudioFinishRecorderListener() {
            public void onFinish( float seconds, String filePath ) {
                Recoder mrecoder = new Recoder( seconds, filePath );
                mDatas.add( mrecoder );
                maAdapter.notifyDataSetChanged();
                // Scrolls to the newest row: with three recordings, the selection is position 2.
                mlListView.setSelection( mDatas.size() - 1 );
            }
        } );

        maAdapter = new RecoderAdapter( MainActivity.this, mDatas );
        mlListView.setAdapter( maAdapter );

        mlListView.setOnItemClickListener( new OnItemClickListener() {

            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The animation view is final so the completion callback can reset its background
                // to the idle drawable once playback ends.
                final View animView = view.findViewById( R.id.id_recoder_anim );
                animView.setBackgroundResource( R.drawable.play_anim );
                AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
                anim.start();
                MediaManager.playSound( mDatas.get( position ).filepath, new OnCompletionListener() {

                    public void onCompletion( MediaPlayer mp ) {
                        animView.setBackgroundResource( R.drawable.adj );
                    }
                } );
            }
        } );
    }

    protected void onDestroy() {
        MediaManager.release();
        super.onDestroy();
    }

    protected void onPause() {
        MediaManager.pause();
        super.onPause();
    }

    /**
     * Holds one recording: its length in seconds as reported by onFinish, and the path of its
     * audio file.
     */
    class Recoder {
        float time;
        String filepath;

        public Recoder( float time, String filepatn ) {
            super();
            this.time = time;
            filepath = filepatn;
        }

        public float getTime() {
            return time;
        }

        public void setTime( float time ) {
            this.time = time;
        }

        public String getFilepatn() {
            return filepath;
        }

        public void setFilepatn( String filepatn ) {
            filepath = filepatn;
        }

    }
}
