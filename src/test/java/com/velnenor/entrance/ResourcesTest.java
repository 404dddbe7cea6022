package com.velnenor.entrance;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.advancedwidget.entrance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first commit's R ids resolve to the resources that res/ defines (public.xml pins them). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void stringsResolveThroughTheFirstCommitsR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Entrance", context.getString(R.string.app_name));
    }
}
