/*
 * The start command's host: runs the app's launcher in Robolectric against the stand-in backend
 * and saves each screen it reaches as a PNG under target/start/ (the launcher's login form, then,
 * after logging in with the seeded trainer, MainActivity).
 * Run it with: mvn -B test -Pstart (the profile picks Robolectric's native graphics where it is
 * published; elsewhere the app runs the same but the pictures stay blank).
 */
package standin.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.syrevan.BalanceClub.MainActivity;
import com.syrevan.BalanceClub.R;
import com.syrevan.BalanceClub.VirtualGymLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Activity launcher = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        Activity form = open(shadowOf(launcher).getNextStartedActivity());
        save(form, "1-launcher.png");

        ((EditText) form.findViewById(R.id.editTextUsername)).setText("ana.trainer");
        ((EditText) form.findViewById(R.id.editTextPassword)).setText("balance2026");
        form.findViewById(R.id.buttonLogin).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(form).getNextStartedActivity();
            Thread.sleep(10);
        }
        if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()))
            save(open(next), "2-main.png");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
