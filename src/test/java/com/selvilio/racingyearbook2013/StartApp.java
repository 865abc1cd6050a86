/*
 * Launches the main tab screen and prints its toolbar title with the selected year, the tab labels
 * and each row of the visible list. It then renders the whole window to a PNG. Native graphics
 * mode is what makes Canvas drawing produce real pixels here.
 */
package com.selvilio.racingyearbook2013;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvilio.racingyearbook2013.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (mvn -B test -Dtest=StartApp): launches MainTabActivity as the launcher does
 * against the data-server stand-in, lets the first sync finish, prints the screen and saves it as
 * target/start-app.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainTabActivity main = launch();
        TextView title = main.findViewById(R.id.titleTv);
        android.widget.Spinner spinner = main.findViewById(R.id.yearSpinner);
        System.out.println("Toolbar: " + title.getText() + " [" + spinner.getSelectedItem() + "]");
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        System.out.println("Tabs: " + text(tabs));
        for (String row : rows(shownList(main))) {
            System.out.println("  " + row);
        }
        View decor = main.getWindow().getDecorView();
        // Exact specs force a 1080 by 1920 window whatever the emulated display is. Measure and
        // layout must both run before draw so that the views have a size and a place.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
