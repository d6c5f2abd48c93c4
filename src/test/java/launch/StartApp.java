package launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weather.forecast.weatherchannel.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        // This is set before the activity is created, so code that reads weather.standin during
        // startup sees the server's URL.
        System.setProperty("weather.standin", server.url());
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        show(activity, "start-1");
        String click = System.getProperty("click");
        if (click != null) {
            // find returns null when no view has that text, and that makes this call throw.
            find(activity.getWindow().getDecorView(), click).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The activity class is loaded from the recorded intent's component name, and the
            // intent itself is passed so its extras reach the new activity. A click that starts
            // nothing leaves next null, and this line throws.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(activity, "start-2");
        }
        // The server is not stopped if anything above throws.
        server.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        // 300 rounds of idling and 10 ms sleeps take about three seconds. They give posted and
        // background work time to reach the main looper before capture.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // The decor view has a size only after layout. The native graphics mode set on the class
        // is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file fails.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/" + name + ".png");
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // entirely.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled or spanned text still matches. The search
        // is depth first and the first match wins, including views that are not shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
