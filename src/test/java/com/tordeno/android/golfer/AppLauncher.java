package com.tordeno.android.golfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordeno.android.stubserver.ClubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would, outside the test suite (its name matches none of surefire's patterns):
 *   mvn -q test -Dtest=AppLauncher [-Dlaunch.member=1001] [-Dlaunch.steps="Tee Times;Member Tee Time"] [-Dlaunch.seconds=3]
 * The stand-in server in-process, the real Application, the manifest's launcher activity (the sign-in stand-in:
 * the member number is typed and Sign In tapped), the activities it opens; then each step taps the view or dialog
 * entry showing that text or described so ("type:TEXT" types into the focused screen's first text field instead). After each
 * screen: its visible texts on stdout and a PNG in target/launch/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private Activity activity;
    private int shot;

    /** Before the Application starts, so that its first config call reaches the server, as it would on a phone. */
    @BeforeClass
    public static void startServer() throws Exception {
        ClubServer.start();
    }

    @Test
    public void launch() throws Exception {
        ClubServer server = Robo.freshApp();
        Robo.grantAllPermissions();
        Intent intent = Robo.app().getPackageManager().getLaunchIntentForPackage(Robo.app().getPackageName());
        activity = start(intent);
        follow();
        if (activity instanceof SignInActivity) {
            step("type:" + System.getProperty("launch.member", "1001"));
            step(Robo.app().getString(R.string.sign_in));
        }
        String steps = System.getProperty("launch.steps", "");
        for (String s : steps.split(";"))
            if (!s.trim().isEmpty())
                step(s.trim());
        server.requests.forEach(r -> System.out.println("SERVER " + r));
    }

    private void step(String text) throws Exception {
        System.out.println("STEP " + text);
        if (text.startsWith("type:")) {
            EditText field = find(activity.getWindow().getDecorView(), EditText.class, null);
            field.setText(text.substring(5));
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            View target = find(root, View.class, text);
            if (target == null) throw new AssertionError("nothing shows \"" + text + "\"");
            for (View v = target; v.getParent() instanceof View && !(v.getParent() instanceof ListView); v = (View) v.getParent())
                if (!target.isClickable() && v.isClickable()) target = v;   // a list row's text: tap the row
            ViewGroup parent = (ViewGroup) target.getParent();
            // A text inside a clickable row or tile taps the row.
            View clickable = target;
            while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AdapterView))
                clickable = (View) clickable.getParent();
            if (parent instanceof ListView)
                ((AdapterView<?>) parent).performItemClick(target, parent.indexOfChild(target), 0);
            else
                (clickable.isClickable() ? clickable : target).performClick();
        }
        follow();
    }

    /** Idles, then follows the activities started, and reports the screen. */
    private void follow() throws Exception {
        long seconds = Long.getLong("launch.seconds", 3);
        for (int hop = 0; hop < 5; hop++) {
            Robo.settle(seconds * 1000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null) {
                System.out.println("INTENT " + next);
                break;
            }
            activity = start(next);
        }
        report();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("LAUNCH " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls, String text) {
        if (!v.isShown()) return null;
        if (cls.isInstance(v) && (text == null || text.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
                || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))))
            return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) return found;
            }
        return null;
    }

    private void report() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = activity.getWindow().getDecorView();
        System.out.println("SCREEN " + activity.getClass().getName() + " " + root.getWidth() + "x" + root.getHeight());
        printTexts(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.dir", "target/launch"), (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID || v.getId() < 0x01000000 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
            System.out.println("TEXT " + v.getClass().getSimpleName() + id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
