package com.zendetor.status.video.maker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.CreateVideoActivity;
import com.zendetor.status.video.maker.activities.SelectMusicActivity;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import app.status.video.maker.core.listeners.FragmentHideListener;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Music tab (tag "1") of CreateVideoActivity. Picks a track with SelectMusicActivity, plays it in
 * CreateVideoActivity.mediaPlayer, lets the user choose the clip's start and end (ms), and fills
 * AppConstants.beatValues and visualizerValues from the decoded track.
 */
public class CreatevideoMenuMusicFragment extends Fragment {
    public static final int REQUEST_MUSIC = 101;
    /**
     * Bars of one visualizer entry, and the FFT size they are measured with.
     */
    public static final int BAND_COUNT = 32;
    private static final int FFT_SIZE = 1024;

    public View view;
    public TextView tv_music_tab_select, tv_music_tab_name, tv_music_tab_start, tv_music_tab_end;
    public SeekBar sb_music_tab_start, sb_music_tab_end;
    public ImageView iv_music_tab_done;
    /**
     * Decodes the chosen track; a newer choice starts a new one.
     */
    public Thread decodeThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_createvideomenu_music, container, false);
        tv_music_tab_select = view.findViewById(R.id.tv_music_tab_select);
        tv_music_tab_name = view.findViewById(R.id.tv_music_tab_name);
        tv_music_tab_start = view.findViewById(R.id.tv_music_tab_start);
        tv_music_tab_end = view.findViewById(R.id.tv_music_tab_end);
        sb_music_tab_start = view.findViewById(R.id.sb_music_tab_start);
        sb_music_tab_end = view.findViewById(R.id.sb_music_tab_end);
        iv_music_tab_done = view.findViewById(R.id.iv_music_tab_done);
        setOnClickListener();
        return view;
    }

    private void setOnClickListener() {
        tv_music_tab_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SelectMusicActivity.class), REQUEST_MUSIC);
            }
        });
        iv_music_tab_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentHideListener) getActivity()).hideFragmentinterface("1");
            }
        });
        // The start never passes the end, nor the end the start.
        sb_music_tab_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > sb_music_tab_end.getProgress()) {
                    seekBar.setProgress(sb_music_tab_end.getProgress());
                    return;
                }
                updateRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // let the user hear where the clip starts
                CreateVideoActivity.mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
        sb_music_tab_end.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < sb_music_tab_start.getProgress()) {
                    seekBar.setProgress(sb_music_tab_start.getProgress());
                    return;
                }
                updateRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void updateRange() {
        int min = sb_music_tab_start.getProgress();
        int max = sb_music_tab_end.getProgress();
        tv_music_tab_start.setText(AppUtils.formatDuration(String.valueOf(min)));
        tv_music_tab_end.setText(AppUtils.formatDuration(String.valueOf(max)));
        ((FragmentHideListener) getActivity()).updateseekbarvalue(min, max);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's rows leave the chosen path in selectedMusicPath.
        if (requestCode == REQUEST_MUSIC && resultCode == Activity.RESULT_OK && !AppConstants.selectedMusicPath.equals("")) {
            AppConstants.musicPath = AppConstants.selectedMusicPath;
            playMusic();
            loadMusicData(AppConstants.musicPath);
        }
    }

    /**
     * Plays musicPath in a loop and sets the clip range to the whole track.
     */
    private void playMusic() {
        try {
            CreateVideoActivity.mediaPlayer.reset();
            CreateVideoActivity.mediaPlayer.setDataSource(AppConstants.musicPath);
            CreateVideoActivity.mediaPlayer.prepare();
            CreateVideoActivity.mediaPlayer.setLooping(true);
            CreateVideoActivity.mediaPlayer.start();

            int duration = CreateVideoActivity.mediaPlayer.getDuration();
            tv_music_tab_name.setText(new File(AppConstants.musicPath).getName());
            // The start goes to 0 first, so that an old start never holds the new end back.
            sb_music_tab_start.setProgress(0);
            sb_music_tab_end.setMax(duration);
            sb_music_tab_start.setMax(duration);
            sb_music_tab_end.setProgress(duration);
            updateRange();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Fail to play music.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the track off the main thread; the values are kept only if the track is still the
     * chosen one when the decoding ends.
     */
    public void loadMusicData(final String path) {
        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> beats = new ArrayList<>();
                ArrayList<int[]> bars = new ArrayList<>();
                try {
                    decodeMusic(path, beats, bars);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (path.equals(AppConstants.musicPath)) {
                    AppConstants.beatValues = beats;
                    AppConstants.visualizerValues = bars;
                }
            }
        });
        decodeThread.start();
    }

    /**
     * Decodes the whole track at path (a file or URL), mixed to mono, and adds for each 1/30 s
     * (the last one may be shorter) a loudness level 0..256 to beats (RMS; half of full scale and
     * louder give 256) and BAND_COUNT band levels 0..256, low to high frequency, to bars.
     */
    public static void decodeMusic(String path, ArrayList<Integer> beats, ArrayList<int[]> bars) throws Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        grabber.start();
        try {
            long sampleRate = grabber.getSampleRate();
            // the last FFT_SIZE mono samples
            float[] ring = new float[FFT_SIZE];
            long total = 0;
            double sumSquares = 0;
            int count = 0;
            Frame frame;
            while ((frame = grabber.grabSamples()) != null) {
                if (frame.samples == null) {
                    continue;
                }
                // Samples come as 16 bit, either one buffer per channel or one interleaved buffer.
                Buffer[] planes = frame.samples;
                int channels = planes.length > 1 ? planes.length : Math.max(1, frame.audioChannels);
                int length = planes.length > 1 ? planes[0].limit() : planes[0].limit() / channels;
                for (int i = 0; i < length; i++) {
                    float sum = 0;
                    for (int c = 0; c < channels; c++) {
                        if (planes.length > 1) {
                            sum += ((ShortBuffer) planes[c]).get(i);
                        } else {
                            sum += ((ShortBuffer) planes[0]).get(i * channels + c);
                        }
                    }
                    float mono = sum / channels / 32768f;
                    ring[(int) (total % FFT_SIZE)] = mono;
                    total++;
                    sumSquares += mono * mono;
                    count++;
                    if (total == (beats.size() + 1) * sampleRate / 30) {
                        addWindow(beats, bars, sumSquares / count, ring, total);
                        sumSquares = 0;
                        count = 0;
                    }
                }
            }
            if (count > 0) {
                addWindow(beats, bars, sumSquares / count, ring, total);
            }
        } finally {
            grabber.stop();
            grabber.release();
        }
    }

    private static void addWindow(ArrayList<Integer> beats, ArrayList<int[]> bars, double meanSquare, float[] ring, long total) {
        beats.add((int) Math.min(256, Math.round(Math.sqrt(meanSquare) * 512)));

        // FFT of the last FFT_SIZE samples, oldest first, with a Hann window
        int n = FFT_SIZE;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            re[i] = ring[(int) ((total + i) % n)] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1)));
        }
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(-2 * Math.PI * k / len);
                    double wi = Math.sin(-2 * Math.PI * k / len);
                    int a = i + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }

        // Bands are spaced evenly on a log scale over bins 1 .. n/2; each level is the band's peak
        // in dB, -60 dB giving 0 and a full scale sine 256.
        int[] levels = new int[BAND_COUNT];
        int from = 1;
        for (int band = 0; band < BAND_COUNT; band++) {
            int to = Math.max(from + 1, (int) Math.round(Math.pow(n / 2.0, (band + 1.0) / BAND_COUNT)));
            double peak = 0;
            for (int bin = from; bin < to; bin++) {
                peak = Math.max(peak, Math.hypot(re[bin], im[bin]) / (n / 4.0));
            }
            double level = 256 * (1 + 20 * Math.log10(peak) / 60);
            levels[band] = (int) Math.max(0, Math.min(256, level));
            from = to;
        }
        bars.add(levels);
    }
}
