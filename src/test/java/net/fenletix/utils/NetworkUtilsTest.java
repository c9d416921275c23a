/*
 * Checks NetworkUtils against Java's own view of the network interfaces, against Robolectric's
 * wifi, connectivity and telephony shadows as each case sets them, and on plain address strings.
 * The first test builds its expected lists from NetworkInterface itself, so they match whatever
 * interfaces the machine running it has.
 */
package net.fenletix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * The Robolectric application whose system services the shadows below control.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void listsThisMachinesAddressesWithTheirInterfaces() throws Exception {
        List<String> named = new ArrayList<>();
        List<String> ipv4 = new ArrayList<>();
        // Expected values come from the same enumeration, in its order, with loopback addresses
        // skipped.
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (address.isLoopbackAddress()) continue;
                // Each entry has the form "interface:address".
                named.add(intf.getName() + ":" + address.getHostAddress());
                if (address instanceof Inet4Address) ipv4.add(address.getHostAddress());
            }
        }
        // The IPv4 list is expected sorted, unlike the named list.
        Collections.sort(ipv4);
        assertEquals(named, NetworkUtils.getLocalIpAddresses());
        assertEquals(ipv4, NetworkUtils.getLocalIps());
        String local = NetworkUtils.getLocalIpAddress();
        // Empty when no address is found, otherwise one of the listed addresses.
        assertTrue(local.isEmpty() || named.stream().anyMatch(entry -> entry.endsWith(":" + local)));
    }

    @Test
    public void wifiAndMobileStateComeFromTheSystemServices() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The wifi network is reported disconnected, so wifi, hotspot and the wifi address all
        // read as off.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isWifiEnabled(context));
        assertFalse(NetworkUtils.isHotspotEnabled(context));
        assertNull(NetworkUtils.getLocalWiFiIpAddress(context));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 15 << 24 | 2 << 16 | 0 << 8 | 10;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertTrue(NetworkUtils.isWifiEnabled(context));
        assertEquals("10.0.2.15", NetworkUtils.getLocalWiFiIpAddress(context));
        // With wifi connected, the general local address is the wifi one.
        assertEquals("10.0.2.15", NetworkUtils.getLocalIpAddress(context));
        ShadowWifiManager.setSignalLevelInPercent(1f);
        // A full-strength signal reads as 99, not 100.
        assertEquals(99, NetworkUtils.getWiFiSignal(context));

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM there is no mobile data.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(NetworkUtils.isMobileDataEnabled(context));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(NetworkUtils.isMobileDataEnabled(context));
        // Even with a ready SIM, the mobile_data global setting at 0 turns mobile data off.
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 0);
        assertFalse(NetworkUtils.isMobileDataEnabled(context));
    }

    @Test
    public void checksAddressLiterals() {
        assertTrue(NetworkUtils.isValidIP("192.168.1.20"));
        // An octet above 255 makes the address invalid, and a blank string is invalid too.
        assertFalse(NetworkUtils.isValidIP("300.1.1.1"));
        assertFalse(NetworkUtils.isValidIP(" "));
        // The 10/8, 172.16/12 and 192.168/16 private ranges count as internal, and a public
        // address does not.
        assertTrue(NetworkUtils.isInternalNetwork("10.1.2.3"));
        assertTrue(NetworkUtils.isInternalNetwork("172.16.5.4"));
        assertTrue(NetworkUtils.isInternalNetwork("192.168.43.1"));
        assertFalse(NetworkUtils.isInternalNetwork("8.8.8.8"));
        assertFalse(NetworkUtils.isInternalNetwork("8.8.8.8")); // now from the cache
        // The IPv6 loopback literal comes back in full form, without zero compression.
        assertEquals("0:0:0:0:0:0:0:1", NetworkUtils.ipFromHost("::1"));
    }
}
