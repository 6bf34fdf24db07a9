/*
 * Shows an optimization as a full-screen notification. show() first calls the base class, then
 * draws the covered activity's decor view into a quarter-scale bitmap, box-blurs it and keeps it
 * as backgroundBitmap for getBackgroundBitmap, and only then starts FullScreenNotificationScreen.
 * The positive, negative and neutral actions each pick the first response with that sentiment and
 * either open its target or send its code. Time expiry and dismissWithAnimation both go through
 * dismiss, which closes the registered view, if there is one, and then consumes the notification.
 */
package com.quatato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A notification shown on its own screen, FullScreenNotificationScreen, over a blurred picture of
 * the activity it covers.
 */
class FullscreenNotification extends AndroidNotificationBase {
    /**
     * Each side is divided by 4: a 1080x1920 decor view gives a 270x480 bitmap, 16 times fewer
     * pixels to blur.
     */
    private static final int BACKGROUND_SCALE = 4;
    /**
     * Each pass averages up to 2*6+1 = 13 pixels, which spans about 52 screen pixels at quarter
     * scale.
     */
    private static final int BLUR_RADIUS = 6;

    interface FullscreenNotificationViewInterface {
        void dismiss();
    }

    /**
     * Null until something registers through setFullscreenNotificationView; dismiss skips it while
     * it is null.
     */
    private FullscreenNotificationViewInterface view;
    private Bitmap backgroundBitmap;

    @Override
    TYPE getType() {
        return TYPE.FULL;
    }

    void setFullscreenNotificationView(FullscreenNotificationViewInterface view) {
        this.view = view;
    }

    Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    @Override
    void show(Activity activity) {
        super.show(activity);
        // Captured before startActivity, so the bitmap shows the activity's views as they are now.
        backgroundBitmap = blur(takeScreenshot(activity.getWindow().getDecorView()));
        activity.startActivity(new Intent(activity, FullScreenNotificationScreen.class));
    }

    @Override
    void dismiss() {
        if (view != null) {
            view.dismiss();
        }
        // Runs whether or not a view was registered.
        consume();
    }

    @Override
    void dismissWithAnimation() {
        dismiss();
    }

    @Override
    void onConfigurationWillChange() {
    }

    @Override
    public void onPositiveAction() {
        respond(OptimizationResponse.SENTIMENT.POSITIVE);
    }

    @Override
    public void onNegativeAction() {
        respond(OptimizationResponse.SENTIMENT.NEGATIVE);
    }

    @Override
    public void onNeutralAction() {
        respond(OptimizationResponse.SENTIMENT.NEUTRAL);
    }

    @Override
    public void onNotificationTimeExpired() {
        dismiss();
    }

    @Override
    public void sendResponse(OptimizationResponse response) {
        // With no sender set, the response is dropped without notice.
        if (notificationResponseSender != null) {
            notificationResponseSender.sendResponseCodeForOptimizationPoint(response.getCode(), contextInteraction);
        }
    }

    /**
     * Opens the target of the response of that sentiment; the redirect reports the code, else it
     * is sent here.
     */
    private void respond(OptimizationResponse.SENTIMENT sentiment) {
        // Only the first response matching the sentiment is used; with null responses, or no
        // match, the action does nothing.
        if (responses != null) {
            for (OptimizationResponse response : responses) {
                if (sentiment.equals(response.getSentiment())) {
                    // When openResponseTarget returns false, no redirect has reported the code, so
                    // it is sent from here instead.
                    if (!openResponseTarget(response)) {
                        sendResponse(response);
                    }
                    return;
                }
            }
        }
    }

    private static Bitmap takeScreenshot(View root) {
        // Math.max(1, ...) keeps the bitmap at least 1x1, since createBitmap rejects a zero size,
        // as it would get from a view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth() / BACKGROUND_SCALE),
                Math.max(1, root.getHeight() / BACKGROUND_SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The 1/4 canvas scale draws the full-size view into the smaller bitmap.
        canvas.scale(1f / BACKGROUND_SCALE, 1f / BACKGROUND_SCALE);
        root.draw(canvas);
        return bitmap;
    }

    /**
     * Box blur, a horizontal pass then a vertical one.
     */
    private static Bitmap blur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows first: each line is width pixels long with neighbours 1 apart. Then columns: each
        // line is height pixels long with neighbours width apart, and column x starts at index x.
        pixels = blurPass(pixels, width, height, 1, width);
        pixels = blurPass(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours along lines of the given length; step moves along a
     * line, lineStep from one line to the next.
     */
    private static int[] blurPass(int[] in, int length, int lines, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                // The window is clipped at each end of the line: at i = 2 it spans 0..8, 9 pixels
                // instead of 13.
                int from = Math.max(0, i - BLUR_RADIUS);
                int to = Math.min(length - 1, i + BLUR_RADIUS);
                for (int k = from; k <= to; k++) {
                    int pixel = in[line * lineStep + k * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make the
                    // alpha of opaque pixels negative.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                // Dividing by the real count n keeps edge pixels from darkening, and each average
                // stays within 0..255, so the shifted channels never overlap.
                int n = to - from + 1;
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
