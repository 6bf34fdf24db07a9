/*
 * Builds the view for a mini notification: a horizontal row with an optional image, scaled down to
 * the content height, followed by text that fills the remaining width in at most two ellipsized
 * lines. It is created only through Builder, whose build method logs the settings and calls the
 * private constructor. Text and background colours go through resolveColor, which falls back to
 * defaults on empty or unparsable input and always replaces the alpha with DEFAULT_OPACITY.
 */
package com.quatato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatato.utils.QuatatoLogger;

@SuppressLint("ViewConstructor")
class MiniNotificationView extends LinearLayout {
    public static final int DEFAULT_FONT_SIZE = 15;
    public static final float DENSITY_FACTOR = 1.5f;
    public static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    /**
     * content image margin
     */
    public static final int DEFAULT_CONTENT_IMAGE_MARGIN = 30;
    /**
     * popup padding
     */
    public static final int DEFAULT_PADDING = 20;
    /**
     * Row height in dp, converted to pixels in the constructor.
     */
    public static final int DEFAULT_CONTENT_HEIGHT = 80;
    /**
     * Alpha byte applied to every resolved colour; 248 is 0xf8.
     */
    public static final int DEFAULT_OPACITY = 248;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xff2c2c2c;
    public static final int DEFAULT_HEIGHT = 120;
    private static final int MAX_LINES = 2;


    private MiniNotificationView(Context context, Bitmap bitmap, String msg, int textSize, String textColorString,
                                 String desiredBackgroundColor) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);

        // The row has full parent width and a fixed height of DEFAULT_CONTENT_HEIGHT dp in pixels.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getDIPScaledPixels(DEFAULT_CONTENT_HEIGHT));
        setLayoutParams(layoutParams);

        // set padding
        int padding = getDIPScaledPixels(13);
        setPadding(padding, padding, padding, padding);

        // set background
        int backgroundColor = resolveColor(desiredBackgroundColor, DEFAULT_BACKGROUND_COLOR);
        setBackgroundColor(backgroundColor);

        // set image of given image dimensions
        int contentHeight = getDIPScaledPixels(53);

        // Without a bitmap no image view is added, and the text takes the whole row.
        if (bitmap != null) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            // Images are only shrunk, never enlarged, and the width is scaled by the same factor
            // to keep the aspect ratio. Example at density 2: the content height is 106 pixels, so
            // a 300x200 bitmap becomes 159x106, while a 100x50 bitmap stays as it is.
            if (contentHeight < imageHeight) {
                imageWidth = (int) (imageWidth * ((float) contentHeight / imageHeight));
                imageHeight = contentHeight;
            }

            LayoutParams imageLayoutParams = new LayoutParams(imageWidth, imageHeight);
            imageLayoutParams.rightMargin = padding;
            imageLayoutParams.gravity = Gravity.CENTER;

            ImageView imageView = new ImageView(context);
            imageView.setId(R.id.notificationContent);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setImageBitmap(bitmap);

            addView(imageView);
        }

        //set text
        TextView textView = new TextView(context);

        // Zero width with weight 1 makes the text take whatever width the image and padding leave.
        LayoutParams tvLayoutParams = new LayoutParams(0, contentHeight, 1);
        textView.setLayoutParams(tvLayoutParams);

        textView.setMaxLines(MAX_LINES);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        // Zero or negative sizes, including the Builder's unset 0, fall back to DEFAULT_FONT_SIZE;
        // setTextSize takes sp.
        if (textSize <= 0) {
            textSize = DEFAULT_FONT_SIZE;
            textView.setTextSize(textSize );
        } else {
            textView.setTextSize(textSize);
        }
        int textColor = resolveColor(textColorString, DEFAULT_TEXT_COLOR);
        textView.setTextColor(textColor);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        addView(textView);
    }

    /**
     * Converts dp to pixels for the current screen: 13 dp at density 2 gives 26 pixels.
     */
    private int getDIPScaledPixels(int initial) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, initial, getContext().getResources().getDisplayMetrics());
    }

    /**
     * @param desiredColorString - in #RRGGBB
     * @return Color Int resolved from the given string, or default - with set alpha factor.
     */
    static int resolveColor(String desiredColorString, int defaultColor) {
        // Keeps the default for null or empty input, and after logging for any string
        // Color.parseColor rejects. Whatever alpha the string or the default carried is discarded:
        // "#FF0000" parses to 0xffff0000, masking gives 0xff0000, and OR with 248 << 24 gives
        // 0xf8ff0000.
        int resultColor = defaultColor;
        if (!TextUtils.isEmpty(desiredColorString)) {
            try {
                resultColor = Color.parseColor(desiredColorString);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                QuatatoLogger.errorLog("Failed to parse background color. Expected #RRGGBB, got: " + desiredColorString);
            }
        }
        return DEFAULT_OPACITY << 24 | (resultColor & 0xffffff);
    }

    /**
     * Fields left unset stay null or 0. An unset text size falls back to the default in the
     * constructor, and unset colours fall back in resolveColor.
     */
    static class Builder {

        private Context context;
        private Bitmap bitmap;
        private String message;
        private String textColor;
        private String backgroundColor;
        private int textSize;

        Builder(Context context) {
            this.context = context;
        }

        Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        Builder setMessage(String msg) {
            message = msg;
            return this;
        }

        Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        Builder setBackgroundColor(String colorString) {
            backgroundColor = colorString;
            return this;
        }

        /**
         * Logs the message, text size and text color before building; the background color and
         * bitmap are not logged.
         */
        public MiniNotificationView build() {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("Create new MiniNotification - message: \"");
            logMessage.append(message);
            logMessage.append("\", text size: ").append(textSize);
            logMessage.append(", text color: ").append(textColor);

            QuatatoLogger.log(QuatatoLogger.FRAMEWORK_LEVEL, logMessage.toString());
            return new MiniNotificationView(context, bitmap, message, textSize, textColor, backgroundColor);
        }

    }

}
