package cn.lorvaria.qqcarbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app from its launcher activity against the stand-in server, with Robolectric as
 * the Android host, until MainActivity shows its first tab's list. Run with `mvn -q test -Dtest=Launch`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

    @Test
    public void launch() throws Exception {
        List<String> passed = new ArrayList<String>();
        View list = launchToFirstList(passed);
        System.out.println(String.join(" → ", passed));
        // A fixed 20 steps give the pictures time to load before the screen is drawn.
        for (int i = 0; i < 20; i++) {
            step(); // the pictures arrive
        }
        View root = list.getRootView();
        printTexts(root);
        // The root must already be laid out, because Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must exist there.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    /**
     * Prints non-empty texts depth first, in child order.
     */
    private static void printTexts(View view) {
        // Hidden or fully clipped views are skipped together with all their children, so only
        // on-screen text is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
