/*
 * Supplies a ViewPager with one page per file, each page showing an image loaded through
 * BitmapCache. getItem builds an ImageFragment that holds this adapter and the pager and also
 * stores its position in its arguments. onCreateView reads the context, width, height and files
 * array from the adapter and asks the cache to display the chosen file in the page's ImageView.
 * The files array sets the page count and is read in reverse, so page 0 shows the last entry.
 */
package com.milavia.face.swap.changeface;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public final class ImagePagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    File[] files;
    int height;
    int width;
    ViewPager pager;

    public ImagePagerAdapter(Context act, FragmentManager fm, File[] files,
                             int height, int width, ViewPager pager) {
        super(fm);
        this.context = act;
        this.files = files;
        this.width = width;
        this.height = height;
        this.pager = pager;
    }

    @Override
    public final int getCount() {
        return files.length;
    }

    @Override
    public final Fragment getItem(int position) {
        Log.d("pager", "getItem " + position);
        // With 5 files, position 0 maps to files[4] in onCreateView.
        return new ImageFragment(position, this, pager);

    }

    // Static with an empty constructor, so the system can rebuild a page from saved state.
    public static final class ImageFragment extends Fragment {
        int position;
        ImagePagerAdapter pagerAdapter;
        ViewPager pager;

        public ImageFragment() {
        }

        public ImageFragment(int position, ImagePagerAdapter pagerAdapter,
                             ViewPager pager) {
            this.pagerAdapter = pagerAdapter;
            this.position = position;
            this.pager = pager;
            Bundle args = new Bundle();
            args.putInt("position", position);
            // Keeping position in the arguments lets onCreateView recover it after the fragment is
            // recreated through the empty constructor, when all three fields are unset.
            setArguments(args);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
            // a rebuilt page takes its position from its arguments and the adapter of its pager
            if (pagerAdapter == null) {
                position = getArguments().getInt("position");
                pager = (ViewPager) container;
                pagerAdapter = (ImagePagerAdapter) pager.getAdapter();
            }
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.item, container, false);
            ImageView imgView = (ImageView) view
                    .findViewById(R.id.current_image);
            // newest image first
            BitmapCache.getInstance(pagerAdapter.context, pagerAdapter.width, pagerAdapter.height).display(
                    pagerAdapter.files[pagerAdapter.files.length - 1 - position].getAbsolutePath(),
                    imgView, getActivity(), pagerAdapter, pager);
            return view;

        }
    }

}
