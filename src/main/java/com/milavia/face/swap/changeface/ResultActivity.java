package com.milavia.face.swap.changeface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

/**
 * Saves MainActivity.resultBitmap as a PNG in the app's folder on external storage and pages the
 * saved results, newest first. Leaving replies FINISH_EDITOR_SCREEN to ImageEditorActivity: Back
 * returns to the editor (false), Done closes it (true).
 */
public class ResultActivity extends AdScreen {
    /**
     * Counts the results shown; ImageEditorActivity shows its interstitial only while it is 0.
     */
    static int adCounter = 0;
    ViewPager pager;
    File[] savedFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_layout);
        loadIconAd();
        adCounter++;
        // the same folder FaceSwapActivity names in basePath
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getResources().getString(R.string.app_name) + "/");
        folder.mkdirs();
        saveResult(new File(folder, "result_" + System.currentTimeMillis() + ".png"));
        // The names carry the save time, so name order is save order; the adapter pages from the
        // end of the array, which puts the newest result first.
        savedFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".png");
            }
        });
        Arrays.sort(savedFiles);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        pager = (ViewPager) findViewById(R.id.resultPager);
        pager.setAdapter(new ImagePagerAdapter(this, getSupportFragmentManager(), savedFiles,
                screenHeight, screenWidth, pager));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the result on the page being looked at
                File shown = savedFiles[savedFiles.length - 1 - pager.getCurrentItem()];
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shown));
                startActivity(share);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave(true);
            }
        });
    }

    void saveResult(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            MainActivity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("result", "could not save " + file, e);
        }
    }

    @Override
    public void onBackPressed() {
        leave(false);
    }

    // finishEditor true closes the editor as well, false goes back to it
    void leave(boolean finishEditor) {
        Intent data = new Intent();
        data.putExtra(ImageEditorActivity.FINISH_EDITOR_SCREEN, finishEditor);
        setResult(RESULT_OK, data);
        finish();
    }
}
