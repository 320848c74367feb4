// Stand-in for the image module of the Fennera ad network's SDK (the SDK can't be had here; its
// image loading is handed on to Glide). The target an image is loaded into, as handed to
// RequestListener; the SDK code only passes it along, so it declares no members. ImageModule hands
// listeners a wrapper around Glide's target.
package com.imgmodule.request.target;

public interface Target<R> {
}
