/*
 * Gathers network, location, build and telephony identifiers for the device, joins them into one
 * '@'-separated string and passes it to the native RsaNative methods, returning a
 * DeviceInfoResult. collect calls each getter in turn, feeds the IP address into
 * resolveMacAddress, then calls buildFingerprint, which resets and sets the shared missingInfo
 * flag that collect reads right after. Identifier getters return null or empty when permission is
 * absent, and the hardware ID getters also do so on Android 10 and later. checkPermissions and
 * onRequestPermissionsResult drive the runtime permission dialog, which appears only when the
 * context is an Activity. A single instance per process is handed out by getInstance.
 */
package com.selmelin.deviceinfo.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceInfoProvider {
    /**
     * Request code sent with the permission dialog; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    final private static int permissionRequestCode = 9999;
    private static String TAG = "DeviceInfo";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile DeviceInfoProvider instance;
    /**
     * Held for the life of the singleton; whether requestPermissions can show a dialog depends on
     * the context the first getInstance caller passed.
     */
    final private Context context;
    final private RsaNative rsa;
    final private TelephonyManager telephonyManager;
    final private LocationManager locationManager;
    /**
     * Checked in array order and requested together; checkPermissions stops at the first one not
     * granted.
     */
    final private String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Written by buildFingerprint and read by collect right after it; collect is synchronized, so
     * two calls cannot interleave between the write and the read.
     */
    private boolean missingInfo;

    private DeviceInfoProvider(Context context) {
        this.context = context;
        rsa = new RsaNative();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfoProvider.class) {
                if (instance == null) {
                    instance = new DeviceInfoProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * 收集设备信息，按格式拼接成串码后加密
     *
     * @return 加密结果；加密失败时状态为 2，有信息缺失时为 3
     */
    public synchronized DeviceInfoResult collect(final int sourceId, final int source) {
        // The IP address is read first because resolveMacAddress looks for the interface that owns
        // it.
        String ipAddress = getIpAddress();
        String location = getLocation();
        String androidVersion = getOsVersion();
        String deviceCodename = getDeviceCodename();
        String buildType = getBuildType();
        String imei = getImei(0);
        String imei2 = getImei(1);
        String meid = getMeid();
        String macAddress = resolveMacAddress(ipAddress);
        String phoneNumber = getPhoneNumber();
        String serial = getSerial();
        String subscriberId = getImsi();
        String simCardId = getSimSerial();
        // Must run before missingInfo is read below, since buildFingerprint resets and recomputes
        // that flag.
        String fingerprint = buildFingerprint(ipAddress, location, androidVersion, deviceCodename, buildType, imei, imei2, meid, macAddress, phoneNumber, serial, subscriberId, simCardId);
        String encryptedFingerprint = rsa.b(fingerprint);
        // A null or empty result from rsa.b leads to status 2 with an empty string; otherwise
        // status is 3 if any checked field was missing and 0 if none was. rsa.a gets false on the
        // failure path and true otherwise.
        if (TextUtils.isEmpty(encryptedFingerprint)) {
            return new DeviceInfoResult("", 2, rsa.a(false));
        }
        return new DeviceInfoResult(encryptedFingerprint, missingInfo ? 3 : 0, rsa.a(true));
    }

    /**
     * 检测安全权限
     *
     * @return 是否具有安全权限，如果没有弹窗授权提示(可覆写 onRequestPermissionsResult 在结果中处理)
     */
    public boolean checkPermissions() {
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasSelfPermissions = true;
            // Exits at the first missing permission with hasSelfPermissions false; if all are
            // granted it ends true.
            for (int i = 0; i < requiredPermissions.length; i++) {
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, requiredPermissions[i])) {
                    hasSelfPermissions = true;
                } else {
                    hasSelfPermissions = false;
                }
                if (!hasSelfPermissions) {
                    break;
                }
            }
            // Returns false right after starting the dialog; the user's answer arrives later
            // through onRequestPermissionsResult.
            if (!hasSelfPermissions) {
                requestPermissions();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 处理弹窗权限请求的结果
     *
     * @param requestCode  请求代码
     * @param permissions  权限列表
     * @param grantResults 授权情况列表
     * @return 是否可以收集信息
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code return false.
        if (requestCode == DeviceInfoProvider.permissionRequestCode) {
            boolean hasSelfPermissions = true;
            boolean askAgain = false;
            // Below API 23 the loop is skipped and the method returns true; an empty grantResults
            // array also leaves hasSelfPermissions true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Stops at the first denied entry, so askAgain reflects only that permission.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        hasSelfPermissions = true;
                    } else {
                        hasSelfPermissions = false;
                        // Denied with "don't ask again", a new request would be denied at once.
                        askAgain = context instanceof Activity && ActivityCompat
                                .shouldShowRequestPermissionRationale((Activity) context, permissions[i]);
                    }
                    if (!hasSelfPermissions) {
                        break;
                    }
                }

            }
            // A denial that may still be asked about re-issues the same request.
            if (!hasSelfPermissions) {
                if (askAgain) {
                    requestPermissions();
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求系统权限
     */
    private void requestPermissions() {
        // With a non-Activity context no dialog is shown, and callers only see checkPermissions
        // return false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ActivityCompat.requestPermissions(activity, requiredPermissions, permissionRequestCode);
        }
    }

    @Deprecated
    public void onStart() {
    }

    @Deprecated
    public void onStop() {
    }

    /**
     * 格式串码唯一组合 {@link #getMeid()}, {@link #getImei(int)}
     *
     * @return 格式串码
     */
    private String buildFingerprint(String ipAddress, String location,
                                    String androidVersion, String deviceCodename,
                                    String buildType, String imei,
                                    String imei2, String meid, String macAddress,
                                    String phoneNumber, String serial, String imsi, String simSerial) {

        // Reset on every call so a field missing in an earlier collect does not carry over.
        missingInfo = false;
        // Thirteen slots in fixed order, each cut to its own maximum length; null slots become
        // empty text in the join.
        String info[] = new String[13];
        if (TextUtils.isEmpty(ipAddress)) missingInfo = true;
        info[0] = StringUtils.truncate(ipAddress, 39);
        if (TextUtils.isEmpty(location)) missingInfo = true;
        info[1] = StringUtils.truncate(location, 17);
        if (TextUtils.isEmpty(androidVersion)) missingInfo = true;
        info[2] = StringUtils.truncate(androidVersion, 5);
        if (TextUtils.isEmpty(deviceCodename)) missingInfo = true;
        info[3] = StringUtils.truncate(deviceCodename, 9);
        if (TextUtils.isEmpty(buildType)) missingInfo = true;
        info[4] = StringUtils.truncate(buildType, 12);
        // IMEI, serial, IMSI and SIM serial count as missing only below Android 10, since their
        // getters return null from Android 10 on; MEID and phone number never set the flag.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei2) && !isAndroid10OrLater())
            missingInfo = true;
        String distinctImei2;
        // When both slots report the same IMEI, the second slot is left empty so one value is not
        // listed twice; two nulls also compare equal.
        if (TextUtils.equals(imei, imei2)) {
            distinctImei2 = null;
        } else {
            distinctImei2 = imei2;
        }
        info[5] = StringUtils.truncate(imei, 15);
        info[6] = StringUtils.truncate(StringUtils.orDefault(distinctImei2, ""), 15);
        info[7] = StringUtils.truncate(meid, 14);
        if (TextUtils.isEmpty(macAddress)) missingInfo = true;
        // Separators are removed before truncating, so 'AA:BB:CC:DD:EE:FF' becomes the 12
        // characters 'AABBCCDDEEFF'.
        info[8] = StringUtils.truncate(macAddress != null ? macAddress.replaceAll(":", "").replaceAll("-", "") : macAddress, 12);
        info[9] = StringUtils.truncate(StringUtils.orDefault(phoneNumber, ""), 11);
        if (TextUtils.isEmpty(serial) && !isAndroid10OrLater()) missingInfo = true;
        info[10] = StringUtils.truncate(serial, 12);
        if (TextUtils.isEmpty(imsi) && !isAndroid10OrLater()) missingInfo = true;
        info[11] = StringUtils.truncate(imsi, 15);
        if (TextUtils.isEmpty(simSerial) && !isAndroid10OrLater()) missingInfo = true;
        info[12] = StringUtils.truncate(simSerial, 20);
        return StringUtils.join("@", info);
    }

    /**
     * 获取设备的串号（String）
     */
    private String getImei(int sub) {
        if (isAndroid10OrLater()) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // API 26 and up use getImei(slot), API 23 to 25 getDeviceId(slot); older releases take no
        // slot argument, so slot 1 yields null and slot 0 the single device ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.getImei(sub);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return telephonyManager.getDeviceId(sub);
        } else {
            if (sub == 1) {
                return null;
            }
            return telephonyManager.getDeviceId();
        }
    }

    /**
     * 获取设备的串号（String）只使用在Android10以下版本
     */
    private String getMeid() {
        if (isAndroid10OrLater()) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String deviceId;
        // Before API 26 this falls back to getDeviceId(), the same value getImei(0) returns on API
        // 22 and below, so the MEID slot can repeat the IMEI there; null becomes an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deviceId = telephonyManager.getMeid();
        } else {
            deviceId = telephonyManager.getDeviceId();
        }
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    @NonNull
    private String getBuildType() {
        return Build.TYPE;
    }

    @NonNull
    private String getDeviceCodename() {
        return Build.DEVICE;
    }

    /**
     * 获取系统版本
     */
    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机 IP，需显式允许使用网络权限
     *
     * @return 手机设备 IP
     */
    public String getIpAddress() {
        // Returns null when there is no connected active network, when its type is neither mobile
        // nor Wi-Fi, or on a SocketException. On mobile it returns the first non-loopback IPv4
        // address across all interfaces in enumeration order; on Wi-Fi it converts the integer
        // from WifiInfo.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 网络已连接
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }

            } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                return formatIpv4(ipAddress);
            }
        }
        return null;
    }

    /**
     * Called by resolveMacAddress only below API 23, without the ACCESS_WIFI_STATE check that
     * getWifiMacViaManager makes.
     */
    private String getWifiMacAddress() {
        // wifi mac地址
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 读取 wlan0 的 MAC 地址，取不到时读取 eth0.
     *
     * @return mac地址
     */
    private String readWlan0Mac() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String result = getWifiMacViaManager();
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // Runs cat on the wlan0 sysfs file and keeps the first line, trimmed; any exception leaves
        // macSerial empty.
        String macSerial = "";
        String line = "";
        try {
            Process process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(streamReader);

            while (null != line) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
        }
        // The eth0 fallback is upper-cased and cut to 17 characters, six colon-separated hex
        // pairs; a shorter or unreadable file throws, and the empty macSerial is returned.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                return readFile("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {

            }
        }
        return macSerial;

    }

    /**
     * Empty without ACCESS_WIFI_STATE or when getConnectionInfo throws; otherwise whatever
     * WifiInfo reports, which may be null.
     */
    private String getWifiMacViaManager() {
        String mac = "";
        if (hasWifiPermission(context)) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            try {
                WifiInfo info = wifi.getConnectionInfo();
                mac = info.getMacAddress();
            } catch (Exception e) {
            }
        }

        return mac;
    }

    /**
     * Android 7.0之后获取Mac地址
     * 遍历所有的网络接口，返回第一个有硬件地址的接口的地址
     *
     * @return  mac地址
     */
    private String getMacFromInterfaces() {

        // Interfaces without a hardware address, or whose lookup throws, are skipped; the first
        // one with an address wins, in enumeration order.
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (null == interfaces) {
            return null;
        }
        NetworkInterface networkInterface;
        byte[] addr;
        while (interfaces.hasMoreElements()) {
            networkInterface = interfaces.nextElement();
            try {
                addr = networkInterface.getHardwareAddress();
                String mac = formatMac(addr);
                if (null == mac) {
                    continue;
                }
                return mac;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each byte becomes two upper-case hex digits plus a colon and the last colon is dropped, e.g.
     * bytes 0x0A and -1 give '0A:FF'. Null or empty input gives null, which callers treat as no
     * address.
     */
    private String formatMac(byte[] addr) {
        if (null == addr || 0 == addr.length) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : addr) {
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * Finds the interface bound to the given IP and formats its hardware address; if that is null,
     * takes the first interface named wlan... that has one. If no interface owns the address,
     * getByInetAddress returns null and the resulting exception is caught, giving null.
     */
    private String macFromInetAddress(String hostAddress) {
        try {
            InetAddress address = InetAddress.getByName(hostAddress);
            NetworkInterface netInterface = NetworkInterface.getByInetAddress(address);
            byte[] mac = netInterface.getHardwareAddress();
            if (mac != null) {
                return formatMac(mac);
            }
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                mac = ni.getHardwareAddress();
                if (ni.getName().toLowerCase().startsWith("wlan")) {
                    if (mac != null) {
                        return formatMac(mac);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将整型 IP 转为点分格式
     */
    private String formatIpv4(int ipInt) {
        // The low byte is the first octet, matching how WifiInfo packs the address: 0x0200000A
        // gives 10.0.0.2. Masking with 0xFF keeps each octet 0 to 255 even for negative ints.
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Tries the interface owning the IP first. Otherwise below API 23 it asks WifiManager, on API
     * 23 it reads sysfs, and from API 24 it tries sysfs, then the interface scan, then busybox
     * ifconfig, stopping at the first non-empty result; the ifconfig result is returned as is,
     * even null.
     */
    public String resolveMacAddress(String ipAddress) {
        String macAddress = macFromInetAddress(ipAddress);
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getWifiMacAddress();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                macAddress = readWlan0Mac();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                macAddress = readWlan0Mac();
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = getMacFromInterfaces();
                }
                if (!TextUtils.isEmpty(macAddress)) {
                    return macAddress;
                }
                macAddress = getMacFromIfconfig();
            }
        }
        return macAddress;
    }

    private String getMacFromIfconfig() {
        String mac = null;
        String result = runCommandLine("busybox ifconfig", "HWaddr");
        if (result == null) {
            return null;
        }
        // Takes the text after "HWaddr" without the spaces around it. Output without the marker,
        // which is partial output after an error, is returned as is.
        if (result.length() > 0 && result.contains("HWaddr")) {
            // 6 is the length of 'HWaddr', so 'eth0 Link encap:Ethernet HWaddr 00:11:22:33:44:55'
            // yields '00:11:22:33:44:55'.
            mac = result.substring(result.indexOf("HWaddr") + 6).trim();
        } else {
            mac = result;
        }
        return mac;
    }

    /**
     * @param cmd           执行的命令
     * @param filter        过滤的字符串，读到包含它的行即停止
     * @return 包含过滤字符串的行，读完未找到时为 null；出错时为已读取的内容
     */
    private String runCommandLine(String cmd, String filter) {
        // Lines read before the match accumulate in result, which is only returned when an
        // exception occurs.
        String result = "";
        String line = "";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);
            // Stops at the first line containing filter and leaves it in line; if the output ends
            // first, line is null. With filter 'HWaddr' and lines 'lo ...' then 'eth0 ... HWaddr
            // X', the second line is returned.
            while ((line = br.readLine()) != null
                    && !line.contains(filter)) {
                result += line;
            }
            br.close();
            proc.destroy();
        } catch (Exception e) {
            line = result;
            e.printStackTrace();
        }
        return line;
    }

    @Nullable
    private String getLocation() {
        // Either location permission is enough.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Enabled providers are tried in the order LocationManager lists them and the first cached
        // fix wins; no new fix is requested.
        List<String> providers = locationManager.getProviders(true);
        if (providers != null) {
            String provider = null;
            int size = providers.size();
            for (int i = 0; i < size; i++) {
                provider = providers.get(i);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    double sLatitude = location.getLatitude();
                    double sLongitude = location.getLongitude();
                    // Locale.US keeps a dot as decimal mark: latitude 31.23049 and longitude
                    // 121.47370 give 'N31.230,E121.474', which fits the 17-character slot.
                    return String.format(Locale.US, "N%.3f,E%.3f", sLatitude, sLongitude);
                }
            }
        }
        return null;

    }

    /**
     * 获取手机有效卡的号码
     *
     * @return 手机号码
     */
    private String getPhoneNumber() {
        // Without READ_PHONE_STATE this returns empty rather than null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String phone = telephonyManager.getLine1Number();
        if (!TextUtils.isEmpty(phone)) {
            phone = phone.replaceAll(" ", "");
            // Spaces are removed and only the last 11 characters kept, so '+99 12345678901'
            // becomes '12345678901'.
            return StringUtils.takeLast(phone, 11);
        }
        return phone;
    }

    /**
     * 获取设备序列号
     *
     * @return 设备序列号
     */
    @SuppressLint("HardwareIds")
    private String getSerial() {
        // Null from Android 10 on or without READ_PHONE_STATE; API 26 and up use
        // Build.getSerial(), older releases the Build.SERIAL field.
        if (isAndroid10OrLater()) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial();
        } else {
            return Build.SERIAL;
        }
    }

    /**
     * 获取手机有效卡的IMSI
     *
     * @return 手机卡IMSI
     */
    @SuppressLint("HardwareIds")
    private String getImsi() {
        if (isAndroid10OrLater()) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Null from Android 10 on or without READ_PHONE_STATE.
        return telephonyManager.getSubscriberId();
    }

    @SuppressLint("HardwareIds")
    private String getSimSerial() {
        if (isAndroid10OrLater()) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Same gating as getImsi: null from Android 10 on or without READ_PHONE_STATE.
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Android 10 is API 29; the hardware ID getters return null at and above it, and
     * buildFingerprint stops counting those IDs as missing.
     */
    private boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Exceptions propagate to the caller; readWlan0Mac catches them.
     */
    private String readFile(String path) throws java.io.IOException {
        FileReader fr = new FileReader(path);
        String s = readAll(fr);
        fr.close();
        return s;
    }

    private boolean hasWifiPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads 4096-character chunks until read returns -1; a zero-length read appends nothing and
     * the loop continues.
     */
    private String readAll(Reader rd) throws java.io.IOException {
        StringBuilder sb = new StringBuilder();
        int count;
        char[] buf = new char[4096];
        while ((count = rd.read(buf)) >= 0) {
            sb.append(buf, 0, count);
        }
        return sb.toString();
    }
}
