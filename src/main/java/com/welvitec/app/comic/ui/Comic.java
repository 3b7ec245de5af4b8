/*
 * Runs one-time setup for the app process, but only when the current process name equals the
 * expected package-style name; any other process, or a null name, skips all of it. In that process
 * it turns off automatic activity-duration tracking in the analytics agent, installs the global
 * ImageLoader configuration with a custom decoder, and starts an update check.
 */
package com.welvitec.app.comic.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvitec.app.comic.util.AppUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.InputStream;

public class Comic extends Application {
    public boolean mInited;

    @Override
    public void onCreate() {
        super.onCreate();
        int pid = android.os.Process.myPid();
        // The name is looked up from the current pid, so only the process carrying the expected
        // name runs the initialisation below.
        String processName = AppUtil.getAppName(this, pid);
        // Only initialize in the main process
        if (processName != null && processName.equalsIgnoreCase("com.balajiji.app.comic")) {
            // With automatic tracking off, activities report pages by hand, as DetailActivity does
            // with onPageStart and onPageEnd.
            MobclickAgent.openActivityDurationTrack(false);
            BitmapFactory.Options op = new BitmapFactory.Options();
            // A sample size of 1 asks for full resolution with no downsampling.
            op.inSampleSize = 1;
            // Images go to the disk cache only, never the memory cache, and ImageScaleType.NONE
            // keeps them at their original size.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .decodingOptions(op)
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .imageDecoder(new BaseImageDecoder(false) {
                        @Override
                        public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
                            InputStream imageStream = getImageStream(imageDecodingInfo);
                            Bitmap bitmap = null;
                            if (imageStream == null) {
                                L.e("No stream for image [%s]", imageDecodingInfo.getImageKey());
                            } else {
                                bitmap = BitmapFactory.decodeStream(imageStream);
                                IoUtils.closeSilently(imageStream);
                            }
                            return bitmap;
                        }
                    })
                    .diskCacheExtraOptions(Integer.MAX_VALUE, Integer.MAX_VALUE, null)
                    .defaultDisplayImageOptions(options)
                    .build());
            UmengUpdateAgent.update(this);
        }
    }
}
