/*
 * Shares one set of image-loading options: take_photo is shown while loading and on failure, and
 * results are cached both in memory and on disk.
 */
package org.valleria.util;

import com.embednet.wdluo.bleplatformsdkdemo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageViewUtils {

    public static final DisplayImageOptions Option = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.take_photo)
            .showImageOnFail(R.mipmap.take_photo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
