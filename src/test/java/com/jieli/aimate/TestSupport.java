package com.jieli.aimate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Shared Robolectric setup. Each test class calls {@link #reset()} in its @Before (and @After) so
 * that no singleton carries an Application, an Activity or a listener from one test into the next.
 * Other areas append their singletons to reset() below.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() {
        resetBluetooth();
        clearStatic("com.jieli.component.ActivityManager", "instance");
        clearStatic("com.jieli.component.utils.HandlerManager", "instance");
        clearStatic("com.jieli.component.network.WifiHelper", "instance");
        clearStatic("com.jieli.component.audio.AudioManager", "instance");
        clearStatic("com.jieli.component.audio.ShortAudioPlayer", "instance");
        clearStatic("com.jieli.component.utils.ToastUtil", "context");
        clearStatic("com.jieli.aimate.utils.AppUtil", "lastClickTime");
        clearStatic("com.jieli.aimate.ui.widget.product_dialog.BlacklistHandler", "instance");
        clearStatic("com.jieli.jl_http.JL_HttpClient", "INSTANCE");
        clearStatic("com.jieli.jl_http.HttpClient", "instance");
        clearStatic("com.jieli.component.phone.ContactsManager", "instance");
        clearStatic("com.jieli.JLTuringAi.iot.TuringMQTTManager", "instance");
        clearStatic("com.jieli.aimate.ai.AiManager", "sharedInstance");
        clearStatic("com.jieli.aimate.utils.ParamSettings", "instance");
        clearStatic("com.jieli.ai.deepbrain.tasks.MyTimerTask", "instance");
        clearStatic("com.jieli.ai.deepbrain.database.AlarmDBManager", "instance");
        clearStatic("com.jieli.ai.deepbrain.SpeechAiManager", "robotName");
        clearStatic("com.baidu.tts.client.SpeechSynthesizer", "instance");
        clearStatic("com.jieli.jlAI.util.JL_AiHandlerManager", "mInstance");
        clearStatic("com.jieli.jlAI.util.NetWorkSmoothCheckUtil", "mInstance");
        clearStatic("com.jieli.jlAI.util.CommonUtil", "mContext");
        clearStatic("com.jieli.aimate.utils.RecordUtil", "instance");
        clearStatic("com.jieli.aimate.about.FirmwareUpgradeManager", "instance");
        System.clearProperty("stub.asr.text");
        clearStatic("com.jieli.audio.media_player.JL_MediaPlayer", "instance");
        clearPendingPlayerListeners();
        clearStatic("com.jieli.aimate.utils.JL_MediaPlayerServiceManager", "instance");
        clearStatic("com.jieli.aimate.playcontroller.PlayControlImpl", "instance");
        clearStatic("com.jieli.aimate.playcontroller.AuxPlayControlImpl", "volumeLocked");
        enableButterKnifeClicks();
    }

    /**
     * Runs the main looper until done holds (work on other threads posts its results there), at
     * most 30 s (the machine may be busy).
     */
    public static void idleMainUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.os.SystemClock.sleep(5); // moves the looper clock, so delayed work comes due
            try {
                Thread.sleep(2); // a real pause, so the threads being waited for get the CPU
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * The phone's part for the phone-call module: the permissions the app asks for granted as a
     * user grants them, and the Bluetooth headset and A2DP profiles available.
     */
    public static void phoneHost() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            org.robolectric.Shadows.shadowOf(app).grantPermissions(asked);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        org.robolectric.Shadows.shadowOf(adapter).setProfileProxy(android.bluetooth.BluetoothProfile.HEADSET,
                org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class));
        org.robolectric.Shadows.shadowOf(adapter).setProfileProxy(android.bluetooth.BluetoothProfile.A2DP,
                org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothA2dp.class));
    }

    /** 16 kHz 16-bit mono PCM: silence, 0.6 s of voice, then silence long enough for a recogniser's end point. */
    public static byte[] utterancePcm() {
        byte[] pcm = new byte[32000 * 2];
        for (int i = 3200; i < 3200 + 9600; i++) {
            short s = (short) (5000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Sets a static field back to null (or 0/false); a class or field not (yet) in the build is
     * skipped.
     */
    public static void clearStatic(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            if (!Modifier.isStatic(field.getModifiers())) return;
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == boolean.class) field.setBoolean(null, false);
            else if (type == int.class) field.setInt(null, 0);
            else if (type == long.class) field.setLong(null, 0L);
            else if (!type.isPrimitive()) field.set(null, null);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            // not in the build yet
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bluetooth managers of earlier tests (see keepReachable). */
    private static final java.util.List<Object> RETIRED = new java.util.ArrayList<>();

    /**
     * The app keeps its bluetooth manager for the life of the process; a test drops it. Once
     * collected, its finalizer (BluetoothOperationImpl's) would clear every pending task of the
     * shared main handler, those of the test then running, so a dropped one is kept reachable.
     */
    private static void keepReachable(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object instance = field.get(null);
            if (instance != null) RETIRED.add(instance);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            // not in the build yet
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's bluetooth stack and the app's client of it (FakeDevices.install calls it too). */
    public static void resetBluetooth() {
        release("com.jieli.bluetooth.tool.DeviceReConnectManager", "mInstance");
        release("com.jieli.bluetooth.tool.DataHandler", "instance");
        keepReachable("com.jieli.bluetooth.impl.JL_BluetoothManager", "instance");
        clearStatic("com.jieli.bluetooth.impl.JL_BluetoothManager", "instance");
        clearStatic("com.jieli.aimate.bluetooth.BluetoothClient", "instance");
        clearStatic("com.jieli.filebrowse.FileBrowseManager", "instance");
        clearStatic("com.jieli.bluetooth.tool.DeviceStatusManager", "instance");
        clearStatic("com.jieli.bluetooth.tool.DeviceAddrManager", "instance");
        clearStatic("com.jieli.bluetooth.tool.CommandHelper", "instance");
        clearStatic("com.jieli.bluetooth.tool.VoiceManager", "instance");
        clearStatic("com.jieli.bluetooth.tool.ScreenEventManager", "instance");
        clearStatic("com.jieli.bluetooth.utils.CommonUtil", "mainHandler");
    }

    /** Calls release() on a singleton held in a static field, if there is one. */
    public static void release(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            Object instance = field.get(null);
            if (instance != null) instance.getClass().getMethod("release").invoke(instance);
            field.set(null, null);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            // not in the build yet
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock moving with real time (never more than 20 ms in one step),
     * until done holds (at most 60 s: the first test of a class also loads the app's classes); for
     * work that waits on postDelayed timers and on other threads.
     */
    public static void runMainUntil(java.util.function.BooleanSupplier done) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!done.getAsBoolean() && last - start < 60000) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            // at most 20 ms per step: after a stall of this thread, timers do not all fire at once
            // before the other threads had their turn
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(now - last, 20)));
            last = now;
        }
    }

    /**
     * Sets the process up again as MainApplication.onCreate does (reset() clears the singletons
     * the test's application set up before @Before ran).
     */
    public static void startApp() {
        ((MainApplication) org.robolectric.RuntimeEnvironment.getApplication()).onCreate();
    }

    /** The first view under root showing exactly text, or null. */
    public static android.view.View findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view under root showing text (a dialog button, a row). */
    public static void clickText(android.view.View root, String text) {
        android.view.View view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
        view.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Taps the window at the centre of view as a finger does: the layout decides which view gets
     * it, so a view clipped or pushed off the screen is not reached.
     */
    public static void tap(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void clearPendingPlayerListeners() {
        try {
            Field field = Class.forName("com.jieli.audio.media_player.JL_MediaPlayer").getDeclaredField("pendingListeners");
            field.setAccessible(true);
            ((java.util.List<?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds tracks (title, duration ms, ...) to the phone's media database (stand-in provider); the
     * media player shadow is told each file's duration.
     */
    public static void addPhoneMusic(Object... titleAndDuration) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Robolectric.setupContentProvider(com.jieli.audio.MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        for (int i = 0; i < titleAndDuration.length; i += 2) {
            String title = (String) titleAndDuration[i];
            int duration = (Integer) titleAndDuration[i + 1];
            String path = "/sdcard/Music/" + title + ".mp3";
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(android.provider.MediaStore.Audio.Media.TITLE, title);
            v.put(android.provider.MediaStore.Audio.Media.ARTIST, "Artist " + title);
            v.put(android.provider.MediaStore.Audio.Media.ALBUM, "Album");
            v.put(android.provider.MediaStore.Audio.Media.DURATION, duration);
            v.put(android.provider.MediaStore.Audio.Media.SIZE, duration * 16L);
            v.put(android.provider.MediaStore.Audio.Media.DATA, path);
            app.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(duration, 0));
        }
    }

    /**
     * Binds JL_MediaPlayerService as the system would (Robolectric hands out no binder by itself)
     * and returns the player.
     */
    public static com.jieli.audio.media_player.JL_MediaPlayer bindPlayer() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.jieli.aimate.utils.ContextUtil.setContext(app);
        android.os.IBinder binder = org.robolectric.Robolectric.buildService(com.jieli.audio.media_player.JL_MediaPlayerService.class).create().get().onBind(null);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent(app, com.jieli.audio.media_player.JL_MediaPlayerService.class),
                new android.content.ComponentName(app, com.jieli.audio.media_player.JL_MediaPlayerService.class), binder);
        com.jieli.aimate.utils.JL_MediaPlayerServiceManager.getInstance().bindService();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return com.jieli.aimate.utils.JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
    }

    /** Grants every permission the manifest asks for, as a user would, and turns Bluetooth on. */
    public static void grantManifestPermissions() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * ButterKnife's click listener ignores clicks until a runnable it posts has run; a test that
     * ends right after a click would leave every later click ignored.
     */
    private static void enableButterKnifeClicks() {
        try {
            Field field = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            field.setAccessible(true);
            field.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Connects the app to the stand-in of the given sdkType (0 AI speaker, 1 BT speaker,
     * 2 earphones) through BluetoothClient, as the connect screen does, and returns it.
     */
    public static standin.FakeJlDevice connectFake(int sdkType) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.jieli.aimate.utils.ContextUtil.setContext(app);
        com.jieli.component.utils.ToastUtil.init(app);
        standin.FakeJlDevice fake = standin.FakeDevices.install(app).get(sdkType);
        connectFake(fake);
        return fake;
    }

    /**
     * Connects the app to a stand-in the test has installed and set up itself, and waits for the
     * connection report and the device's info.
     */
    public static void connectFake(standin.FakeJlDevice fake) {
        final com.jieli.aimate.bluetooth.BluetoothClient client = com.jieli.aimate.bluetooth.BluetoothClient.getInstance();
        final boolean[] connected = new boolean[1];
        com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl listener = new com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl() {
            @Override
            public void onConnection(android.bluetooth.BluetoothDevice device, int status) {
                connected[0] |= status == 1;
            }
        };
        client.registerEventListener(listener);
        client.connectToDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(fake.bleAddr));
        runMainUntilSlow(() -> connected[0] && client.getDeviceInfo() != null);
        client.unregisterEventListener(listener);
        if (!client.isConnected()) throw new IllegalStateException("the fake device did not connect");
    }

    /**
     * runMainUntil for the first wait of a test class, which also pays for loading the app's
     * classes: at most 60 s.
     */
    public static void runMainUntilSlow(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) runMainUntil(done);
    }

    /**
     * The downloaded product design of the earphone stand-in (vid 0x05D6, uid 1, pid 2): its
     * product message with key, LED, mic-channel and work-mode names.
     */
    public static void earphoneDesign() throws java.io.IOException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String dir = com.jieli.component.utils.FileUtil.splicingFilePath(app.getPackageName(), "design", "1494_1_2", null);
        String json = "{\"device\":{\"type\":\"headset\",\"has_ota\":0,"
                + "\"key_settings\":{\"key_num\":[" + v(1, "Left key") + "," + v(2, "Right key") + "],"
                + "\"key_action\":[" + v(1, "Tap twice") + "],"
                + "\"key_function\":[" + v(2, "Play or pause") + "," + v(3, "Next song") + "]},"
                + "\"led_settings\":{\"scene\":[" + v(1, "Charging") + "," + v(2, "Pairing") + "],"
                + "\"effect\":[" + v(1, "Steady") + "," + v(2, "Blinking") + "]},"
                + "\"mic_channel\":[" + v(0, "Both") + "," + v(1, "Left mic") + "],"
                + "\"work_mode\":[" + v(1, "Normal") + "," + v(2, "Game") + "]}}";
        java.nio.file.Files.write(new java.io.File(dir, "PRODUCT_MESSAGE.json").toPath(), json.getBytes("UTF-8"));
    }

    private static String v(int value, String en) {
        return "{\"value\":" + value + ",\"title\":{\"en\":\"" + en + "\",\"zh\":\"" + en + "\"}}";
    }
}
