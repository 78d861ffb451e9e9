/*
 * Shows the upgrade notice for a server reply, optionally with a header image. When the reply has
 * an image URL, a cached decoded image is used if there is one; otherwise the image is fetched.
 * The fetch result is posted to a main-looper handler that builds the dialog with or without the
 * image. showUpgradeDialog saves the reply and both listeners in fields so the handler can build
 * the dialog later. One AlertDialog is created on the first build and reused, with its content
 * cleared and refilled each time.
 */
package com.tencent.mtt.browser.update.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.imagecache.DecodedImage;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.fetch.FetchTask;
import com.tencent.mtt.base.fetch.FetchTaskManager;
import com.tencent.mtt.base.fetch.FetchTaskObserver;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

public class UpgradeNoticeDialog {
    /**
     * Created on the first buildAndShowDialog and reused on later builds.
     */
    AlertDialog dialog;
    /**
     * These three fields are saved by showUpgradeDialog and read by the handler when a fetch
     * finishes.
     */
    UpgradeRsp upgradeRsp;
    View.OnClickListener clickListener;
    DialogInterface.OnDismissListener dismissListener;
    public boolean imageReady = false;

    /**
     * Centered text view with resource margins; buildAndShowDialog uses it for the tip text only
     * when the image is shown.
     */
    public View createMessageView(String msg) {

        HeadTextView textView = new HeadTextView(AppContext.getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        textParams.bottomMargin = ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_text_bottom_margin);
        textParams.leftMargin = ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_text_side_margin);
        textParams.rightMargin = ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_text_side_margin);

        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_message_text_size));
        textView.setTextColor(ResourceUtils.getColor(ResourceIds.Colors.notice_message_text));


        textView.setText(msg);


        return textView;
    }


    /**
     * Decodes the fetched bytes. An OutOfMemoryError while decoding leaves the bitmap null, which
     * counts as a failure. On success, the raw bytes are cached under the task's URL, which
     * buildAndShowDialog later looks up by rsp.imageUrl. Either outcome posts 100 or 101 and
     * removes the task.
     */
    class ImageFetchListener extends FetchTaskObserver {
        final String imageUrl;

        public ImageFetchListener(String url) {
            imageUrl = url;
        }

        @Override
        public void onTaskCompleted(Task task) {
            if(task != null && task instanceof FetchTask) {
                FetchTask imageTask = (FetchTask)task;
                String url = imageTask.getTaskUrl();
                byte[] data = imageTask.getData();
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.getBitmaptemp(data);
                }
                catch(OutOfMemoryError oome) {

                }
                boolean fetchSuccess = bitmap != null;
                if(bitmap != null) {
                    ImageCacheManager cache = ImageCacheManager.getInstance();
                    if (cache != null)
                        cache.putImageData(url, data);
                }

                if(fetchSuccess) {
                    handler.sendEmptyMessage(100);
                }
                else {
                    handler.sendEmptyMessage(101);
                }

                FetchTaskManager.getInstance().removeTask(task);
            }
        }

        @Override
        public void onTaskFailed(Task task) {
            // A failed fetch posts 101, so the notice still appears, just without the image.
            handler.sendEmptyMessage(101);
            FetchTaskManager.getInstance().removeTask(task);
        }
    }

    /**
     * Runs on the main looper so the dialog is built on the UI thread whatever thread the fetch
     * reports from. Message 100 builds with the image; any other message builds without it.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100) {
                buildAndShowDialog(upgradeRsp, clickListener, dismissListener,true);
            }
            else {
                buildAndShowDialog(upgradeRsp, clickListener, dismissListener,false);
            }
        }
    };

    public void dismissDialog() {
        if(dialog != null) dialog.dismiss();
    }

    /**
     * Does nothing, and leaves the saved fields unchanged, when there is no activity. An empty
     * imageUrl shows the notice at once without an image. A cached, non-recycled bitmap shows it
     * at once with the image. Otherwise display waits for the fetch result.
     */
    public void showUpgradeDialog(UpgradeRsp rsp, View.OnClickListener listener,
                                  DialogInterface.OnDismissListener dismissListener) {
        if(BrowserEngine2.getInstance().hasNoActivity()) {
            return;
        }

        upgradeRsp = rsp;
        clickListener = listener;
        this.dismissListener = dismissListener;


        if (TextUtils.isEmpty(rsp.imageUrl)) {
            buildAndShowDialog(rsp, listener, dismissListener, false);
        } else {
            //有图片时先取缓存，没有缓存则下载后再显示
            Bitmap bitmap = null;
            DecodedImage di = ImageCacheManager.getInstance().getDecodedImage(rsp.imageUrl);
            if (di != null)
                bitmap = di.getBitmap();

            if(bitmap == null || bitmap.isRecycled()) {
                ImageFetchListener listener1 = new ImageFetchListener(rsp.imageUrl);
                FetchTask imgTask = new FetchTask(rsp.imageUrl,listener1);
                FetchTaskManager.getInstance().addTask(imgTask);
            }
            else {
                buildAndShowDialog(rsp, listener, dismissListener,true);
            }
        }
    }


    /**
     * Needs a current activity, and shows nothing when rsp.annotation is empty. Missing
     * description and tip text fall back to resource strings. With bShow, the tip goes into the
     * content as a message view; without it, the tip becomes the builder title. That title is
     * applied only when the dialog is first created.
     */
    protected void buildAndShowDialog(
            UpgradeRsp rsp, View.OnClickListener listener,
            DialogInterface.OnDismissListener dismissListener,boolean bShow) {

        if(FunctionWindowManager.getInstance().getCurrentActivity() == null ) return;

        String title= rsp.annotation;
        String leftText= rsp.description;
        String rightText= rsp.tipText;

        if(!StringUtils.isEmpty(title)){
            if(StringUtils.isEmpty(leftText)) {
                leftText = ResourceUtils.getString(ResourceIds.Strings.upgrade_notice_default_description);
            }
            if(StringUtils.isEmpty(rightText)) {
                rightText = ResourceUtils.getString(ResourceIds.Strings.install_ready_message);
            }

            String alertText = "";
            String centerText = "";

            if(bShow) {
                centerText = rightText;
            }
            else {
                alertText  = rightText;
            }

            View centerView = null, rightView = null;

            // Clears the reused dialog's content so repeated builds do not stack views.
            if(dialog != null) {
                dialog.getContentContainer().removeAllViews();
            }

            if(dialog == null) {
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle(alertText);
                builder.setAutoDismiss(false);
                builder.setPositiveButton(ResourceUtils.getString(ResourceIds.Strings.upgrade_notice_confirm));
                builder.setNegativeButton(ResourceUtils.getString(ResourceIds.Strings.dialog_later));
                dialog = builder.create();
            }

            dialog.setContentStyle(1,0);

            if(bShow) {
                Bitmap bitmap = null;
                DecodedImage di = ImageCacheManager.getInstance().getDecodedImage(rsp.imageUrl);
                if (di != null)
                    bitmap = di.getBitmap();

                if(bitmap != null && !bitmap.isRecycled()) {
                    QBImageView image = new QBImageView(AppContext.getContext());
                    image.setUseMaskForNightMode(true);

                    // The image is 85% of the shorter screen side minus the root padding, with its
                    // height scaled by the bitmap's aspect ratio. Example: on a 1080x1920 screen,
                    // 1080 × 0.85 = 918; with paddings of 24 + 24 that leaves 870. A 600x300
                    // bitmap then gets height 870 × 300 / 600 = 435.
                    int n = (int) (Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) * 0.85);
                    n -= dialog.getRootLayout().getPaddingLeft() + dialog.getRootLayout().getPaddingRight();
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            bitmap != null ? (int) ((float) n * bitmap.getHeight() / bitmap.getWidth()) : 0);
                    imageParams.bottomMargin = 1;

                    image.setLayoutParams(imageParams);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setImageBitmap(bitmap);

                    dialog.addHeaderView(image);
                }
            }

            // centerText is non-empty only when bShow is true, so the tip is added here only
            // alongside the image.
            if(!TextUtils.isEmpty(centerText)) {
                centerView = createMessageView(centerText);
                dialog.addContentView(centerView);

            }

            if(!TextUtils.isEmpty(leftText)) {
                rightView = createContentView(leftText);
                dialog.addContentView(rightView);
            }

            dialog.useCustomContent = true;
            // Listeners are set again on every build, so the latest ones passed in apply to the
            // reused dialog.
            dialog.setOnButtonClickListener(listener);
            dialog.setOnDismissListener(dismissListener);

            dialog.show();

        }
    }


    /**
     * Built the same way as createMessageView, but with no bottom margin and with the content text
     * size and color; used for the reply's description.
     */
    public View createContentView(String contentMsg) {
        HeadTextView content = new HeadTextView(AppContext.getContext());
        LinearLayout.LayoutParams contetParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contetParams.gravity = Gravity.CENTER;
        contetParams.leftMargin = ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_text_side_margin);
        contetParams.rightMargin = ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_text_side_margin);
        content.setLayoutParams(contetParams);
        content.setGravity(Gravity.CENTER);
        content.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceIds.Dimens.notice_content_text_size));
        content.setTextColor(ResourceUtils.getColor(ResourceIds.Colors.notice_content_text));


        content.setText(contentMsg);

        return content;
    }
}
