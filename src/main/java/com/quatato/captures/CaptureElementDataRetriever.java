/*
 * Turns a view's current state into a string value. getOnLoadElementData picks a reader by
 * instanceof checks in a fixed order, and each reader formats one property: toggles give "ON" or
 * "OFF", seek bars, number pickers and rating bars give their number as text, date and time
 * pickers go through their formatters, and web views give their current URL. A null view, a view
 * of an unlisted type, or a radio group with nothing checked gives null.
 */
package com.quatato.captures;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quatato.utils.QuatatoLogger;

public class CaptureElementDataRetriever {

    public static String getOnLoadElementData(View view) throws IllegalArgumentException, DataCaptureException {
        if (view == null) {
            QuatatoLogger.errorLog("Attempt to capture data: view shouldn't be null");
            return null;
        } else if (view instanceof CompoundButton) {
            CompoundButton compoundButton = (CompoundButton) view;
            return getCompoundViewData(compoundButton);
        } else if (view instanceof RadioGroup) {
            RadioGroup group = (RadioGroup) view;
            int checkedId = group.getCheckedRadioButtonId();
            if (checkedId != RadioGroup.NO_ID) {
                // Finds the checked child by its id and reports its label, so a checked button
                // labelled "Yes" gives "Yes".
                RadioButton radioButton = (RadioButton) view.findViewById(checkedId);
                CharSequence text = radioButton.getText();
                return text.toString();
            }
        } else if (view instanceof CheckedTextView) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            return getCheckedTextViewData(checkedTextView);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return getTextViewData(textView);
        } else if (view instanceof WebView) {
            WebView webView = (WebView) view;
            return getWebViewData(webView);
        } else if (view instanceof DatePicker) {
            DatePicker datePicker = (DatePicker) view;
            return getDatePickerData(datePicker);
        } else if (view instanceof TimePicker) {
            TimePicker timePicker = (TimePicker) view;
            return getTimePickerData(timePicker);
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            return getSeekBarData(seekBar);
        } else if (view instanceof NumberPicker) {
            NumberPicker numberPicker = (NumberPicker) view;
            return getNumberPickerData(numberPicker);
        } else if (view instanceof RatingBar) {
            RatingBar ratingBar = (RatingBar) view;
            return getRatingBarData(ratingBar);
        } else {
            QuatatoLogger.errorLog("Unknown view type " + view.getClass().getSimpleName() + ". Can't retrieve data.");
        }

        // Reached for a radio group with no checked button and for unknown view types.
        return null;
    }

    static String getCompoundViewData(CompoundButton view) {
        boolean checked = view.isChecked();
        return checked ? "ON" : "OFF";
    }

    static String getTextViewData(TextView textView) {
        CharSequence text = textView.getText();
        return text.toString();
    }

    static String getDatePickerData(DatePicker datePicker) {
        int year = datePicker.getYear();
        // DatePicker months are zero-based (January is 0), and the value goes to DateDataFormatter
        // unchanged.
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        return DateDataFormatter.formatDate(year, month, day);
    }

    static String getTimePickerData(TimePicker timePicker) {
        // getHour and getMinute exist only from API 23. Older devices use the deprecated
        // getCurrentHour and getCurrentMinute, whose Integer results are unboxed here. Both give
        // the hour in 0 to 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int timePickerHour = timePicker.getHour();
            int timePickerMinute = timePicker.getMinute();

            return TimeDataFormatter.formatTime(timePickerHour, timePickerMinute);
        } else {
            int timePickerHour = timePicker.getCurrentHour();
            int timePickerMinute = timePicker.getCurrentMinute();

            return TimeDataFormatter.formatTime(timePickerHour, timePickerMinute);
        }
    }

    static String getCheckedTextViewData(CheckedTextView checkedTextView) {
        boolean checked = checkedTextView.isChecked();
        return checked ? "ON" : "OFF";
    }

    static String getSeekBarData(SeekBar seekBar) {
        int value = seekBar.getProgress();

        return String.valueOf(value);
    }

    static String getNumberPickerData(NumberPicker numberPicker) {

        int num = numberPicker.getValue();

        return String.valueOf(num);
    }

    static String getRatingBarData(RatingBar ratingBar) {

        // The float is printed as is, so three and a half stars gives "3.5" and four stars gives
        // "4.0".
        float value = ratingBar.getRating();

        return String.valueOf(value);
    }

    static String getWebViewData(WebView webView) {
        return webView.getUrl();
    }
}
