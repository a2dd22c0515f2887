/*
 * Boots the app for a person to look at rather than to assert on. A local DriveServer is started
 * and its URL is put in a system property. LiteActivity is then set up and laid out, and its
 * toolbar title, tab titles and category headlines are printed. Last, the drawn window is written
 * out as a PNG; native graphics mode makes the draw produce real pixels.
 */
package dk.velvatec.sewingpatterns.lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.sewingpatterns.lite.app.LiteActivity;
import localdrive.DriveServer;

/**
 * The program's start on this machine: Robolectric starts LiteApplication and LiteActivity from
 * the manifest, as a device would, with the Google Drive replacement started for backup and restore.
 * Prints the first screen and saves it as target/start.png.
 * Run with: mvn -q test -Dtest=Start (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The Google Drive replacement that backup and restore reach, on the port drive.port gives
        // (a free one by default).
        DriveServer drive = new DriveServer(Integer.getInteger("drive.port", 0));
        // The URL goes into drive.url before the activity is built, so code that reads the
        // property during start finds it.
        System.setProperty("drive.url", drive.getUrl());
        System.out.println("Google Drive replacement: " + drive.getUrl());

        LiteActivity activity = Robolectric.buildActivity(LiteActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The layout gives the decor view its size; without it the width and height below are 0
        // and createBitmap throws.
        Screen.idle(root);

        System.out.println("Toolbar: " + Screen.title(root));
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("Tab: " + tabs.getItem(i).getTitle());
        }
        for (String name : Screen.texts(root, R.id.headline_text)) {
            System.out.println("Category: " + name);
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/start.png");
    }
}
