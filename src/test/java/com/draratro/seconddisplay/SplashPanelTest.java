package com.draratro.seconddisplay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashPanelTest {

    @Test
    public void showsAndHidesProgressWithConnectingText() {
        SplashPanel panel = new SplashPanel(RuntimeEnvironment.getApplication(), null);
        View bar = panel.findViewById(R.id.splash_progressbar);
        TextView text = (TextView) panel.findViewById(R.id.splash_connecting_text);
        assertEquals("Connecting…", text.getText().toString());

        panel.hideProgress();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, text.getVisibility());

        panel.showProgress();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
    }
}
