/*
 * Records microphone audio into a wav file and draws each captured chunk as a waveform.
 * startRecord opens the file with a placeholder header, then starts AudioRecord and a worker
 * thread that runs record. stopRecord clears the recording flag, waits for that thread and
 * releases the recorder. The worker writes samples as they arrive and, when its loop ends,
 * rewrites the header with the final data length. The path is fixed at construction from the user
 * and key, so each new recording overwrites that key's file.
 */
package com.valdaria.sinology.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音: AudioRecord (16 kHz 单声道 16 位 PCM) 写成用户目录下的 wav, 同时在 SurfaceView 上画出波形。
 */
public class RecordHelper {
    private static final int SAMPLE_RATE = 16000;
    /**
     * 320 samples are 20 ms of audio at 16 kHz, or 640 bytes of 16-bit PCM.
     */
    private static final int CHUNK = 320;

    private final SurfaceView surfaceView;
    private final Paint paint;
    private final String wavPath;
    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * volatile because stopRecord clears it on the calling thread while the worker thread polls
     * it.
     */
    private volatile boolean recording;

    public RecordHelper(SurfaceView surfaceView, Paint paint, String user, String key) {
        this.surfaceView = surfaceView;
        this.paint = paint;
        this.wavPath = getWavPath(user, key);
    }

    public static String getWavPath(String user, String key) {
        return OKUtil.getUserPath(user) + key + ".wav";
    }

    public String getWavPath() {
        return wavPath;
    }

    public void startRecord() {
        // A second start while recording is ignored, so only one worker writes the file.
        if (recording) return;
        File file = new File(wavPath);
        file.getParentFile().mkdirs();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least 2560 bytes (four chunks, 80 ms), even when the platform minimum
        // is smaller.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK * 2 * 4));
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(file, "rw");
            // Truncating drops any older recording before the 44-byte header with length 0 is
            // written; the real lengths are filled in when recording ends.
            out.setLength(0);
            out.write(wavHeader(0));
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be opened, the recorder is released and recording stays false.
            audioRecord.release();
            audioRecord = null;
            return;
        }
        audioRecord.startRecording();
        recording = true;
        thread = new Thread() {
            @Override
            public void run() {
                record(out);
            }
        };
        thread.start();
    }

    /**
     * 读到的采样不超过已经过去的时间 (读取不阻塞时也按实际时长录音)。
     */
    private void record(RandomAccessFile out) {
        short[] samples = new short[CHUNK];
        byte[] bytes = new byte[CHUNK * 2];
        long written = 0;
        long start = System.nanoTime();
        try {
            while (recording) {
                // Samples due so far are the elapsed milliseconds times 16. At 25 ms, 400 are due
                // and none are written, so one chunk of 320 is read. At 30 ms only 160 are ahead,
                // so the loop sleeps until about 40 ms, when 640 minus 320 makes a full chunk
                // again.
                long due = (System.nanoTime() - start) / 1000000L * SAMPLE_RATE / 1000L;
                if (due - written < CHUNK) {
                    Thread.sleep(5);
                    continue;
                }
                int n = audioRecord.read(samples, 0, CHUNK);
                // A negative count is an AudioRecord error code and ends the recording; zero means
                // no data yet, so the loop waits.
                if (n < 0) break;
                if (n == 0) {
                    Thread.sleep(5);
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    // Each sample is stored low byte first, the little-endian order that wav uses.
                    bytes[i * 2] = (byte) samples[i];
                    bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                }
                out.write(bytes, 0, n * 2);
                written += n;
                try {
                    // A drawing failure is only printed, so a surface problem cannot stop the
                    // audio from being saved.
                    draw(samples, n);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                out.seek(0);
                // This runs on every exit from the loop, errors included, so the header matches
                // the bytes written: 16000 samples (1 s) give a data size of 32000 and a RIFF size
                // of 32036.
                out.write(wavHeader(written * 2));
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void draw(short[] samples, int n) {
        SurfaceHolder holder = surfaceView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.WHITE);
            int width = canvas.getWidth();
            float mid = canvas.getHeight() / 2f;
            float lastY = mid;
            for (int x = 0; x < width; x++) {
                // x is mapped onto the chunk by x*n/width, so with a width of 640 and n of 320
                // each sample covers two pixels; a sample of 32767 lands near the top and -32768
                // at the bottom.
                float y = mid - samples[(int) ((long) x * n / width)] * mid / 32768f;
                if (x > 0) canvas.drawLine(x - 1, lastY, x, y, paint);
                lastY = y;
            }
        } finally {
            // The canvas is posted in finally so the surface is not left locked when drawing
            // throws.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void stopRecord() {
        if (!recording) return;
        recording = false;
        try {
            // Waits up to 2 s for the worker to leave its loop and rewrite the header.
            thread.join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // An IllegalStateException from stop is printed, and release still runs.
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * 清除画面上的波形 (录音文件保留, 之后还要上传)。
     */
    public void clearRecord() {
        SurfaceHolder holder = surfaceView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(Color.WHITE);
        holder.unlockCanvasAndPost(canvas);
    }

    private static byte[] wavHeader(long dataLength) {
        // The 44-byte PCM wav header: format 1, one channel, 16 kHz, byte rate 32000, block align
        // 2 and 16 bits per sample.
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataLength));
        putAscii(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int off, int v) {
        // Low byte first, so 36 becomes 24 00 00 00 in hex.
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
