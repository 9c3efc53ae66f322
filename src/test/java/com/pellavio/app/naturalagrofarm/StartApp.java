package com.pellavio.app.naturalagrofarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the host does (README: the start command): the replacement web API
 * server, then SplashScreen, which routes by the saved login; the screen it lands on is drawn to
 * target/screens/ and named on the console. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Web API replacement at " + Host.server.baseUrl());
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = Host.nextStarted();
        Activity activity = Robolectric.buildActivity(Host.activityClass(next), next).setup().get();
        long settle = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > settle);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + activity.getClass().getName() + ", drawn to " + png);
    }
}
