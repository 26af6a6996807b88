package com.pritelio.turismo.util;

import android.content.Context;

import java.io.File;

/**
 * Downloaded audio files live in the app's files folder under the last segment of their URL, so
 * any base URL ending in the same file name finds the same file.
 */
public class FileUtils {

    public static boolean existsAudioFileFromUrl(Context context, String url) {
        return getAudioFile(context, getAudioFileNameFromUrl(url)).exists();
    }

    /**
     * "https://host/audios/audio_museo.wav" gives "audio_museo.wav"; a bare file name is kept.
     */
    public static String getAudioFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static File getAudioFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }
}
