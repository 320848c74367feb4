// Stand-in for the image module of the Fennera ad network's SDK (the SDK can't be had here; its
// image loading is handed on to Glide). The failure handed to RequestListener.onLoadFailed; ImageModule
// builds it from Glide's GlideException (its message, with the GlideException as cause).
package com.imgmodule.load.engine;

public class ImageModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ImageModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
