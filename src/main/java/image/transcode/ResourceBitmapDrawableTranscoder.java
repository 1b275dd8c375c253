/*
 * Glide transcoder that turns a decoded Bitmap resource into a BitmapDrawable resource bound to
 * the given Resources, through LazyBitmapDrawableResource.
 */
package image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class ResourceBitmapDrawableTranscoder
  implements ResourceTranscoder<Bitmap, BitmapDrawable>
{
  private final Resources resources;
  
  public ResourceBitmapDrawableTranscoder(Resources resources)
  {
    // A null Resources fails here at construction, not later during transcode.
    this.resources = Preconditions.checkNotNull(resources);
  }
  
  @Override
  public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options)
  {
    // The options argument is not read, so every bitmap is wrapped the same way.
    return LazyBitmapDrawableResource.obtain(this.resources, toTranscode);
  }
}
