/*
 * Runs the app's launcher activity under Robolectric from a plain main method, draws its window
 * into a PNG file and prints the text of each tab. main and the test share only the "png" system
 * property, so the output path reaches the test run by JUnitCore. NATIVE graphics mode is needed
 * so that drawing the decor view produces real pixels.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, under Robolectric (the host's part and no more): the
 * MAIN/LAUNCHER activity of the manifest, then prints the texts each tab shows and saves a PNG of
 * the first one. Usage: StartApp [png path]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        // The path is set before the test runs, because the test reads it back from the same
        // property.
        System.setProperty("png", args.length > 0 ? args[0] : "target/screen.png");
        Result result = JUnitCore.runClasses(StartApp.class);
        // Only failure traces are printed, and the exit code is 0 when the run passed and 1 when
        // it did not, so a script can check the result.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class is read from the package's launch intent, so the run follows whatever
        // the manifest marks as MAIN/LAUNCHER.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Idling lets work the activity posted while starting finish before the window is measured
        // and drawn.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the PNG matches the window as set
        // up.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Each tab is selected without animation and the looper is idled, so its fragment's views
        // exist before they are printed.
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab, false);
            shadowOf(getMainLooper()).idle();
            System.out.println("== " + pager.getAdapter().getPageTitle(tab));
            print(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView());
        }
        System.out.println("PNG saved to " + png);
    }

    /**
     * A ListView prints every adapter item's toString, including rows not on screen, and is not
     * walked further; a TextView prints only while shown; any other ViewGroup is walked child by
     * child.
     */
    private static void print(View view) {
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getCount(); i++) {
                System.out.println("  " + ((ListView) view).getItemAtPosition(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
