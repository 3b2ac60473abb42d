/*
 * Plays mp3 clips from the app's assets with one MediaPlayer kept in a field. playRecord() and
 * changePlayRecord play the first and second names of the path list from the pgRecord folder,
 * while the path overloads take a full asset path. pause and start act on whichever player is
 * current. When a non-looping clip finishes, the completion listener releases the player and sets
 * the field to null, so the next play call creates a new player and pause or start do nothing
 * until then.
 */
package util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class PassGamePlay {
    private Context context;
    /**
     * May be null before the first play and after any clip finishes, so getmMediaPalyer can return
     * null. A player passed to the constructor or setter is also released by these listeners.
     */
    private MediaPlayer mMediaPalyer;
    /**
     * Holds names without folder or extension, so "a" plays pgRecord/a.mp3; only indexes 0 and 1
     * are used.
     */
    private List<String> playPathList;



    public PassGamePlay(Context context, List<String> playPathList) {
        this.context = context;
        this.playPathList = playPathList;
    }

    public PassGamePlay(Context context) {
        this.context = context;
    }
    public PassGamePlay(Context context, MediaPlayer mediaPalyer, List<String> playPathList) {
        this.context = context;
        this.mMediaPalyer = mediaPalyer;
        this.playPathList = playPathList;
    }

    public MediaPlayer getmMediaPalyer() {
        return mMediaPalyer;
    }

    public void setmMediaPalyer(MediaPlayer mMediaPalyer) {
        this.mMediaPalyer = mMediaPalyer;
    }

    public void setPlayPathList(List<String> playPathList) {
        this.playPathList = playPathList;
    }

    /**
     * Does nothing when the list is null or empty; otherwise it replaces whatever the player held
     * with the first entry and starts it.
     */
    public void playRecord(){
        if (playPathList == null || playPathList.size() <= 0) return;
        if(mMediaPalyer == null){
            mMediaPalyer = new MediaPlayer();
        }

        // A reused player may still hold a source, so it is reset before the new one is set.
        mMediaPalyer.reset();
        mMediaPalyer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //AssetFileDescripor是一个文件的描述
        AssetFileDescriptor fileDescriptor;
        try {
            //文件描述用资产管理器去openfd
            fileDescriptor = context.getAssets().openFd("pgRecord/"+ playPathList.get(0)+".mp3");
            //再用设置数据源
            mMediaPalyer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            // prepare blocks until the clip is ready, and start is only legal after it.
            mMediaPalyer.prepare();
            mMediaPalyer.start();

            mMediaPalyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//注册监听
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing frees the native player; nulling the field keeps later calls off
                    // the released instance and makes the next play build a new one.
                    if (mMediaPalyer != null) {
                        if(mMediaPalyer.isPlaying()) {
                            mMediaPalyer.stop();
                        }
                        mMediaPalyer.release();
                        mMediaPalyer = null;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // pause and start do nothing when no player exists, for example after a clip has finished.
        if (mMediaPalyer == null) return;
        if (mMediaPalyer.isPlaying()) {
            mMediaPalyer.pause();
        }
    }

    public void start() {
        if (mMediaPalyer == null) return;
        if (mMediaPalyer.isPlaying()) {
            return;
        }
        mMediaPalyer.start();
    }

    /**
     * Sets up a player only when none exists; with an existing player, the path is ignored. It
     * prepares the clip and sets looping but does not start it, so start() must be called to hear
     * the clip.
     */
    public void playRecord(String path, final boolean isloop){
        if(mMediaPalyer == null){
            mMediaPalyer = new MediaPlayer();

            mMediaPalyer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //AssetFileDescripor是一个文件的描述
            AssetFileDescriptor fileDescriptor;
            try {
                //文件描述用资产管理器去openfd
                fileDescriptor = context.getAssets().openFd(path);
                //再用设置数据源
                mMediaPalyer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
                mMediaPalyer.prepare();
                mMediaPalyer.setLooping(isloop);
                mMediaPalyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//注册监听
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A looping player keeps its instance; only a one-shot clip releases
                        // itself on completion.
                        if(!isloop){
                            if (mMediaPalyer != null) {
                                if(mMediaPalyer.isPlaying()) {
                                    mMediaPalyer.stop();
                                }
                                mMediaPalyer.release();
                                mMediaPalyer = null;
                            }
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mMediaPalyer.isPlaying();
    }

    /**
     * Unlike the looping overload, this one resets any current player and starts the given asset
     * path at once.
     */
    public void playRecord(String path){
        if(mMediaPalyer == null){
            mMediaPalyer = new MediaPlayer();
        }
        mMediaPalyer.reset();
        mMediaPalyer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //AssetFileDescripor是一个文件的描述
        AssetFileDescriptor fileDescriptor;
        try {
            //文件描述用资产管理器去openfd
            fileDescriptor = context.getAssets().openFd(path);
            //再用设置数据源
            mMediaPalyer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            mMediaPalyer.prepare();
            mMediaPalyer.start();
            mMediaPalyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//注册监听
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mMediaPalyer != null) {
                        if(mMediaPalyer.isPlaying()) {
                            mMediaPalyer.stop();
                        }
                        mMediaPalyer.release();
                        mMediaPalyer = null;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Switches to the second entry of the list; with fewer than two entries it does nothing.
     */
    public void changePlayRecord(){
        if (playPathList == null || playPathList.size() <= 1) return;
        if(mMediaPalyer == null){
            mMediaPalyer = new MediaPlayer();
        }
        mMediaPalyer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.i("(((ssfsd((",playPathList.get(1));
        // A playing clip is stopped; the player is reset in every case, since a paused or
        // finished-but-unreleased one still holds its old source.
        if(mMediaPalyer.isPlaying()){
            mMediaPalyer.stop();
        }
        mMediaPalyer.reset();

        AssetFileDescriptor fileDescriptor;
        try {
            //文件描述用资产管理器去openfd
            fileDescriptor = context.getAssets().openFd("pgRecord/"+ playPathList.get(1)+".mp3");
            //再用设置数据源
            mMediaPalyer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            mMediaPalyer.prepare();
            mMediaPalyer.start();
            mMediaPalyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//注册监听
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mMediaPalyer != null) {
                        if(mMediaPalyer.isPlaying()) {
                            mMediaPalyer.stop();
                        }
                        mMediaPalyer.release();
                        mMediaPalyer = null;
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
