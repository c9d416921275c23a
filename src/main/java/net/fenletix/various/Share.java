/*
 * Starts Android share intents for plain text, one file, several files or a Bluetooth transfer.
 * File paths become URIs through getUri, content URIs from a FileProvider on Android N and later
 * and file URIs before that, and grantUriPermissions gives every app that can receive the chooser
 * read and write access to them. Each intent carries FLAG_ACTIVITY_NEW_TASK, so a Context that is
 * not an Activity can start it.
 */
package net.fenletix.various;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenletix.file.FileUtils;

public final class Share {
    private static final String className = Share.class.getName();

    public static void generic(String text, String title, String type, Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType(type);
        share.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent
                .createChooser(share, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void text(String text, String title, Context context) {
        Share.generic(text, title, "text/plain", context);
    }

    /**
     * intentType is the file's MIME type, which Bluetooth needs; without Bluetooth the file is sent
     * typed by its name.
     */
    public static void uri(String path, String title, String intentType, Context context, boolean bluetooth) throws Exception {
        if (bluetooth) uriBT(path, intentType, context);
        else uri(path, title, Intent.ACTION_SEND, context);
    }

    public static void uriBT(String path, String intentType, Context context) throws Exception {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(intentType);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets the system Bluetooth sharing activity directly, so where that component is
        // absent startActivity throws ActivityNotFoundException instead of showing a chooser.
        ComponentName comp = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        sharingIntent.setComponent(comp);
        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Share.getUri(path, context));
        context.startActivity(sharingIntent);
    }

    /**
     * The intentType argument is used as the intent action, such as Intent.ACTION_SEND, not as a
     * MIME type. A null path or a file that does not exist returns without doing anything.
     */
    public static void uri(String path, String title, String intentType, Context context) throws Exception {

        if (path == null) return;
        File f = new File(path);
        if (f == null || !f.exists()) return;
        Intent share = new Intent(intentType);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri = Share.getUri(path, context);
        String mimeType = FileUtils.getMiMeType(path);
        // When FileUtils finds no MIME type, a name ending in .apk still gets the package-archive
        // type.
        if (mimeType == null && path.endsWith(".apk")) mimeType = "application/vnd.android.package-archive";
        if (mimeType != null) {

            share.setDataAndType(uri, mimeType);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // A null title starts the intent without a chooser; otherwise the chooser shows that
            // title.
            if (title == null) context.startActivity(share);
            else {
                Intent chooser = Intent.createChooser(share, title);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } else {
            // With no MIME type, the chooser is titled by the app_name resource and the URI is
            // granted to every candidate app; setFlags then replaces the chooser's flags with
            // NEW_TASK plus both grant flags.
            share.setDataAndType(uri, mimeType);
            Intent chooser = Intent.createChooser(share, MyResources.getString("app_name", context));
            Share.grantUriPermissions(uri, chooser, context);
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(chooser);
        }

    }

    public static void uri(List<String> paths, String title, Context context) throws Exception {

        if (paths == null) return;

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);

        share.setType("*/*");

        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        final Intent chooser = Intent.createChooser(share, title);

        ArrayList<Uri> uris = new ArrayList<Uri>();

        for (int i = 0; i < paths.size(); i++) {

            String path = paths.get(i);
            Uri uri = Share.getUri(path, context);

            uris.add(uri);

            // Each URI is granted to the candidate apps as it is built, before the whole list is
            // attached as EXTRA_STREAM.
            Share.grantUriPermissions(uri, chooser, context);

        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.startActivity(chooser);

    }

    public static Uri getUri(File file, Context context) throws Exception {

        Uri uri = null;

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;

        // FileProvider is used only when both the app's target SDK and the running device are N or
        // later; its authority is the package name plus ".provider", so package a.b needs a
        // provider registered as a.b.provider.
        if (targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        else
            uri = Uri.fromFile(file);

        return uri;

    }

    public static Uri getUri(String fullPath, Context context) throws Exception {
        return Share.getUri(new File(fullPath), context);
    }

    public static void grantUriPermissions(final Uri uri, Intent chooser, Context context) {
        // grant permission to all resInfoList - not only the one chosen by the user
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

}
