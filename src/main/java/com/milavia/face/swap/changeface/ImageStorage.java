/*
 * Saves and reads PNG bitmaps in the app's private imageDir directory. Each constructor call
 * replaces the static folderPath with the directory's real path, which getSavedFiles then lists,
 * so the listing follows whichever path was set last. saveBitmap returns that directory path,
 * which can be passed with the same name to loadBitmap.
 */
package com.milavia.face.swap.changeface;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageStorage {

    public static String folderPath = "/data/data/"
            + "com.milavia.face.swap.changeface" + "/app_imageDir" + "/";

    Context context;

    public ImageStorage(Context context) {
        this.context = context;
        folderPath = context.getDir("imageDir", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    final String saveBitmap(Bitmap bitmap, String imageName) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, imageName);
        Log.i("path", "" + mypath.getAbsolutePath());
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            Log.i("path", mypath.getAbsolutePath() + " saved ");
            fos.close();
        } catch (Exception e) {
            Log.i("path", mypath.getAbsolutePath() + " not able to save");
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    static Bitmap loadBitmap(String directoryPath, String imageName) {
        Bitmap b = null;
        try {
            File f = new File(directoryPath, imageName);

            FileInputStream in = new FileInputStream(f);
            // decodeStream returns null for data it cannot decode, and b also stays null after an
            // IOException.
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;

    }

    static File[] getSavedFiles() {
        return new File(folderPath).listFiles();
    }
}
