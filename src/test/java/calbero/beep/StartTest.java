/*
 * Opens Main through a launcher intent with nothing stored, lays its window out at 480 by 800,
 * prints the visible texts of each list row joined with " | ", and saves the drawn screen as a
 * PNG. It then checks the title and the two sample rows. Native graphics mode is needed so that
 * drawing produces real pixels.
 */
package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: Main opened as the launcher opens it on a fresh install. Prints what
 * the screen shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartListsTheTwoSampleAlarms() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("calbero.beep", "calbero.beep.Main");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title: " + main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.main_items);
        View root = main.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exact sizes, so the layout matches
        // the 480 by 800 bitmap drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With no view to recycle, getView inflates a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.item_title, R.id.item_start, R.id.item_stop, R.id.item_days, R.id.item_notes}) {
                TextView text = row.findViewById(id);
                // Fields that are not visible are skipped, so a row prints only what the screen
                // shows.
                if (text.getVisibility() == View.VISIBLE) rows.append(text.getText()).append(" | ");
            }
            rows.append('\n');
        }
        System.out.print(rows);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates the target folder if it is missing, so the FileOutputStream can open the
        // file.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(main.getString(R.string.app_name), String.valueOf(main.getSupportActionBar().getTitle()));
        // The first row is a spoken alarm from 08:00 to 21:00; the text before its day list holds
        // only its title, start and stop.
        assertEquals(main.getString(R.string.alarm_says) + " | 08:00 | 21:00 | ", rows.substring(0, rows.indexOf("Mon")));
        assertEquals(2, list.getAdapter().getCount());
        // The second sample is an alarm clock at 08:00 on weekdays, titled alarm_alarm followed by
        // " #1".
        assertTrue(rows.toString().contains(main.getString(R.string.alarm_alarm) + " #1 | 08:00 | Mon, Tue, Wed, Thu, Fri | "));
    }
}
