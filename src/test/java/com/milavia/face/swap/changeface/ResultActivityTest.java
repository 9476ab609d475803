/*
 * Robolectric tests of ResultActivity. Each test puts a solid-colour bitmap in
 * MainActivity.resultBitmap, opens the activity and checks four things: the PNG saved in the
 * app-name folder of external storage, the pager of saved results, the share intent, and the
 * result sent back on Back or Done. AsyncTasks run inline, and show() drains the main looper, so
 * every assertion sees finished work.
 */
package com.milavia.face.swap.changeface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    @Before
    public void inline() {
        // Makes any AsyncTask run its background step at once on the calling thread instead of a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void reset() {
        // Restores the AsyncTask shadow's default executor so the inline one does not carry into
        // other tests.
        ShadowPausedAsyncTask.reset();
    }

    static ResultActivity show(int color) throws InterruptedException {
        // Keeps two calls in a row at least 5 ms apart on the clock; the first test needs them to
        // leave two separate files.
        Thread.sleep(5);
        MainActivity.resultBitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        MainActivity.resultBitmap.eraseColor(color);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Runs work posted to the main looper, such as an AsyncTask's completion step, which
        // setup() alone leaves queued.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    // the picture on the pager page at this position
    static Bitmap page(ViewPager pager, int position) {
        // ViewPager lays page n out at left n times its width, so in a 480-pixel pager page 1 is
        // the child at left 480; a page not built yields null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == position * pager.getWidth())
                return ((BitmapDrawable) ((ImageView) child.findViewById(R.id.current_image)).getDrawable()).getBitmap();
        }
        return null;
    }

    @Test
    public void savesThePngInTheAppFolderAndShowsItFirst() throws Exception {
        show(Color.BLUE).finish();
        ResultActivity result = show(Color.RED);
        File folder = new File(Environment.getExternalStorageDirectory(), result.getString(R.string.app_name));
        // One file per show() call: the blue one, then the red one.
        assertEquals(2, folder.listFiles().length);
        File newest = result.savedFiles[1];
        assertEquals(folder, newest.getParentFile());
        assertTrue(newest.getName().endsWith(".png"));
        // (30,20) is the centre of the 60x40 bitmap.
        assertEquals(Color.RED, BitmapFactory.decodeFile(newest.getPath()).getPixel(30, 20));
        ViewPager pager = (ViewPager) result.findViewById(R.id.resultPager);
        // The newest result, red, is at pager position 0 even though it is savedFiles[1].
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Color.RED, page(pager, 0).getPixel(30, 20));
        assertEquals(Color.BLUE, page(pager, 1).getPixel(30, 20));
        // rebuilt from its saved state, as after the process was let go, it pages the results again
        result = Robolectric.buildActivity(ResultActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, page((ViewPager) result.findViewById(R.id.resultPager), 0).getPixel(30, 20));
    }

    @Test
    public void shareSendsTheShownPng() throws Exception {
        ResultActivity result = show(Color.RED);
        result.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        // The shared stream is a file URI of the saved PNG.
        assertEquals(Uri.fromFile(result.savedFiles[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backKeepsTheEditorAndDoneClosesIt() throws Exception {
        ResultActivity back = show(Color.RED);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(shadowOf(back).getResultIntent().getBooleanExtra(ImageEditorActivity.FINISH_EDITOR_SCREEN, true));
        ResultActivity done = show(Color.RED);
        done.findViewById(R.id.done).performClick();
        assertTrue(done.isFinishing());
        // The default of false here means only an explicit true passes.
        assertTrue(shadowOf(done).getResultIntent().getBooleanExtra(ImageEditorActivity.FINISH_EDITOR_SCREEN, false));
    }
}
