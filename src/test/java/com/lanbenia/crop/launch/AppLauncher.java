package com.lanbenia.crop.launch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanbenia.crop.R;
import com.lanbenia.crop.testing.ServerRule;
import com.lanbenia.crop.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import promo.dialog.PrivacyDialog;

/**
 * Starts the app the way Android does (InitApp on an offline device, then the launcher activity)
 * against the stand-in server, accepts the consent dialog as a new user would, and writes the home screen to
 * target/home.png.
 * Run with: mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * The exit code is 0 only when the test passed, so the Maven step fails otherwise.
     */
    public static void main(String[] args) {
        // Retrofit delivers callbacks on the main thread only where the VM calls itself Dalvik
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is idled so that the consent dialog is added before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        PrivacyDialog consent = (PrivacyDialog) home.getSupportFragmentManager().findFragmentByTag("privacyDialog");
        // The dialog is absent when consent was already stored. The home screen is then captured
        // as it is.
        if (consent != null) {
            consent.requireView().findViewById(R.id.action_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = home.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw write real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        // This relative path resolves against the working directory, which is the project folder
        // under Maven.
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to " + file.getAbsolutePath());
    }
}
