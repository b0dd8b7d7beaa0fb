/*
 * Decodes an image resource into an ImageView at reduced resolution. A first decode reads only the
 * image size, calculateInSampleSize picks a power-of-two divisor against the smaller of the
 * requested size and the texture limit, and a second decode applies that divisor. The static
 * maxTextureWidth and maxTextureHeight fields are shared limits for every call.
 */
package net.mivorio.dev446828.app530265;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class BitmapLoader {
   /**
    * Only read here; a value of zero or below makes the limit fall back to 1024.
    */
   static int maxTextureWidth;
   static int maxTextureHeight;

   private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int maxWidth;
      if(maxTextureWidth > 0) {
         maxWidth = maxTextureWidth;
      } else {
         maxWidth = 1024;
      }

      int maxHeight;
      if(maxTextureHeight > 0) {
         maxHeight = maxTextureHeight;
      } else {
         maxHeight = 1024;
      }

      StringBuilder limits = (new StringBuilder("requested max: ")).append(reqWidth).append(" x ").append(reqHeight).append("\r\n").append("max texture size: ").append(maxWidth).append(" x ").append(maxHeight);
      if(reqWidth <= maxWidth) {
         maxWidth = reqWidth;
      }

      if(reqHeight <= maxHeight) {
         maxHeight = reqHeight;
      }

      // Debug texts; the results are not used.
      limits.toString();
      (new StringBuilder("image is: ")).append(width).append(" x ").append(height).toString();

      int sampleSize;
      // The size is halved until both sides fit, using integer division: a 3000 x 2000 image with
      // a 1024 limit tries 1 (3000 too wide), 2 (1500 too wide), then 4 (750 x 500) and returns 4.
      for(sampleSize = 1; height / sampleSize > maxHeight || width / sampleSize > maxWidth; sampleSize *= 2) {
         ;
      }

      return sampleSize;
   }

   public static void loadResourceInto(ImageView view, Resources resources, int resId) {
      if(view != null) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
         // calculateInSampleSize needs.
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeResource(resources, resId, options);
         options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
         (new StringBuilder("Using sample size: ")).append(options.inSampleSize).toString();
         // This must be reset, or the second decode would again return no bitmap.
         options.inJustDecodeBounds = false;
         Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
         if(bitmap != null) {
            (new StringBuilder("Loaded bitmap: ")).append(bitmap).toString();
            view.setImageBitmap(bitmap);
         }
      }

   }
}
