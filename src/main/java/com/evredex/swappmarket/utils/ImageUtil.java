/*
 * Sets up the Fresco image library once, with a disk cache under the app cache directory. It then
 * loads images into SimpleDraweeView instances from network URLs, packaged resources or animated
 * resources, and falls back to default drawables when a URL is null or has no host. Network URLs
 * on one host are rewritten to ask for a .webp variant before loading. RemoteImageTarget fetches a
 * decoded bitmap and pushes it into a notification's RemoteViews. Fresco must be initialized
 * through init or initFresco before any loader or RemoteImageTarget runs, because each of them
 * calls into Fresco.
 */
package com.evredex.swappmarket.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;

import java.io.File;

public class ImageUtil {
    /**
     * init sets this field, so repeated init calls create the instance, and initialize Fresco,
     * only once.
     */
    static ImageUtil instance = null;
    public ImageUtil(Context context) {
        initFresco(context,true);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ImageUtil(context);
        }
    }

    /**
     * isScrollDrawee chooses between the custom pipeline config built here and Fresco's defaults;
     * init always passes true.
     */
    public static void initFresco(Context context, boolean isScrollDrawee) {
        // Both callbacks return fixed values (scan 0, null quality) and derive nothing from
        // scanNumber.
        ProgressiveJpegConfig pjpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                return 0;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                return null;
            }
        };
        File cacheRoot = new File(AppSettings.cacheDir);
        // Cache files go under AppSettings.cacheDir/FrescoCache; this builder takes the
        // application context from SWApplication, not the context argument.
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(SWApplication.getAppContext())
                .setBaseDirectoryPath(cacheRoot)
                .setBaseDirectoryName("FrescoCache")
                .build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setProgressiveJpegConfig(pjpegConfig)
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .build();
        if (isScrollDrawee) {
            // 使用自定义的磁盘缓存配置
            Fresco.initialize(context.getApplicationContext(), config);
        } else {
            // On this path Fresco starts with its default setup, and the progressive JPEG and disk
            // cache settings built above have no effect.
            Fresco.initialize(context.getApplicationContext());
        }
    }

    public static String appendImageSuffix(String url){
        if(url==null)
            return null;
        if("img.example".equals(Uri.parse(url).getHost())){
            url=url+".webp";
        }
        return url;
    }

    public static void loadImage(SimpleDraweeView ivImg, String url) {
        // A host-less string, such as a bare file path, is treated like null and shows the small
        // default drawable.
        if (url == null || Uri.parse(url).getHost() == null) {
            loadResourceImage(ivImg, R.mipmap.ic_default_small);
        } else {
            String endUrl = appendImageSuffix(url);
            // Each call sets a fresh hierarchy with a 300 ms fade, which replaces any placeholder
            // or scale settings the view had.
            ivImg.setHierarchy(new GenericDraweeHierarchyBuilder(SWApplication.getAppContext().getResources())
                    .setFadeDuration(300)
                    .build());
            ivImg.setImageURI(Uri.parse(endUrl));
        }
    }

    public static void loadUserHead(SimpleDraweeView ivImg, String url) {
        // The placeholder and the failure image both use the default head drawable, so a missing
        // avatar and a failed one look the same.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(SWApplication.getAppContext().getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(SWApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_user_head_defaule), ScalingUtils.ScaleType.FIT_CENTER)
                .setFailureImage(SWApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_user_head_defaule), ScalingUtils.ScaleType.FIT_CENTER)
                .build();
        // A non-null but host-less url only gets the hierarchy and no new URI; the null check on
        // ivImg covers only the other branch.
        if (url != null && Uri.parse(url).getHost() == null) {
            ivImg.setHierarchy(hierarchy);
        }else {
            if(ivImg!=null) {
                ivImg.setHierarchy(hierarchy);
                // A null url reaches setImageURI as a null Uri instead of being parsed.
                ivImg.setImageURI(url != null ? Uri.parse(url) : null);
            }
        }
    }

    public static void loadSmallImage(SimpleDraweeView ivImg, String url) {
        // Unlike loadImage, this keeps the view's existing hierarchy and only swaps the URI.
        if (url != null && Uri.parse(url).getHost() != null) {
            ivImg.setImageURI(Uri.parse(appendImageSuffix(url)));
        } else {
            loadResourceImage(ivImg, R.mipmap.ic_default_small);
        }
    }

    public static void loadRawImage(SimpleDraweeView ivImg, String url) {
        // There is no null or host check here, so callers must pass a usable network URL.
        ivImg.setImageURI(Uri.parse(appendImageSuffix(url)));
    }


    public static void loadImageWithDefault(SimpleDraweeView ivImg, String url, int defaultResource) {
        // Follows the same rule as loadSmallImage, but the caller chooses the fallback drawable.
        if (url != null && Uri.parse(url).getHost() != null) {
            ivImg.setImageURI(Uri.parse(appendImageSuffix(url)));
        } else {
            loadResourceImage(ivImg, defaultResource);
        }
    }

    /**
     * 设置本地图片
     */
    public static void loadResourceImage(SimpleDraweeView ivImg, int resId) {
        Uri uri = Uri.parse("res://" + SWApplication.getAppContext().getPackageName() + "/" + resId);
        ivImg.setImageURI(uri);
        // The controller set last replaces the one setImageURI created and adds tap-to-retry for
        // the same URI.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setTapToRetryEnabled(true)
                .build();
        ivImg.setController(controller);
    }

    public static void loadResourceAnimated(SimpleDraweeView draweeView, int id, boolean autoPlay) {
        Uri uri = Uri.parse("res://" + SWApplication.getAppContext().getPackageName() + "/" + id);
        // autoPlay decides whether an animated resource starts playing as soon as it loads.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlay)
                .build();
        draweeView.setController(controller);
    }
    /**
     * Make one per notification image; the fetch starts in the constructor and needs no further
     * call, and the fields stay on the object for the callbacks.
     */
    public static class RemoteImageTarget {
        private RemoteViews views;
        private String url;
        private int viewId;
        private NotificationCompat.Builder builder;
        private int notificationId;
        public RemoteImageTarget(RemoteViews v, String url, int viewId, int notificationId, NotificationCompat.Builder builder){
            views=v;
            this.url=url;
            this.viewId=viewId;
            this.builder=builder;
            this.notificationId=notificationId;
            ImageRequest imageRequest=ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.url))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            ImagePipeline imagePipeline= Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,SWApplication.getAppContext());
            // With CallerThreadExecutor the callbacks run on whichever thread delivers the result,
            // not necessarily the main thread.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                     @Override
                                     protected void onNewResultImpl(Bitmap bitmap) {
                                         // On success the bitmap goes into the remote view and the
                                         // notification is posted again under the same id from a
                                         // fresh builder.build(), which makes the change visible.
                                         views.setImageViewBitmap(RemoteImageTarget.this.viewId, bitmap);
                                         // 更新
                                         AppUtils.showNotification(RemoteImageTarget.this.notificationId, RemoteImageTarget.this.builder.build());
                                     }

                                     // On failure the image view is hidden, but the notification
                                     // is not posted again here.
                                     @Override
                                     protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                         // 图像加载失败
                                         views.setViewVisibility(RemoteImageTarget.this.viewId, View.GONE);
                                     }
                                 },
                    CallerThreadExecutor.getInstance());
        }
    }
}
