package com.talsaza.femas.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() throws Exception {
        assertEquals("确定", RuntimeEnvironment.getApplication().getString(R.string.femas_ok));
        assertEquals("com.talsaza.femas.app", RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().getAssets().open("www/index.html").close();
        androidx.appcompat.app.AppCompatActivity a = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
    }
}
