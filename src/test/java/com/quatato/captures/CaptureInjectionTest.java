package com.quatato.captures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatato.CapturePointsDataSender;
import com.quatato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureInjectionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    private final CapturePointsDataSender sender = new CapturePointsDataSender() {
        @Override
        public void sendCapturePointsBundle(String destinationUrl, ArrayMap<String, String> bundle) {
            sent.add(destinationUrl + " " + bundle);
        }

        @Override
        public void sendTrackingPointFromCaptureId(String destinationUrl, String captureName) {
            sent.add(destinationUrl + " tracker " + captureName);
        }
    };

    @Test
    public void checkBoxChangesAreSentOnceQuietAndTheAppListenerKeepsWorking() {
        ViewMetaInformationHelper.setMetaTagKey(R.id.one_view_tag_key);
        final List<Boolean> appSeen = new ArrayList<>();
        CompoundButton.OnCheckedChangeListener appListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appSeen.add(isChecked);
            }
        };
        CheckBox checkBox = new CheckBox(context);
        checkBox.setOnCheckedChangeListener(appListener);
        TextView text = new TextView(context);

        BaseOnSubmitCapture.injectCapture(checkBox, "c1", "/Main", sender);
        BaseOnSubmitCapture.injectCapture(checkBox, "c1", "/Main", sender);
        BaseOnSubmitCapture.injectCapture(text, "c2", "/Main", sender);
        assertTrue(ViewMetaInformationHelper.isCaptureInjected(checkBox));
        assertFalse(ViewMetaInformationHelper.isCaptureInjected(text));

        checkBox.setChecked(true);
        checkBox.setChecked(false);
        checkBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[/Main {c1=ON}]", sent.toString());
        assertEquals("[true, false, true]", appSeen.toString());

        BaseOnSubmitCapture.ejectCapture(checkBox);
        assertFalse(ViewMetaInformationHelper.isCaptureInjected(checkBox));
        checkBox.setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, sent.size());
        assertEquals(4, appSeen.size());
    }
}
