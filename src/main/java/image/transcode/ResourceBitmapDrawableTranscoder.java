package image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import util.Preconditions;

import options.TranscodeOptions;

import engine.Resource;

import bitmap.BitmapDrawableResources;

/**
 * Wraps a decoded Bitmap resource as a BitmapDrawable tied to the given Resources.
 */
public class ResourceBitmapDrawableTranscoder
  implements ResourceTranscoder<Bitmap, BitmapDrawable>
{
  private final Resources resources;
  
  public ResourceBitmapDrawableTranscoder(Resources resources)
  {
    this.resources = Preconditions.checkNotNull(resources);
  }
  
  @Override
  public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, TranscodeOptions options)
  {
    // The transcode options are not consulted; the result depends only on the resources and the
    // input bitmap.
    return BitmapDrawableResources.obtain(this.resources, toTranscode);
  }
}
