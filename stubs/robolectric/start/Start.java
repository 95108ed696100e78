package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowLooper;

import standin.web.StreamingServices;

/**
 * Starts the program with Robolectric as its Android host (the host's part only): Robolectric creates
 * the flavour's MainApplication and launches its activity from the manifest, with the device stand-in
 * of stubs/robolectric/standin and the streaming services' replacement serving stubs/streaming-catalogue.json
 * (or the file -Dstandin.catalogue names); discovery runs for a few seconds of the host's clock, then a screenshot
 * and the view tree go into target/start-FLAVOUR.png and .txt.
 * Run: mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dflavour=base]
 * (-Dtest=StartTablet starts it on a tablet's screen, with the tablet layout)
 */
@RunWith(Start.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    private static boolean base() {
        return "base".equals(System.getProperty("flavour"));
    }

    /** Picks the flavour's application class, as the flavour's own manifest would, as the config of each test. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Host::flavourConfig).build());
        }

        @SuppressWarnings("unchecked")
        private static Config flavourConfig() {
            String name = base() ? "com.drataro.upnpcontroller.MainApplication" : "com.velvenia.lumincontroller.MainApplication";
            try {
                return new Config.Builder().setApplication((Class<? extends Application>) Class.forName(name)).build();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        if (System.getProperty("standin.library") == null) {
            System.setProperty("standin.library", "stubs/platinum-library.tsv");
        }
        StreamingServices web = new StreamingServices().start(System.getProperty("standin.catalogue", "stubs/streaming-catalogue.json"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = base()
                ? new Intent(app, Class.forName("com.drataro.upnpcontroller.view.MainActivity"))
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Discovery starts on the controller's own threads after real sleeps, so real time passes too.
        for (int second = 0; second < 10; second++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        String flavour = base() ? "base" : "lumin";
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/start-" + flavour + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder tree = new StringBuilder();
        describe(root, "", tree);
        try (OutputStream out = new FileOutputStream("target/start-" + flavour + ".txt")) {
            out.write(tree.toString().getBytes(StandardCharsets.UTF_8));
        }
        web.stop();
        System.out.println("Started " + app.getClass().getName() + " with " + activityClass.getName() + "; screenshot and view tree in target/start-" + flavour + ".*");
    }

    private static void describe(View view, String indent, StringBuilder out) throws IOException {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            out.append(" (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
