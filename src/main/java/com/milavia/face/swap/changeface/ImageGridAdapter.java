/*
 * Supplies a ListView with rows that each show one image, picked by position from a list of path
 * strings that callers fill through getImagePaths. The constructor registers the adapter as the
 * list's scroll listener, and row images load through the shared BitmapCache instance, which also
 * receives the adapter.
 */
package com.milavia.face.swap.changeface;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

final class ImageGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Starts empty; its size is the row count, so no rows appear until paths are added.
     */
    List<String> imagePaths;
    Context context;
    int screenHeight;
    int screenWidth;
    boolean scrolling;

    public ImageGridAdapter(Context context, int screenWidth, int screenHeight, ListView listView) {
        this.imagePaths = new ArrayList<String>();
        this.context = context;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        listView.setOnScrollListener(this);
    }

    /**
     * Hands out the live list itself, so edits through it change the rows shown.
     */
    final List<String> getImagePaths() {
        return this.imagePaths;
    }

    public final int getCount() {
        return this.imagePaths.size();
    }

    public final Object getItem(int location) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // The context is cast to Activity to reach its inflater, so any other Context throws
        // ClassCastException here.
        View layout = ((Activity) this.context).getLayoutInflater().inflate(R.layout.item, parent, false);
        ImageView imageView = (ImageView) layout.findViewById(R.id.current_image);
        imageView.setPadding(0, 8, 0, 8);
        BitmapCache.getInstance(this.context, this.screenWidth, this.screenHeight).displayInAdapter(this.imagePaths.get(position), imageView, this.context, this);
        // The square side is 18% of screen width, so 1080 px gives 194 px after truncation.
        imageView.getLayoutParams().width = (int) (this.screenWidth * 0.18f);
        imageView.getLayoutParams().height = (int) (this.screenWidth * 0.18f);
        return layout;
    }

    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView view, int state) {
        // Any state but idle sets scrolling and rebuilds the rows.
        if (state == SCROLL_STATE_IDLE) {
            Log.i("tick", "not scroll");
            this.scrolling = false;
            return;
        }
        this.scrolling = true;
        Log.i("tick", "scroll");
        notifyDataSetChanged();
    }
}
