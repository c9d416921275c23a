/*
 * Reports the device's own addresses and connectivity on Android by enumerating network
 * interfaces, reading Wi-Fi DHCP data, probing hotspot state through reflection and reading the
 * mobile-data setting. getLocalIpAddress(Context) chains these: Wi-Fi or hotspot first, then the
 * interface scan, then the site-local check in isInternalNetwork. That check keeps a static,
 * size-capped cache shared by all callers. Many methods catch every Throwable and return a
 * fallback instead of throwing: an empty list or string, null, false, or true.
 */
package net.fenletix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

public final class NetworkUtils {

    /**
     * Tag passed to MyLog so logged errors name this class.
     */
    private static final String className = NetworkUtils.class.getName();

    /**
     * Cap on cached isInternalNetwork verdicts; the 101st new address evicts the oldest entry.
     */
    private static final int MAX_STORED_IP = 100;
    /**
     * Static cache from address string to site-local verdict, shared by every caller and kept in
     * insertion order so the first key is the oldest.
     */
    private static LinkedHashMap<String, Boolean> networkIp = new LinkedHashMap<>();

    public static List<String> getLocalIpAddresses() {
        List<String> ipList = new ArrayList<>();
        try {
            String ip;
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // The address in its usual text form, octets in order.
                        ip = inetAddress.getHostAddress();
                        String name = intf.getName();
                        ipList.add(name + ":" + ip);
                    }
                }
            }
        } catch (Throwable t) {
            MyLog.e(className, "getLocalIpAddresses", t);
        }
        return ipList;
    }

    /**
     * Scans all interfaces and keeps the last site-local IPv4 and the last IPv6 seen. The IPv4
     * wins when found, otherwise the IPv6, otherwise the empty string.
     */
    public static String getLocalIpAddress() {

        String resultIpv6 = "";
        String resultIpv4 = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // an IPv4 address is preferred over an IPv6 one
                        if (inetAddress instanceof Inet4Address) {
                            // resultIpv4 must be internal network
                            String resultIpv42Check = inetAddress.getHostAddress();
                            if (isInternalNetwork(resultIpv42Check)) {
                                resultIpv4 = resultIpv42Check;
                            }
                            continue;
                        } else if (inetAddress instanceof Inet6Address) {
                            resultIpv6 = inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            MyLog.e(className, "getLocalIpAddress", t);
        }
        return resultIpv4.length() > 0 ? resultIpv4 : resultIpv6;
    }

    /**
     * Collects non-loopback IPv4 addresses only, as plain text without interface names.
     */
    public static List<String> getLocalIps() {
        List<String> ips = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ips.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Throwable t) {
            MyLog.e(className, "getLocalIps", t);
        }
        Collections.sort(ips, Collator.getInstance());
        return ips;
    }

    /**
     * Returns the Wi-Fi DHCP address when Wi-Fi is connected, the fixed hotspot address when only
     * the hotspot is on, and null otherwise or on error.
     */
    public static String getLocalWiFiIpAddress(Context context) {
        String ip = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = 0;
            if (isWifiEnabled(context)) {
                ipAddress = wifiManager.getDhcpInfo().ipAddress;
                ip = String.format("%d.%d.%d.%d",
                                    (ipAddress & 0xff),
                                    (ipAddress >> 8 & 0xff),
                                    (ipAddress >> 16 & 0xff),
                                    (ipAddress >> 24 & 0xff));
            } else if (isHotspotEnabled(context)) {
                ip = DEFAULT_HOTSPOT_IP;   // the hotspot AP is assumed to be on the IP 192.168.43.1
            }
        } catch (Throwable t) {
            MyLog.e(className, "getLocalWiFiIpAddress", t);
        }
        return ip;
    }

    /**
     * Prefers the Wi-Fi or hotspot address. Otherwise it falls back to the interface scan and
     * returns null unless that result is non-empty and judged site-local.
     */
    public static String getLocalIpAddress(Context context) {
        // first try to get ip from wifi (wlan0)
        String myIp = NetworkUtils.getLocalWiFiIpAddress(context);
        // if empty get ip for mobile network (rmnet0, ...)
        if (Miscellaneous.isEmpty(myIp)) {
            myIp = NetworkUtils.getLocalIpAddress();
            // The scan may hand back an IPv6 address, so the site-local test is applied again
            // here.
            if (Miscellaneous.isEmpty(myIp) || !isInternalNetwork(myIp)) {
                myIp = null;
            }
        }
        return myIp;
    }

    /**
     * True only when the Wi-Fi network is connected, not merely switched on; a null NetworkInfo
     * gives false.
     */
    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager connectivityMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    // return true if hotspot is turned on
    public static boolean isHotspotEnabled(Context context) {
        // Reads the hidden getWifiApState through reflection; any failure, including a missing
        // method, leaves the result false.
        boolean hotspotEnabled = false;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = wifi.getClass().getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            // Unboxing expects an Integer result. Only AP_STATE_ENABLED counts as on, so enabling
            // or failed states read as off.
            int hotspotState = (Integer) method.invoke(wifi);
            hotspotEnabled = hotspotState == AP_STATE_ENABLED;
        } catch (Throwable ignore) {}
        return hotspotEnabled;
    }

    // return the wifi signal in percentage
    public static int getWiFiSignal(Context context) {
        // calculateSignalLevel with 100 levels yields a value from 0 to 99.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), MAX_WIFI_SIGNAL);
    }

    public static boolean isValidIP(String ip) {
        if (Miscellaneous.isEmpty(ip)) {
            return false;
        }
        // proceed only if it look like a valid ip
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    /**
     * Answers from the cache when it can. Otherwise it resolves the string, which may cost a DNS
     * lookup for a host name, and tests isSiteLocalAddress (10/8, 172.16/12 or 192.168/16 for
     * IPv4). If resolving throws, the answer is true and nothing is cached.
     */
    public static boolean isInternalNetwork(String ip) {
        boolean isInternal = true;
        Boolean value = networkIp.get(ip);
        if (value != null) {
            isInternal = value;
        } else {
            try {
                InetAddress address = InetAddress.getByName(ip);
                isInternal = address.isSiteLocalAddress();
                networkIp.put(ip, isInternal);
                // do not store more than [MAX_STORED_IP] address
                if (networkIp.size() > MAX_STORED_IP) {
                    // Insertion order makes the iterator's first key the oldest entry, so one
                    // removal brings the size back to MAX_STORED_IP.
                    networkIp.remove(networkIp.keySet().iterator().next());
                }
            } catch (Throwable ignore) {}
        }
        return isInternal;
    }

    /**
     * Resolves a host name to its address text; on failure it returns the input unchanged.
     */
    public static String ipFromHost(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            host = address.getHostAddress();
        } catch (Throwable ignore) {}
        return host;
    }

    /**
     * True only with a ready SIM and the "mobile_data" setting equal to 1; a missing setting
     * counts as 1.
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean isMobileDataEnabled = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                // From API 17 the setting is read from Settings.Global, and before that from
                // Settings.Secure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isMobileDataEnabled = Settings.Global.getInt(context.getContentResolver(),"mobile_data", 1) == 1;
                } else {
                    isMobileDataEnabled = Settings.Secure.getInt(context.getContentResolver(),"mobile_data", 1) == 1;
                }
            }
        } catch (Throwable ignore) {}
        return isMobileDataEnabled;
    }

    // maximum value for wifi signal strength
    final private static int MAX_WIFI_SIGNAL = 100;

    /**
     * Hotspot states as returned by getWifiApState; isHotspotEnabled tests only AP_STATE_ENABLED.
     */
    public static final int AP_STATE_DISABLING = 10;
    public static final int AP_STATE_DISABLED = 11;
    public static final int AP_STATE_ENABLING = 12;
    public static final int AP_STATE_ENABLED = 13;
    public static final int AP_STATE_FAILED = 14;

    /**
     * Returned by getLocalWiFiIpAddress when the hotspot is on and Wi-Fi is not connected.
     */
    final public static String DEFAULT_HOTSPOT_IP   = "192.168.43.1";

}
