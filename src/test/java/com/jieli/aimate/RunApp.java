package com.jieli.aimate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.FakeDevices;
import standin.ShadowFakeBluetoothDevice;
import standin.ShadowFakeGatt;
import standin.ShadowJlBluetoothNatives;

/**
 * Not a test (surefire's default includes skip it): starts the app under Robolectric, its host here.
 * It does the host's part only: grants what a user grants, turns Bluetooth and location on, starts the
 * launcher activity from the manifest, runs its looper a few seconds, prints the view tree and writes
 * target/app-start.png. Run it with {@code mvn -q test -Dtest=RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowJlBluetoothNatives.class, ShadowFakeGatt.class, ShadowFakeBluetoothDevice.class, standin.ShadowSpeexNatives.class})
public class RunApp {
  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    FakeDevices.install((android.app.Application) app);
    // the cloud services (understanding, Turing), reached as the JVM's HTTP proxy
    standin.TuringServer cloud = new standin.TuringServer();
    cloud.start();
    cloud.useAsProxy();
    // the app's own player service, bound as Android binds it (Robolectric hands out no binder)
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        new Intent(app, JL_MediaPlayerService.class), new ComponentName(app, JL_MediaPlayerService.class),
        Robolectric.buildService(JL_MediaPlayerService.class).create().get().onBind(null));
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
    String name = launchers.get(0).activityInfo.name;
    System.out.println("application " + app.getClass().getName() + ", launcher " + name);
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(name).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      System.out.println("could not start " + name + ": it is not in the build yet");
      return;
    }
    try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup()) {
      shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
      View root = c.get().getWindow().getDecorView();
      dump(root, "");
      Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bmp));
      try (OutputStream os = new FileOutputStream("target/app-start.png")) {
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
      }
      System.out.println("screenshot: target/app-start.png");
    }
  }

  private static void dump(View v, String indent) {
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println(indent + v.getClass().getSimpleName() + text);
    if (v instanceof ViewGroup && indent.length() < 24) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }
}
