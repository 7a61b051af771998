/*
 * Runnable that puts one Bitmap into one or more ImageViews of a DebugActivity; the action code
 * given at construction picks which views get it. The constructor stores the activity, the bitmap
 * and the code, and run() dispatches on the code, so one class serves several posting sites that
 * each need a different target. Each branch checks the activity, and some also check the bitmap.
 * It then reads view fields and throws if any is still unassigned, so the task must run only after
 * the activity has set up those views. Because it calls setImageBitmap, it has to run on the
 * thread that owns the views.
 */
package camera;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bralator.photofinish.view.common.DebugActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapUpdateTask implements Runnable {
    /**
     * Selects the branch in run(): 0 updates the frame, background and reference views; 1 only the
     * background; 2 the player debug view; 3 only the frame; 4 only the reference view; any other
     * value the preview image.
     */
    public final int action;
    public final DebugActivity activity;
    public final Bitmap bitmap;

    @Override
    public final void run() {
        // The fields are copied into locals once, and every branch works from those.
        Bitmap bitmap = this.bitmap;
        DebugActivity activity = this.activity;
        switch (this.action) {
            case 0:
                {
                    // Throws NullPointerException if the task was built with a null activity; the
                    // same check opens every branch.
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ImageView frameView = activity.frameImageView;
                    if (frameView == null) {
                        // The helper always throws UninitializedPropertyAccessException naming the
                        // field, so the throw null after it is never reached; the same guard
                        // protects every view read below.
                        Intrinsics.throwUninitializedPropertyAccessException("frameImageView");
                        throw null;
                    }
                    frameView.setImageBitmap(bitmap);
                    // Views are filled one by one, so if backgroundImageView is unset,
                    // frameImageView already shows the bitmap when the exception is thrown.
                    ImageView backgroundView = activity.backgroundImageView;
                    if (backgroundView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("backgroundImageView");
                        throw null;
                    }
                    backgroundView.setImageBitmap(bitmap);
                    ImageView imageViewRef = activity.mImageViewRef;
                    if (imageViewRef == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mImageViewRef");
                        throw null;
                    }
                    imageViewRef.setImageBitmap(bitmap);
                    return;
                }
            case 1:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ImageView backgroundView = activity.backgroundImageView;
                    if (backgroundView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("backgroundImageView");
                        throw null;
                    }
                    backgroundView.setImageBitmap(bitmap);
                    return;
                }
            case 2:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // Only codes 2 and 4 reject a null bitmap; the other branches pass whatever
                    // was stored straight to setImageBitmap.
                    Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
                    ImageView playerDebugView = activity.mImageViewPlayerDebug;
                    if (playerDebugView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mImageViewPlayerDebug");
                        throw null;
                    }
                    playerDebugView.setImageBitmap(bitmap);
                    return;
                }
            case 3:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ImageView frameView = activity.frameImageView;
                    if (frameView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("frameImageView");
                        throw null;
                    }
                    frameView.setImageBitmap(bitmap);
                    return;
                }
            case 4:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(bitmap, "$bitmap");
                    ImageView imageViewRef = activity.mImageViewRef;
                    if (imageViewRef == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mImageViewRef");
                        throw null;
                    }
                    imageViewRef.setImageBitmap(bitmap);
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    ImageView previewImage = activity.previewImage;
                    // previewImage is checked with checkNotNull, not the uninitialized-property
                    // helper, so a missing view shows up as a NullPointerException instead.
                    Intrinsics.checkNotNull(previewImage);
                    previewImage.setImageBitmap(bitmap);
                    return;
                }
        }
    }

    /**
     * Arguments come as activity, bitmap, then code. The code is not validated, so an unknown
     * value falls to the preview-image branch.
     */
    public BitmapUpdateTask(DebugActivity debugActivity, Bitmap bitmap, int i) {
        this.action = i;
        this.activity = debugActivity;
        this.bitmap = bitmap;
    }
}
