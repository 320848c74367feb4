// Stand-in for the image module of the Fennera ad network's SDK (the SDK can't be had here; its
// image loading is handed on to Glide). Told when an image load ends; ImageModule adapts Glide's
// RequestListener to it. Returning true means the listener handled the result itself (the image is
// then not set on the target), as in Glide.
package com.imgmodule.request;

import com.imgmodule.load.DataSource;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.target.Target;

public interface RequestListener<R> {

    boolean onLoadFailed(ImageModuleException e, Object model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource);
}
