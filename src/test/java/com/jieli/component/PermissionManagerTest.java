package com.jieli.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jieli.aimate.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS};
    private Activity activity;
    private PermissionManager manager;
    private String failedPermission;
    private Intent failedIntent;
    private int successes;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new PermissionManager(PERMISSIONS, activity);
        manager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onFailed(String permission, Intent intent) {
                failedPermission = permission;
                failedIntent = intent;
            }

            @Override
            public void onSuccess() {
                successes++;
            }
        });
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void grantedPermissionsSucceedWithOrWithoutARequest() {
        manager.onResume();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        manager.onRequestResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, successes);

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        manager.onResume();
        assertEquals(2, successes);
        assertNull(failedPermission);
    }
}
