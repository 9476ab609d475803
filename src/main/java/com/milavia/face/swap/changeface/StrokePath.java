/*
 * Pairs a path with the paint used to draw it, holding both as given.
 */
package com.milavia.face.swap.changeface;

import android.graphics.Paint;
import android.graphics.Path;

public final class StrokePath {
    Path path;
    Paint paint;

    public StrokePath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
