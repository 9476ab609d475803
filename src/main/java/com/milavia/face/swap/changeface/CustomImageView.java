/*
 * An ImageView that stores its context and measures itself as a square whose side is the width
 * from the parent's spec.
 */
package com.milavia.face.swap.changeface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

  Context context;

  public CustomImageView(Context context) {
    super(context);
    this.context = context;
  }

  public CustomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
  public CustomImageView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  // Square view: height follows width.
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // The result of super.onMeasure is overridden. Under an UNSPECIFIED spec this size may be 0,
    // giving a 0×0 view.
    int size = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(size, size);
  }
}
