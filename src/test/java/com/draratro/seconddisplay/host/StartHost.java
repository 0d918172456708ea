/*
 * Runs the app under Robolectric as one simulated phone and drives it from standard input, one
 * command a line, until the input ends or no activity is left. runApp starts the local servers,
 * sets up the network, speech recogniser and accelerometer, launches the launcher activity, and
 * then loops: command acts on the top activity or window, and settle lets time pass and calls
 * follow. follow pushes activities the app started and closes those that finished, on mStack,
 * moving each controller through pause, stop and destroy in the order a device uses. Everything
 * the host observes is printed to standard output, with failures shown as "!" lines. When
 * START_DATA is set, the phone's data directory is copied in from it before the run and back out
 * afterwards.
 */
package com.draratro.seconddisplay.host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.SoundPool;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Selection;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.seconddisplay.functions.settings.SoundEffect;
import com.draratro.seconddisplay.standin.ActivityLogStandIn;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.standin.NtpStandIn;
import com.draratro.seconddisplay.standin.SocialStandIn;
import com.draratro.seconddisplay.widget.WidgetProvider;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start host: runs the app under Robolectric as a device would and drives it with commands
 * read from standard input, one a line (the README's "Start"). It is the host's part, not a
 * feature of the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowProcessMemoryInfo.class, ShadowWebViewAsDevice.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartHost {

    // The slice waitFor works in: it sleeps this long in real time, then advances the looper by
    // the same amount, so "wait 120" goes 50, 50, 20.
    private static final long STEP_MS = 50;
    // The time settle lets pass after launch and after screen, shot and wait, so a pending layout
    // or draw runs without moving animations on much.
    private static final long FRAME_MS = 16;
    /** The time a finger or key takes to come again: smooth scrolls and clicks end in it. */
    private static final long INPUT_MS = 300;
    /** A page's status for a certificate that the phone doesn't trust. */
    private static final int UNTRUSTED = -2;
    // These are static so that the static @AfterClass method can stop them. Each stays null if
    // startStandIns fails before creating it, which is why stopStandIns checks each one.
    private static DeviceStandIn sDevices;
    private static ActivityLogStandIn sLog;
    private static SocialStandIn sSocial;
    private static NtpStandIn sNtp;
    /** START_DATA: a folder that keeps the phone's data and the devices' registrations. */
    private static final String KEPT = System.getenv("START_DATA");

    /** An activity on the back stack, with the request it was started for (-1: none). */
    private record Entry(ActivityController<? extends Activity> controller, Intent intent,
            int requestCode) {
        /**
         * The controller always returns the same Activity instance, so an entry names one activity
         * for its whole time on the stack.
         */
        Activity activity() {
            return controller.get();
        }
    }

    // The top of the stack is the head: push adds there, peek reads it, and iteration runs from
    // the top down to the first screen.
    private final Deque<Entry> mStack = new ArrayDeque<>();
    // The number of toasts already printed. follow prints only the latest text when the count has
    // grown, so two toasts shown within one settle print once, with the second text.
    private int mToasts;
    /** How often each raw sound had played, by resource id. */
    private final Map<Integer, Integer> mSounds = new HashMap<>();
    /** The speech recognition that listens, which speak answers; null while none does. */
    private Intent mRecognition;
    /** The phone's accelerometer, and the home-screen widget once one is placed (0: none). */
    private Sensor mAccelerometer;
    // 0 until widget() first places the widget; after that it is the id that createWidget
    // returned.
    private int mWidgetId;

    /** Runs the host without JUnit's own output. */
    public static void main(String[] args) {
        // JUnitCore runs the single test without a console listener, so the only output is the
        // host's own plus the trace of any failure. The exit code is 0 when run passed and 1
        // otherwise.
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Started just before the app, once the host is up, so that the devices' standby starts
     * with the app.
     */
    private static void startStandIns() throws IOException {
        // Each server's address is read back after construction and published as a seconddisplay.*
        // system property. With LazyApplication ON, the application is created only at the later
        // getApplication call in runApp, so these are set before it exists.
        sDevices = new DeviceStandIn(0, 0);
        System.setProperty("seconddisplay.discovery", sDevices.getSearchAddress());
        System.setProperty("seconddisplay.wol", sDevices.getWolAddress());
        sLog = new ActivityLogStandIn(0);
        System.setProperty("seconddisplay.activitylog", sLog.getAddress());
        // START_SOCIAL=ssl: the social server's certificate is one the phone doesn't trust.
        sSocial = new SocialStandIn(0);
        System.setProperty("seconddisplay.social", "ssl".equals(System.getenv("START_SOCIAL"))
                ? sSocial.getUntrustedAddress() : sSocial.getAddress());
        sNtp = new NtpStandIn(0);
        System.setProperty("seconddisplay.ntp", sNtp.getAddress());
        // With START_DATA set, the folder is created and DeviceStandIn is told to keep its
        // registrations in a file there, so they last from one run to the next.
        if (KEPT != null) {
            Files.createDirectories(Paths.get(KEPT));
            sDevices.keepRegistrations(Paths.get(KEPT, "registrations.txt"));
        }
    }

    @AfterClass
    public static void stopStandIns() {
        // Each stop is guarded, because startStandIns may have thrown before a later server was
        // made.
        if (sDevices != null) {
            sDevices.stop();
        }
        if (sLog != null) {
            sLog.stop();
        }
        if (sSocial != null) {
            sSocial.stop();
        }
        if (sNtp != null) {
            sNtp.stop();
        }
    }

    @Test
    public void run() throws Exception {
        // The phone's data is put in place before the application starts and reads it.
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists(
                com.draratro.seconddisplay.view.R.class.getPackage().getName() + "-dataDir");
        if (KEPT != null) {
            // The copy comes before runApp, because runApp's first getApplication creates the app,
            // and it reads this directory.
            copy(Paths.get(KEPT, "phone"), data);
        }
        try {
            runApp();
        } finally {
            // The copy back sits in finally, so whatever the app wrote is kept even when runApp
            // throws.
            if (KEPT != null) {
                copy(data, Paths.get(KEPT, "phone"));
            }
        }
    }

    // Mirrors one tree into another. When the source is not a directory, as on a first run with an
    // empty START_DATA, nothing is copied. Files present only in the target are left in place.
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        // Files.walk yields each directory before its contents, so createDirectories has run by
        // the time a file in that directory is copied. The stream is closed by try-with-resources.
        try (var paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string. Path.resolve given a Path from
                // another file system provider throws ProviderMismatchException, and going through
                // a string avoids that.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void runApp() throws Exception {
        // The windows are drawn frame by frame as time passes, as a device's are, so that view
        // animations (a fragment's slide) run and end and a view that leaves is no longer drawn.
        ShadowView.setUseRealDrawTraversals(true);
        // The servers come first: the application is created on the next line and must find their
        // system properties already set.
        startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        // The phone is on the home network's Wi-Fi; START_NETWORK=none leaves it with no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo("none".equals(System.getenv("START_NETWORK")) ? null
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, true,
                                NetworkInfo.State.CONNECTED));
        // The phone has a speech recogniser, which speak answers.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "host.speech";
        recognizer.activityInfo.name = "host.speech.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        // The sensor is kept in a field, so that sensor() can send events from it to every
        // registered listener.
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(mAccelerometer);
        // A null launch intent means no activity is filtered for MAIN and LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest has no launcher activity");
        }
        // Request code -1 marks the launch as not started for a result, so closing it never
        // delivers a result to anything.
        start(launch, -1);
        // One frame after launch lets the first layout run, and lets follow push any activity the
        // launcher starts straight away.
        settle(FRAME_MS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        // The stack is checked before readLine, so once the last screen closes the loop ends
        // without waiting for more input.
        while (!mStack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // System.console() is null whenever input or output is not a terminal, as with a piped
            // script. Each command is then echoed, so the output shows which line caused what.
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            // Any failure in a command is printed, and the loop goes on with the next line.
            try {
                command(line);
            } catch (Throwable e) {
                report(e);
            }
            // Input commands get INPUT_MS so smooth scrolls and click feedback finish. The regex
            // lets "screen", "shot a.png" and "wait 500" pass only FRAME_MS, because they feed no
            // input.
            settle(line.matches("(screen|shot|wait)\\b.*") ? FRAME_MS : INPUT_MS);
        }
        if (mStack.isEmpty()) {
            System.out.println("app closed");
        }
    }

    private void command(String line) throws Exception {
        // The command splits once: "tap Play now" gives "tap" and "Play now", and a bare "back"
        // gives an empty argument.
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "screen" -> screen();
            case "tap" -> touch(find(arg), 0, 0, 50);
            // The hold outlasts the tap timeout plus the long-press timeout by 100 ms, so the long
            // press fires before the finger lifts.
            case "longtap" -> touch(find(arg), 0, 0, ViewConfiguration.getTapTimeout()
                    + ViewConfiguration.getLongPressTimeout() + 100);
            case "drag" -> {
                // An optional fourth word is the time the drag takes, in ms (200 by default).
                String[] a = arg.split("\\s+");
                // A fourth number is only taken as the time when the third word from the end is
                // numeric. For example, "drag Volume slider 0 -120 400" gives n 4, name "Volume
                // slider", dx 0, dy -120 and 400 ms, while "drag Volume slider 0 -120" gives n 4
                // and the default 200 ms.
                int n = a.length > 3 && a[a.length - 3].matches("-?[\\d.]+") ? a.length - 1
                        : a.length;
                String name = String.join(" ", List.of(a).subList(0, n - 2));
                touch(find(name), Float.parseFloat(a[n - 2]), Float.parseFloat(a[n - 1]),
                        n < a.length ? Long.parseLong(a[n]) : 200);
            }
            case "pinch" -> {
                String[] a = arg.split("\\s+");
                // The last word is the scale and the words before it are the name. For example,
                // "pinch Map 2" spreads the fingers on Map to twice their starting distance.
                pinch(find(String.join(" ", List.of(a).subList(0, a.length - 1))),
                        Float.parseFloat(a[a.length - 1]));
            }
            case "type" -> type(arg);
            case "key" -> key(arg);
            case "back" -> key("BACK");
            case "menu" -> menu(arg);
            case "wait" -> waitFor(Long.parseLong(arg));
            case "shot" -> shot(arg);
            // The package is set to the app's own, so start() resolves the intent to the app's
            // ACTION_SEND activity and pushes it rather than printing it as leaving the app.
            case "share" -> start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                    .putExtra(Intent.EXTRA_TEXT, arg), -1);
            case "intent" -> intent(arg.split("\\s+"));
            case "speak" -> speak(arg);
            case "keyboard" -> keyboard(arg);
            case "sensor" -> sensor(arg.split("\\s+"));
            case "widget" -> widget(arg);
            case "install" -> install(arg);
            case "load" -> load(find(arg));
            // Any unknown command word prints this usage list, and nothing else happens.
            default -> System.out.println("commands: screen, tap <text|id>, longtap <text|id>, "
                    + "drag <text|id> <dx> <dy> [ms], pinch <text|id> <scale>, type <text>, "
                    + "key <KEYCODE>, back, menu [item], "
                    + "wait <ms>, shot <file.png>, share <text>, "
                    + "intent <activity> [<extra>=<value> ...], speak [<phrase> | ...], "
                    + "keyboard open|closed, sensor <x> <y> <z>, widget [<text|id>], "
                    + "install <package>, load <text|id>");
        }
    }

    /**
     * Starts one of the app's activities (by its class's simple name) with string extras, as a
     * home-screen widget or a notification of the app would: in the app's task, clearing the
     * screens above an instance that is already there.
     */
    private void intent(String[] words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (android.content.pm.ActivityInfo info : app.getPackageManager().getPackageInfo(
                app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // The leading dot makes "Player" match ".Player" but not ".MediaPlayer". The loop does
            // not break, so if several activities match, the last one in the manifest's list wins.
            if (info.name.endsWith("." + words[0])) {
                intent = new Intent().setClassName(app, info.name);
            }
        }
        if (intent == null) {
            throw new IllegalArgumentException("the app has no activity called " + words[0]);
        }
        for (int i = 1; i < words.length; i++) {
            // Each extra splits at its first '=': "q=a=b" gives key "q" and value "a=b". A word
            // with no '=' makes substring throw, and the command loop reports that.
            int equals = words[i].indexOf('=');
            intent.putExtra(words[i].substring(0, equals), words[i].substring(equals + 1));
        }
        // With CLEAR_TOP and SINGLE_TOP, start() hands the intent to an instance already on the
        // stack, closing the screens above it, instead of building a new one.
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP), -1);
    }

    /**
     * Answers the listening speech recognition as a recogniser would: the phrases it heard,
     * separated by |, or none when nothing was said (cancelled).
     */
    private void speak(String phrases) {
        // mRecognition is set only by start(), for a speech request made for a result, and it is
        // cleared once answered, so each request is answered at most once.
        if (mRecognition == null) {
            throw new IllegalStateException("no speech recognition listens");
        }
        Intent heard = null;
        if (!phrases.isEmpty()) {
            // Phrases split on | with any spaces around it: "play jazz | play news" gives ["play
            // jazz", "play news"]. An empty argument answers RESULT_CANCELED with no data.
            heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(List.of(phrases.split("\\s*\\|\\s*"))));
        }
        Entry top = mStack.peek();
        // receiveResult looks up the request code recorded for the recognition intent and delivers
        // onActivityResult to the top activity.
        shadowOf(top.activity()).receiveResult(mRecognition,
                heard != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, heard);
        mRecognition = null;
        // start() paused the top activity when the recogniser covered it, so it is resumed here
        // and given window focus as on a device.
        top.controller.resume().windowFocusChanged(true);
    }

    /**
     * Slides the phone's hardware keyboard out, which turns the screen to landscape, or back in;
     * the activity on top gets the configuration change, and those below that take it without
     * being made again.
     */
    private void keyboard(String state) throws Exception {
        if (!state.matches("open|closed")) {
            throw new IllegalArgumentException("keyboard open or keyboard closed");
        }
        boolean open = state.equals("open");
        // The qualifiers are added to the current ones, so orientation and keyboard state change
        // and other qualifiers stay as they were.
        RuntimeEnvironment.setQualifiers(open ? "+land-keysexposed" : "+port-keyshidden");
        // The configuration is copied after the qualifiers change, and hardKeyboardHidden is set
        // on the copy explicitly.
        Configuration config = new Configuration(
                RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.hardKeyboardHidden = open ? Configuration.HARDKEYBOARDHIDDEN_NO
                : Configuration.HARDKEYBOARDHIDDEN_YES;
        // Iterating over a copy keeps the loop unaffected if the stack changes while configuration
        // callbacks run.
        for (Entry e : new ArrayList<>(mStack)) {
            ActivityInfo info = e.activity().getPackageManager().getActivityInfo(
                    e.activity().getComponentName(), 0);
            int changes = e.activity().getResources().getConfiguration().diff(config);
            // The top activity always gets the change, and the controller recreates it if it
            // doesn't declare every changed bit. An activity below gets the change only if it
            // declares all the changed bits, for example orientation and keyboardHidden; otherwise
            // it keeps its old configuration.
            if (e == mStack.peek()
                    || changes != 0 && (changes & ~info.getRealConfigChanged()) == 0) {
                e.controller.configurationChange(config);
            }
        }
    }

    /** The accelerometer reads x, y and z (m/s^2), as the phone moved or lying would give. */
    private void sensor(String[] xyz) {
        // The first three words must parse as floats. Fewer words throws, and any further words
        // are ignored.
        float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            values[i] = Float.parseFloat(xyz[i]);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The timestamp comes from elapsedRealtimeNanos, which follows the looper clock that
        // advance moves, so successive events carry increasing times.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(mAccelerometer, values)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /**
     * The app's home-screen widget: placed on first use, then printed; with a text or view id,
     * taps that view of it.
     */
    private void widget(String name) {
        Application app = RuntimeEnvironment.getApplication();
        var widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created once and kept, so later widget commands print and tap the same
        // instance.
        if (mWidgetId == 0) {
            mWidgetId = widgets.createWidget(WidgetProvider.class,
                    com.draratro.seconddisplay.view.R.layout.widget);
        }
        View widget = widgets.getViewFor(mWidgetId);
        // The width is exactly 320 px and the height is unspecified, so the content decides it.
        // The layout that follows gives the views positions, which the print step needs for its
        // off-screen test.
        widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        if (name.isEmpty()) {
            System.out.println("widget");
            print(widget, 1, null);
            return;
        }
        // A view matches by its resource id name or by the exact text of a TextView. There is no
        // substring pass here, unlike find.
        View found = first(widget, v -> name.equals(idName(v))
                || v instanceof TextView text && matches(text.getText(), name, true));
        if (found == null) {
            throw new IllegalArgumentException("nothing in the widget called \"" + name + "\"");
        }
        // performClick runs whatever click handling the widget's view was given.
        found.performClick();
    }

    /**
     * Another app of that package is on the phone: its start screen takes its launcher's intent,
     * searches and plain-text shares aimed at it.
     */
    private void install(String pkg) throws IntentFilter.MalformedMimeTypeException {
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The start screen's class name is the package plus ".Main": "install a.b" declares
        // a.b.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        String[][] filters = {{Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER},
                {Intent.ACTION_SEARCH, Intent.CATEGORY_DEFAULT},
                {Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT}};
        for (String[] f : filters) {
            IntentFilter filter = new IntentFilter(f[0]);
            filter.addCategory(f[1]);
            // Only the SEND filter gets a data type, so only text/plain shares resolve to the
            // package, while the MAIN and SEARCH filters have no data.
            if (Intent.ACTION_SEND.equals(f[0])) {
                filter.addDataType("text/plain");
            }
            packages.addIntentFilterForActivity(main, filter);
        }
        System.out.println("installed " + pkg);
    }

    /**
     * The web view loads the page it was asked to, as a device's would: the host fetches it and
     * tells the view's client that it started and finished, or failed; for a certificate that the
     * phone doesn't trust, the client's onReceivedSslError decides whether it loads anyway.
     */
    private void load(View view) throws Exception {
        if (!(view instanceof WebView web)) {
            throw new IllegalArgumentException("not a web view");
        }
        // The URL is the one the app last asked the view to load. onPageStarted is sent before any
        // fetch, as a device would send it.
        String url = web.getUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // The first fetch uses the default trust. It returns UNTRUSTED only when the TLS handshake
        // fails, so any other status, including -1, ends the load here.
        int status = fetch(url, null);
        if (status != UNTRUSTED) {
            loaded(web, client, status);
            return;
        }
        // The host trusts it only to read it and, if the client proceeds, to fetch the page.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        URL address = new URL(url);
        X509Certificate certificate;
        // A URL with no explicit port gives getPort -1, so port 443 is used for https. The first
        // certificate in the peer chain is the server's own, and that one goes into the SslError.
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(
                address.getHost(), address.getPort() < 0 ? 443 : address.getPort())) {
            certificate = (X509Certificate) socket.getSession().getPeerCertificates()[0];
        }
        // The line is printed before the client is told, so anything the client prints in reply
        // follows it.
        System.out.println("page " + url + ": certificate not trusted");
        // proceed fetches the page again with the same context and reports the result. cancel only
        // finishes the page. A client that calls neither leaves the page started, and nothing more
        // is printed.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                loaded(web, client, fetch(url, context));
            }

            @Override
            public void cancel() {
                System.out.println("page " + url + ": cancelled");
                client.onPageFinished(web, url);
            }
        }, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
    }

    /**
     * The page's status (-1: no answer, UNTRUSTED: a certificate the phone doesn't trust), over
     * TLS with that context's trust if one is given.
     */
    private static int fetch(String url, SSLContext context) {
        // getResponseCode makes the connection and reads the status line. SSLException is a
        // subclass of IOException, so it must be caught first for UNTRUSTED to be returned.
        // Refused connections and unknown hosts fall through to -1.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The context applies only to https URLs; a plain http connection ignores it.
            if (context != null && connection instanceof HttpsURLConnection https) {
                https.setSSLSocketFactory(context.getSocketFactory());
                https.setHostnameVerifier((host, session) -> true);
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (SSLException e) {
            return UNTRUSTED;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The client hears that the page finished, and first that it failed unless it came (200). */
    private static void loaded(WebView web, WebViewClient client, int status) {
        String url = web.getUrl();
        // Every status other than 200 is reported as ERROR_CONNECT with its number, including
        // redirects and -1, before onPageFinished. For example, 404 prints "failed (404)".
        if (status != HttpURLConnection.HTTP_OK) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "status " + status, url);
        }
        client.onPageFinished(web, url);
        System.out.println("page " + url + (status == HttpURLConnection.HTTP_OK ? ": loaded"
                : ": failed (" + status + ")"));
    }

    // The back stack, followed as a device would.

    private Activity current() {
        // peek returns null on an empty stack, so this is only called while an activity is on it.
        return mStack.peek().activity();
    }

    // Intents that resolve to nothing, or to another package, are printed and not run. Only the
    // app's own activities are built and pushed.
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null
                || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("(started " + (info == null || info.activityInfo == null
                    ? "outside the app" : info.activityInfo.packageName) + ": "
                    + intentText(intent) + ")");
            // A speech request sent with plain startActivity (request code below 0) is only
            // printed, so speak has nothing to answer.
            if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(intent.getAction())
                    && requestCode >= 0) {
                // The recogniser's window covers the app until speak answers it.
                mRecognition = intent;
                mStack.peek().controller.pause();
                System.out.println("(speech recognition listens: speak)");
            }
            return;
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name)
                .asSubclass(Activity.class);
        int flags = intent.getFlags();
        // CLEAR_TASK closes the whole stack from the top without resuming anything below, and the
        // new activity then starts alone.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                close(mStack.peek(), false);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            Entry existing = null;
            // The search runs from the top, so the top-most instance of the class is the one kept.
            for (Entry e : mStack) {
                if (e.activity().getClass() == cls) {
                    existing = e;
                    break;
                }
            }
            if (existing != null) {
                // The screens above it are closed; a single-top one gets the intent, as on a device.
                while (mStack.peek() != existing) {
                    close(mStack.peek(), false);
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    // The existing activity was stopped when something covered it, so it is
                    // restarted, given the intent through onNewIntent, and resumed with focus.
                    existing.controller.restart().newIntent(intent).resume()
                            .windowFocusChanged(true);
                    return;
                }
                // Without SINGLE_TOP the existing instance is closed as well, and a fresh one is
                // built in its place.
                close(existing, false);
            }
        }
        Entry below = mStack.peek();
        if (below != null) {
            // The covered screen is paused before the new one is built, then stopped only after
            // the new one is created, started and resumed by setup, which is the order a device
            // uses.
            pause(below);
        }
        mStack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
        // A screen already stopped is skipped. One that is finishing gets no saved state and is
        // only stopped.
        if (below != null && !stopped(below)) {
            if (!below.activity().isFinishing()) {
                below.controller.saveInstanceState(new Bundle());
            }
            below.controller.stop();
        }
    }

    /** The intent in full: its action, data, type, package, categories and extras. */
    private static String intentText(Intent intent) {
        // A null action prints as "null". A share, for example, gives "android.intent.action.SEND
        // text/plain <package> android.intent.extra.TEXT=hello".
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        for (String part : new String[] {intent.getDataString(), intent.getType(),
                intent.getPackage()}) {
            s.append(part != null ? " " + part : "");
        }
        s.append(intent.getCategories() != null ? " " + intent.getCategories() : "");
        Bundle extras = intent.getExtras();
        for (String key : extras != null ? extras.keySet() : java.util.Set.<String>of()) {
            s.append(" ").append(key).append("=").append(extras.get(key));
        }
        return s.toString();
    }

    /** Lets that much time pass, at least a frame so that layouts are done, and follows. */
    private void settle(long ms) {
        // Each step has its own try, so follow still runs when advancing the clock throws inside
        // the app.
        try {
            advance(ms);
        } catch (Throwable e) {
            report(e);
        }
        try {
            follow();
        } catch (Throwable e) {
            report(e);
        }
    }

    /** Idles, starts what was started and closes what finished, until nothing changes. */
    private void follow() throws Exception {
        // Each round handles one started activity or one finishing one, up to 100 rounds, so an
        // app that keeps starting screens can't hold the host forever. Starts are handled before
        // finishes, so an activity that starts another and then finishes is closed once it is
        // below the new one, without resuming anything.
        for (int i = 0; i < 100 && !mStack.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            ShadowActivity top = shadowOf(current());
            ShadowActivity.IntentForResult started = top.getNextStartedActivityForResult();
            if (started != null) {
                // Both records of the start are taken off, so the same start is not followed
                // twice. A plain startActivity arrives here with a request code of -1.
                top.getNextStartedActivity();
                start(started.intent, started.requestCode);
                continue;
            }
            Entry finishing = null;
            for (Entry e : mStack) {
                if (e.activity().isFinishing()) {
                    finishing = e;
                    break;
                }
            }
            if (finishing == null) {
                break;
            }
            close(finishing, true);
        }
        // The toast count only grows, so comparing it with the count already printed shows whether
        // a new toast appeared since the last follow.
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        sounds();
    }

    /** Prints the sounds that the app played since the last look, by their raw resource names. */
    private void sounds() throws IllegalAccessException {
        // The SoundPool is read from SoundEffect's static field. It is null until the app has
        // created it, and then nothing is printed.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundEffect.class, "mSoundPool");
        if (pool == null) {
            return;
        }
        // Every raw resource id is checked, and only the plays since the last look are printed. If
        // a sound was seen once before and has now played three times, "sound: <name>" prints
        // twice.
        for (Field field : com.draratro.seconddisplay.view.R.raw.class.getFields()) {
            int id = field.getInt(null);
            int played = shadowOf(pool).getResourcePlaybacks(id).size();
            for (int i = mSounds.getOrDefault(id, 0); i < played; i++) {
                System.out.println("sound: " + field.getName());
            }
            mSounds.put(id, played);
        }
    }

    /**
     * Closes e; when it was on top and resumeBelow, the one below comes back with e's result. As
     * on a device, only a resumed screen is paused and only a started one stopped first, so a
     * screen that is already stopped only gets onDestroy.
     */
    private void close(Entry e, boolean resumeBelow) {
        // The entry is removed before any callbacks run, so peek already shows the screen below
        // while e is paused and stopped.
        boolean top = e == mStack.peek();
        mStack.remove(e);
        // This branch is used when screens are cleared: e is paused and stopped, and the screen
        // below is left as it is.
        if (top && !resumeBelow) {
            pause(e);
            stop(e);
        } else if (top) {
            pause(e);
            Entry below = mStack.peek();
            if (below != null) {
                below.controller.restart();
                // The result is delivered only when e was started for a result. receiveResult
                // finds the request by the intent e was started with and passes e's result code
                // and data, which are RESULT_CANCELED with no data if e never called setResult.
                if (e.requestCode >= 0) {
                    ShadowActivity result = shadowOf(e.activity());
                    shadowOf(below.activity()).receiveResult(
                            e.intent, result.getResultCode(), result.getResultIntent());
                }
                below.controller.resume().windowFocusChanged(true);
            }
            stop(e);
        }
        // A screen below the top was stopped when it was covered, so it is only destroyed here.
        e.controller.destroy();
    }

    /** Pauses e only while it is resumed, as a device does. */
    private static void pause(Entry e) {
        // This check prevents pausing an activity twice, for example one already paused by the
        // speech recogniser.
        if (e.activity().isResumed()) {
            e.controller.pause();
        }
    }

    /** Stops e only while it is started, as a device does. */
    private static void stop(Entry e) {
        if (!stopped(e)) {
            e.controller.stop();
        }
    }

    /** Whether e is stopped (onStop came, and no onRestart since). */
    private static boolean stopped(Entry e) {
        // Activity does not expose whether it is stopped, so its private mStopped field is read by
        // reflection.
        return ReflectionHelpers.<Boolean>getField(e.activity(), "mStopped");
    }

    /** The windows on screen, top-most first: the current activity's showing dialogs, then it. */
    private List<View> windows() {
        // Index 0 is the top-most window. type and key act on that window, and screen and shot
        // walk the list backwards from the activity.
        List<View> roots = new ArrayList<>();
        // Popup windows over the activity, such as a list row's context menu, come first.
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Popups are found by the class name of their root view, and each one is added in
            // front, so one found later is treated as above one found earlier.
            if (root != null && root.isShown() && root.getClass().getName().contains("Popup")) {
                roots.add(0, root);
            }
        }
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        // The latest dialog is added as well, in case the shown list lacks it. The contains check
        // drops the duplicate when it is already there.
        dialogs.add(ShadowDialog.getLatestDialog());
        // The dialogs are walked backwards, so later-shown dialogs come first, above earlier ones.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d != null && d.isShowing() && d.getWindow() != null
                    && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())
                    && !roots.contains(d.getWindow().getDecorView())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    // screen

    private void screen() {
        // The activity prints first, then each dialog or popup above it, each tree under its own
        // header line.
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            System.out.println(i == windows.size() - 1
                    ? "activity " + current().getClass().getSimpleName()
                    : "dialog");
            print(root, 1, null);
        }
    }

    private void print(View v, int depth, String row) {
        // A view that is INVISIBLE or GONE is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        // Plain layouts (no own id, text or description) only hold their children.
        boolean plain = (v instanceof ViewGroup && !(v instanceof AdapterView)
                || v.getClass() == View.class) && v.getContentDescription() == null
                && (id == null || v.getId() < 0x7f000000);
        // A list row is always printed with its row label, even when the row's layout would
        // otherwise count as plain.
        if (row != null || !plain) {
            System.out.println("  ".repeat(depth) + (row != null ? row + ": " : "")
                    + describe(v, id));
            depth++;
        }
        if (v instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // getPositionForView gives each child of an adapter view its adapter position, so
                // rows print as "row 0", "row 1" and so on.
                print(child, depth, v instanceof AdapterView<?> list
                        ? "row " + list.getPositionForView(child) : null);
            }
        }
    }

    private static String describe(View v, String id) {
        Class<?> cls = v.getClass();
        // Anonymous classes have an empty simple name, so the loop climbs to the nearest named
        // superclass.
        while (cls.getSimpleName().isEmpty()) {
            cls = cls.getSuperclass();
        }
        StringBuilder s = new StringBuilder(cls.getSimpleName()).append(id != null ? "#" + id : "");
        if (v instanceof TextView text) {
            CharSequence t = text.getText();
            // Newlines are escaped so that each view stays on one line. The hint is shown only
            // when the text is empty.
            s.append(t.length() > 0 ? " \"" + t.toString().replace("\n", "\\n") + "\""
                    : text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        }
        s.append(v.getContentDescription() != null ? " (" + v.getContentDescription() + ")" : "");
        s.append(v instanceof Checkable c ? (c.isChecked() ? " [x]" : " [ ]")
                : v instanceof Button || v instanceof ImageButton ? " [button]"
                : v instanceof ImageView ? " [image]" : "");
        if (v instanceof WebView web) {
            s.append(" [page ").append(web.getUrl()).append("]");
            String agent = web.getSettings().getUserAgentString();
            // The user agent is printed only when the app changed it from Robolectric's default.
            s.append(agent.equals(RoboWebSettings.getDefaultUserAgent()) ? "" : " [agent " + agent + "]");
        }
        if (v instanceof ProgressBar p) {
            s.append(p.isIndeterminate() ? " [progress]"
                    : " [progress " + p.getProgress() + "/" + p.getMax() + "]");
        }
        if (v instanceof AdapterView<?> list) {
            s.append(" [").append(list.getCount()).append(" rows]");
        }
        s.append(v instanceof EditText && v.isFocused() ? " [focused]" : "");
        s.append(v.isEnabled() ? "" : " [disabled]");
        // A view whose visible rectangle in its window is empty, because it is scrolled away or
        // clipped by a parent, is marked as off screen.
        s.append(v.getGlobalVisibleRect(new Rect()) ? "" : " [off screen]");
        return s.toString();
    }

    private static String idName(View v) {
        // An id that the code gives a view is no resource's.
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // Finding views

    private View find(String name) {
        // "<view id> in <text>": that view inside the nearest group around the text that holds one.
        int in = name.indexOf(" in ");
        // " in " must come after at least one character. For example, "delete in Kitchen" gives id
        // "delete" and text "Kitchen".
        String id = in > 0 ? name.substring(0, in) : null;
        String text = in > 0 ? name.substring(in + 4) : name;
        // An exact pass runs through every window, top-most first, before any substring pass, so
        // an exact match in a lower window wins over a partial match in a higher one.
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : windows()) {
                View best = null;
                int nearest = Integer.MAX_VALUE;
                // A view matches on its id name, which always needs an exact match, or on its
                // content description, its text, or its hint.
                for (View v : all(root, w -> text.equals(idName(w))
                        || matches(w.getContentDescription(), text, exact)
                        || w instanceof TextView t && (matches(t.getText(), text, exact)
                                || matches(t.getHint(), text, exact)), new ArrayList<>())) {
                    // Without an id, the first match in drawing order in the top-most window that
                    // has one is returned.
                    if (id == null) {
                        return v;
                    }
                    int up = 0;
                    // Each match climbs its ancestors, searching each one's subtree for the id.
                    // The climb stops at the best depth found so far, so only a strictly closer
                    // ancestor replaces best.
                    for (View a = v; a != null && up < nearest;
                            a = a.getParent() instanceof View parent ? parent : null, up++) {
                        View found = first(a, x -> id.equals(idName(x)));
                        if (found != null) {
                            best = found;
                            nearest = up;
                        }
                    }
                }
                // The closest result in a window is returned before lower windows are tried.
                if (best != null) {
                    return best;
                }
            }
        }
        throw new IllegalArgumentException("nothing visible called \"" + name + "\"");
    }

    /** The first visible view under v, v included, that the test accepts. */
    private static View first(View v, Predicate<View> test) {
        // Views are gathered depth first with each parent before its children, so v itself comes
        // first when it matches.
        List<View> found = all(v, test, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the visible views under v, v included, that the test accepts, in drawing order. */
    private static List<View> all(View v, Predicate<View> test, List<View> found) {
        // An INVISIBLE or GONE view cuts off its whole subtree, even children that are visible
        // themselves.
        if (v.getVisibility() == View.VISIBLE) {
            if (test.test(v)) {
                found.add(v);
            }
            if (v instanceof ViewGroup group) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    all(group.getChildAt(i), test, found);
                }
            }
        }
        return found;
    }

    private static boolean matches(CharSequence text, String name, boolean exact) {
        // A null text never matches, so views without a description or hint are simply passed
        // over.
        return text != null && (exact ? text.toString().equals(name)
                : text.toString().contains(name));
    }

    // Input, as a finger and keys would give it

    /** A finger on the centre of what shows of v; one that doesn't show is first scrolled in. */
    private static void touch(View v, float dx, float dy, long holdMs) {
        // The events go to the root view. shown gives rectangles in the same window coordinates as
        // the root, so the centre can be used as it is.
        View root = v.getRootView();
        Rect shown = shown(v);
        if (shown == null) {
            // The view asks its parents to scroll it into view immediately. The 20 ms let the
            // scroll and layout run before the view is measured again.
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            advance(20);
            shown = shown(v);
        }
        if (shown == null) {
            throw new IllegalArgumentException(describe(v, idName(v)) + " does not show");
        }
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        long down = SystemClock.uptimeMillis();
        send(root, down, MotionEvent.ACTION_DOWN, x, y);
        // The hold is split into ten steps. A tap's 50 ms is ten 5 ms steps, and a drag of dy -120
        // moves 12 px per step. Without a drag, no move events are sent.
        for (int i = 1; i <= 10; i++) {
            advance(holdMs / 10);
            if (dx != 0 || dy != 0) {
                send(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
            }
        }
        // The finger lifts at the last drag position, which is the start when dx and dy are 0.
        send(root, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * The part of v that shows in its window, clipped by its parents and their scrolling, less
     * what a view drawn over it (a later child of a group around it, such as the now playing bar
     * over the list's foot) takes touches on across v's whole width or height; null when none
     * shows.
     */
    private static Rect shown(View v) {
        Rect r = new Rect();
        if (!v.getGlobalVisibleRect(r)) {
            return null;
        }
        // At each ancestor level, the siblings after the path's child are drawn above it, so only
        // those can cover v.
        for (View c = v; c.getParent() instanceof ViewGroup parent; c = parent) {
            for (int i = parent.indexOfChild(c) + 1; i < parent.getChildCount(); i++) {
                // A view over v that takes no touch, such as an empty overlay, lets them through.
                Rect over = new Rect();
                Rect part = new Rect();
                // Only clickable or long-clickable views in the covering sibling count, and their
                // visible rectangles are joined into one area.
                for (View x : all(parent.getChildAt(i), w -> w.isClickable() || w.isLongClickable(),
                        new ArrayList<>())) {
                    if (x.getGlobalVisibleRect(part)) {
                        over.union(part);
                    }
                }
                if (!Rect.intersects(over, r)) {
                    continue;
                }
                // The rectangle is cut only by an area that spans its full width or full height.
                // For example, r (0,100,320,600) under over (0,540,320,600) becomes
                // (0,100,320,540). Partial overlaps are ignored.
                if (over.left <= r.left && over.right >= r.right) {
                    r.top = over.top <= r.top ? over.bottom : r.top;
                    r.bottom = over.bottom >= r.bottom ? over.top : r.bottom;
                } else if (over.top <= r.top && over.bottom >= r.bottom) {
                    r.left = over.left <= r.left ? over.right : r.left;
                    r.right = over.right >= r.right ? over.left : r.right;
                }
                // When a cut leaves nothing, the view counts as hidden, and touch first tries to
                // scroll it into view.
                if (r.isEmpty()) {
                    return null;
                }
            }
        }
        return r;
    }

    /** Two fingers on the view's centre that spread (scale above 1) or close, in 20 moves. */
    private static void pinch(View v, float scale) {
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre uses the view's whole size, not the part that shows, unlike touch.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        // For a 600 by 300 view, d is 50, so the fingers start 100 px apart. A scale of 2 ends
        // them 200 px apart.
        float d = Math.min(v.getWidth(), v.getHeight()) / 6f;
        long down = SystemClock.uptimeMillis();
        sendPinch(root, down, MotionEvent.ACTION_DOWN, 1, x, y, d);
        // The pointer index goes above the action bits (shift 8), so this is pointer 1 going down,
        // and the same applies to pointer 1 going up.
        sendPinch(root, down, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, x, y, d);
        for (int i = 1; i <= 20; i++) {
            advance(15);
            // Each move sets the distance to d times (1 + (scale - 1) * i / 20). Twenty moves of
            // 15 ms take 300 ms.
            sendPinch(root, down, MotionEvent.ACTION_MOVE, 2, x, y, d * (1 + (scale - 1) * i / 20));
        }
        float last = d * scale;
        sendPinch(root, down, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, x, y, last);
        sendPinch(root, down, MotionEvent.ACTION_UP, 1, x, y, last);
    }

    /** The fingers of a pinch at (x - d, y) and (x + d, y). */
    private static void sendPinch(View root, long down, int action, int fingers, float x, float y,
            float d) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - d : x + d;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates set the meta and button state, precision, device id
        // and edge flags. The source is the touchscreen, so touch handlers accept the event.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void send(View root, long down, int action, float x, float y) {
        // Every event of a gesture shares the down time, so detectors see one gesture. Only the
        // event time moves on.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets that much time pass on the main looper's clock, running what falls due. */
    private static void advance(long ms) {
        // idleFor moves SystemClock on and runs every main-looper task that falls due in the
        // meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void type(String text) {
        // The focused view in the top-most window is used first. Otherwise the first EditText is
        // taken from the top-most window that has one.
        View edit = windows().get(0).findFocus();
        for (View root : windows()) {
            edit = edit instanceof EditText ? edit : first(root, v -> v instanceof EditText);
        }
        if (!(edit instanceof EditText)) {
            throw new IllegalStateException("no text field");
        }
        Editable editable = ((EditText) edit).getText();
        // A selection of -1 (none) becomes 0, so the text is inserted at the start. A reversed
        // selection is put in order, and the selected text is replaced.
        int a = Math.max(0, Selection.getSelectionStart(editable));
        int b = Math.max(0, Selection.getSelectionEnd(editable));
        editable.replace(Math.min(a, b), Math.max(a, b), text);
    }

    private void key(String name) throws IllegalAccessException {
        int code;
        try {
            // "BACK" is looked up as KEYCODE_BACK, and a name already starting with KEYCODE_ is
            // used as it is.
            code = KeyEvent.class.getField(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name)
                    .getInt(null);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("no key called " + name);
        }
        View window = windows().get(0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // The window's root hands the key to its dialog's or activity's dispatchKeyEvent.
            window.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0));
        }
    }

    private void menu(String title) {
        Activity activity = current();
        // The options menu is never shown. The activity's own callbacks fill and prepare a
        // RoboMenu, and the matching item is passed to onMenuItemSelected as the panel would pass
        // it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // The title must match exactly. With no match, or an empty argument, the visible
            // titles are printed in order.
            if (String.valueOf(item.getTitle()).equals(title)) {
                if (item.getTitleCondensed() == null) {
                    item.setTitleCondensed(item.getTitle());
                }
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
            titles.add(String.valueOf(item.getTitle()));
        }
        System.out.println("menu: " + (titles.isEmpty() ? "(none)" : String.join(", ", titles)));
    }

    /** Lets real time pass, so that background work runs, and the main looper with it. */
    private void waitFor(long ms) throws Exception {
        // Real sleeps let background threads run, while the looper clock is moved by the same
        // step. The loop stops early once the stack empties.
        for (long left = ms; left > 0 && !mStack.isEmpty(); left -= STEP_MS) {
            long step = Math.min(STEP_MS, left);
            Thread.sleep(step);
            try {
                Robolectric.flushBackgroundThreadScheduler();
            } catch (RuntimeException e) {
                // The PAUSED looper mode has no such scheduler: background threads are real.
            }
            advance(step);
            follow();
        }
    }

    private void shot(String file) throws IOException {
        View decor = current().getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so a decor not yet laid out gives a 1 by 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> windows = windows();
        // The windows above the activity are drawn from the lowest up, each centred on the bitmap.
        // One with FLAG_DIM_BEHIND first darkens everything below it; a dimAmount of 0.6 gives
        // alpha 153.
        for (int i = windows.size() - 2; i >= 0; i--) {
            View dialog = windows.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) dialog.getLayoutParams();
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f,
                    (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ")");
    }

    private static void report(Throwable e) {
        // Each throwable in the cause chain prints with its first five stack frames at most, every
        // line starting with "!".
        for (Throwable t = e; t != null; t = t.getCause()) {
            System.out.println((t == e ? "! " : "! caused by ") + t);
            StackTraceElement[] trace = t.getStackTrace();
            for (int i = 0; i < Math.min(5, trace.length); i++) {
                System.out.println("!     at " + trace[i]);
            }
        }
    }
}
