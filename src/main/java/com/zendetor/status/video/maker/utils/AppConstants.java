package com.zendetor.status.video.maker.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Values shared by the screens, tabs and the exporter. Each value has one field.
 */
public class AppConstants {
    // folders, set by MainActivity
    public static String MY_VIDEO_DIR = "";
    public static String ROOT_DIR = "";
    public static String TEMP_DIR = "";
    // the editor's working copy of the picture
    public static String IMAGE_PATH = "";
    // editor ratio and the matching preview type (9, 16 or other)
    public static int RATIO_WIDTH = 1;
    public static int RATIO_HEIGHT = 1;
    public static int imageType = 1;

    // remote values
    public static int FB_VERSION;
    public static int FB_MINIMUMVERSION;
    public static String FB_PACKAGE = "";
    public static String publicKey = "";
    public static boolean isOnline;

    // music
    public static String selectedMusicPath = "";
    public static String musicPath = "";
    public static int startSeconds;
    public static int durationSeconds;
    public static int endSeconds;
    // a level 0..256 for each 1/30 s of the music
    public static ArrayList<Integer> beatValues = new ArrayList<>();
    // the bar levels for each 1/30 s of the music
    public static ArrayList<int[]> visualizerValues = new ArrayList<>();

    // output
    public static String outputPath = "";
    public static int videoWidth;
    public static int videoHeight;
    public static int frameRate = 30;
    public static String outputFormat = "mp4";

    // the picture and its thumbnail
    public static Bitmap sourceBitmap;
    public static Bitmap thumbnail;

    // choices of the tabs
    public static String effectUrl = "";
    public static float maxFrame = 1;
    public static String frameUrl = "";
    public static int selectedFilter;
    public static boolean colorFilterEnabled;
    public static int colorFilterColor;
    public static String animationType = "1";
    public static int colorEffectType;

    // visualizer
    public static boolean visualizerEnabled;
    public static int width;
    public static int height;
    public static int positionX;
    public static int positionY;
    public static int maxWidth;
    public static int maxHeight;
    public static int totalBars;
    public static int barMaxHeight;
    public static int strokeWidth;
    public static int rotation;
    public static int radius;
    public static int angle;
    public static int color;
    public static boolean rainbow;
    public static int visualizerShape;
    public static int barAlignment;
}
