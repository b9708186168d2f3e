/*
 * Tests DeviceInfoProvider, a singleton whose static "instance" field is cleared by reflection
 * before each test, so no provider built for an earlier test's context is reused. The collect test
 * grants permissions and fakes Wi-Fi, a GPS fix and a phone number. It then decrypts the result
 * with a test private key and compares the thirteen '@'-separated fields. A shadow that makes
 * RsaNative.b return null reaches error code 2. The permission test walks checkPermissions and
 * onRequestPermissionsResult through partial grants, denials with rationale and denials without
 * rationale.
 */
package com.selmelin.deviceinfo.library;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.talsaza.femas.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The order matters because the permission test compares the requested array with this one
     * element by element.
     */
    private final String[] perms = {READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    @Before
    public void resetSingleton() throws Exception {
        // Runs before every test. Without it, getInstance would return the provider created with
        // whatever context came first.
        java.lang.reflect.Field instance = DeviceInfoProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void collectEncryptsThe13FieldLayoutAndFlagsMissingFields() throws Exception {
        String[] wifi = TestSupport.connectWifi();
        shadowOf(app).grantPermissions(perms);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates appear in the layout as "N31.230,E121.474", rounded to three decimals:
        // 121.4737 becomes 121.474.
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86 138 0013 8000");

        // A locale with a decimal comma does not change the layout
        Locale locale = Locale.getDefault();
        // Set inside the try and restored in finally, so a throwing collect cannot leave German
        // number formatting (31,230 instead of 31.230) behind for later tests.
        Locale.setDefault(Locale.GERMANY);
        DeviceInfoResult result;
        try {
            result = DeviceInfoProvider.getInstance(app).collect(0, 0);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(0, result.getCode());
        // A limit of -1 makes split keep trailing empty strings, so the three empty fields at the
        // end still count toward the thirteen.
        String[] fields = TestSupport.decrypt("apexrsa", result.getDeviceInfo()).split("@", -1);
        // The MAC address is expected without colons. The phone number "+86 138 0013 8000" is
        // expected as "13800138000", without the country prefix and spaces.
        assertArrayEquals(new String[]{wifi[0], "N31.230,E121.474", "15", "robolectr", "unknown", "", "", "",
                wifi[1].replace(":", ""), "13800138000", "", "", ""}, fields);

        // With location denied, collect still succeeds in encrypting but reports code 3, and the
        // location field is empty.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        result = DeviceInfoProvider.getInstance(app).collect(0, 0);
        assertEquals(3, result.getCode());
        assertEquals("", TestSupport.decrypt("apexrsa", result.getDeviceInfo()).split("@", -1)[1]);
    }

    @Implements(RsaNative.class)
    public static class ShadowFailingRsa {
        @Implementation
        protected String b(String content) {
            // Returning null from the encryption step makes collect give code 2 and an empty
            // device-info string.
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowFailingRsa.class)
    public void collectGivesCode2WhenEncryptionGivesNothing() {
        DeviceInfoResult result = DeviceInfoProvider.getInstance(app).collect(0, 0);
        assertEquals(2, result.getCode());
        assertEquals("", result.getDeviceInfo());
    }

    @Test
    public void permissionsAreCheckedAndRequestedAgainUntilGrantedOrDeniedForGood() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The provider gets the activity as its context, so permission requests go through that
        // activity and are recorded by its shadow.
        DeviceInfoProvider provider = DeviceInfoProvider.getInstance(activity);
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
        // Only two of the three permissions are granted, so the check fails and all three are
        // requested with code 9999.
        assertFalse(provider.checkPermissions());
        assertEquals(9999, shadowActivity.getLastRequestedPermission().requestCode);
        assertArrayEquals(perms, shadowActivity.getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(perms);
        assertTrue(provider.checkPermissions());

        ShadowActivity.PermissionsRequest first = shadowActivity.getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // The second grant result (-1) denies fine location. Because a rationale may still be
        // shown, the provider asks again and a new request object is recorded.
        assertFalse(provider.onRequestPermissionsResult(9999, perms, new int[]{0, -1, 0}));
        assertNotSame(first, shadowActivity.getLastRequestedPermission());
        // Denied with "don't ask again": no new request, which the system would deny at once
        ShadowActivity.PermissionsRequest second = shadowActivity.getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        assertFalse(provider.onRequestPermissionsResult(9999, perms, new int[]{0, -1, 0}));
        assertSame(second, shadowActivity.getLastRequestedPermission());
        // All three granted gives true. The same results under request code 112 give false, since
        // only 9999 is treated as the provider's own request.
        assertTrue(provider.onRequestPermissionsResult(9999, perms, new int[]{0, 0, 0}));
        assertFalse(provider.onRequestPermissionsResult(112, perms, new int[]{0, 0, 0}));
    }
}
