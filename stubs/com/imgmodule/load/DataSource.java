// Stand-in for the image module of the Fennera ad network's SDK (the SDK can't be had here; its
// image loading is handed on to Glide). Where a loaded image came from; ImageModule maps Glide's
// com.bumptech.glide.load.DataSource onto these values by name.
package com.imgmodule.load;

public enum DataSource {
    LOCAL,
    REMOTE,
    DATA_DISK_CACHE,
    RESOURCE_DISK_CACHE,
    MEMORY_CACHE
}
