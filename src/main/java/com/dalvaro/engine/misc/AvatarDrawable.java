/*
 * Turns a drawable resource or a bitmap into a square avatar image and draws it with rounded
 * corners. Each factory method scales the source so its longer side fits the square minus padding.
 * It centers the result on a background color in a new ARGB_8888 square bitmap and wraps that in
 * this drawable, whose paint uses the bitmap as a shader. The square side and the padding are
 * static, read from dimension resources on first use and shared by all instances.
 */
package com.dalvaro.engine.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvaro.engine.R;

public class AvatarDrawable extends Drawable {

  private final Bitmap mBitmap;
  private final RectF mRectF;
  private final Paint mPaint;
  /**
   * Filled lazily by initSizes; AVAILABLE_SPACE stays 0 until a factory method runs.
   */
  private static int BITMAP_PADDING;
  private static int AVAILABLE_SPACE;
  private final int mBitmapWidth;
  private final int mBitmapHeight;


  /**
   * Returns null when the resource yields no drawable; the area around the image is transparent.
   */
  public static AvatarDrawable createDrawable(final Context pContext, final int pResId) {
    Bitmap bitmap = getBitmap(pContext, pResId);
    if (bitmap == null) {
      return null;
    }
    bitmap = createScaledBitmap(pContext, bitmap, Color.TRANSPARENT);
    return new AvatarDrawable(bitmap);
  }

  public static AvatarDrawable createDrawable(final Context pContext, final Bitmap pBitmap) {
    if (pBitmap == null) {
      return null;
    }
    Bitmap bitmap = createScaledBitmap(pContext, pBitmap, Color.TRANSPARENT);
    return new AvatarDrawable(bitmap);
  }

  public static AvatarDrawable createDrawable(final Context pContext,
                                              final Bitmap pBitmap,
                                              final int pBackgroundColor) {
    if (pBitmap == null) {
      return null;
    }
    Bitmap bitmap = createScaledBitmap(pContext, pBitmap, pBackgroundColor);
    return new AvatarDrawable(bitmap);
  }

  public static Bitmap getBitmap(final Context pContext, final int pResId) {
    final Drawable drawable = pContext.getResources().getDrawable(pResId);
    if (drawable == null) {
      return null;
    }
    return drawableToBitmap(drawable);
  }

  private AvatarDrawable(final Bitmap pBitmap) {
    mBitmap = pBitmap;
    mRectF = new RectF();
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setDither(true);

    // Painting through a shader fills whatever shape draw() gives with the bitmap; CLAMP repeats
    // the edge pixels where the shape goes past the bitmap.
    final BitmapShader shader =
            new BitmapShader(pBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    mPaint.setShader(shader);
    mBitmapWidth = mBitmap.getWidth();
    mBitmapHeight = mBitmap.getHeight();
  }

  @Override
  public void draw(Canvas canvas) {
    // The corner radii equal AVAILABLE_SPACE, the avatar's side length, so on bounds matching the
    // bitmap square the corners round as far as they can.
    canvas.drawRoundRect(mRectF, AVAILABLE_SPACE, AVAILABLE_SPACE, mPaint);
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    // draw() uses this rect, so the drawn shape follows the latest bounds.
    mRectF.set(bounds);
  }

  @Override
  public void setAlpha(int alpha) {
    // Invalidates only when the alpha actually changes.
    if (mPaint.getAlpha() != alpha) {
      mPaint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    mPaint.setColorFilter(cf);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public int getIntrinsicWidth() {
    return mBitmapWidth;
  }

  @Override
  public int getIntrinsicHeight() {
    return mBitmapHeight;
  }

  public void setAntiAlias(boolean aa) {
    mPaint.setAntiAlias(aa);
    invalidateSelf();
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    mPaint.setFilterBitmap(filter);
    invalidateSelf();
  }

  @Override
  public void setDither(boolean dither) {
    mPaint.setDither(dither);
    invalidateSelf();
  }

  public Bitmap getBitmap() {
    return mBitmap;
  }

  private static Bitmap drawableToBitmap(final Drawable pDrawable) {
    final Bitmap bitmap;
    // A BitmapDrawable's own bitmap is reused; any other drawable is rendered into a new bitmap at
    // its intrinsic size.
    if (pDrawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) pDrawable).getBitmap();
    } else {
      bitmap = createBitmap(pDrawable);
    }
    return bitmap;
  }

  private static void initSizes(final Context pContext) {
    // Zero marks the sizes as unread, so the resources are read once per process; if the computed
    // size is itself zero, they are read again on every call.
    if (AVAILABLE_SPACE == 0) {
      final int fullSize =
              pContext.getResources().getDimensionPixelSize(R.dimen.minimum_touch_target_size);
      final int touchPadding =
              pContext.getResources().getDimensionPixelSize(R.dimen.padding_avatar_icon);
      // Touch padding is removed on both sides: a full size of 48 with padding 4 gives a 40-pixel
      // square.
      AVAILABLE_SPACE = fullSize - touchPadding * 2;
      BITMAP_PADDING = pContext.getResources().getDimensionPixelSize(R.dimen.padding_bitmap);
    }
  }

  /**
   * Needs a positive intrinsic width and height, because Bitmap.createBitmap rejects sizes of zero
   * or less.
   */
  private static Bitmap createBitmap(final Drawable pDrawable) {
    final Bitmap bitmap =
            Bitmap.createBitmap(pDrawable.getIntrinsicWidth(), pDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    pDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    pDrawable.draw(canvas);
    return bitmap;
  }

  private static Bitmap scaleDownBitmap(final Bitmap pBitmap, final int pMaxBitmapSize) {
    final int originalHeight = pBitmap.getHeight();
    final int originalWidth = pBitmap.getWidth();
    final int newWidth, newHeight;
    // The longer side becomes pMaxBitmapSize and the other keeps the aspect ratio by integer
    // division: 200x100 with max 32 gives 32x16, and a 50x50 square takes the else branch and
    // gives 32x32. Sources smaller than the max are scaled up.
    if (originalWidth > originalHeight) {
      newWidth = pMaxBitmapSize;
      newHeight = originalHeight * pMaxBitmapSize / originalWidth;
    } else {
      newHeight = pMaxBitmapSize;
      newWidth = originalWidth * pMaxBitmapSize / originalHeight;
    }
    return Bitmap.createScaledBitmap(pBitmap, newWidth, newHeight, false);
  }

  private static Bitmap createScaledBitmap(final Context pContext,
                                           final Bitmap pBitmap,
                                           final int pBackgroundColor) {
    initSizes(pContext);
    // Bitmap padding is kept on both sides: a 40-pixel square with padding 4 leaves 32 pixels for
    // the image.
    final int maxBitmapSize = AVAILABLE_SPACE - BITMAP_PADDING * 2;
    final Bitmap scaledBitmap = scaleDownBitmap(pBitmap, maxBitmapSize);
    final Bitmap completeBitmap =
            Bitmap.createBitmap(AVAILABLE_SPACE, AVAILABLE_SPACE, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(completeBitmap);
    // The whole square is filled first, so the margin around a non-square image shows the
    // background color.
    canvas.drawColor(pBackgroundColor);
    // The offsets center the image: a 32x16 image in a 40 square is drawn at (4, 12).
    canvas.drawBitmap(scaledBitmap,
            AVAILABLE_SPACE / 2 - scaledBitmap.getWidth() / 2,
            AVAILABLE_SPACE / 2 - scaledBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
    return completeBitmap;
  }
}
