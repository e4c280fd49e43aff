package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltevel.tv.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    /** From the manifest's launcher activity the splash loads the catalogue and opens the home rows. */
    @Test
    public void launcherReachesHomeRows() {
        AppDriver app = new AppDriver();
        app.launch();
        assertEquals(MainActivity.class, app.current().getClass());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("电视剧"));
        assertTrue(texts.toString(), texts.contains("猜你喜欢"));
        assertTrue(texts.toString(), texts.contains("长安月明"));
        assertTrue(app.server.calls("/tv/main/").size() > 0);
    }
}
