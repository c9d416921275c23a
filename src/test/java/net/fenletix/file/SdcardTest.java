/*
 * Checks how Sdcard finds a removable storage volume and writes to it through a document tree.
 * device() builds a Context whose getExternalFilesDirs reports one app folder per given volume,
 * and card() makes a card folder under the cache directory. TreeProvider serves that folder's
 * parent as a documents provider, so writes made through document uris land in real files the test
 * can read back. Sdcard keeps what it finds across calls, so each test calls Sdcard.reset() before
 * reading its answers and again at its end.
 */
package net.fenletix.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import net.fenletix.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SdcardTest {

    /** A device whose storage volumes are the given folders' app dirs, the first one primary. */
    private static Context device(File... volumes) {
        // Wraps the Robolectric application so only the storage answers change; every call not
        // overridden here goes to the wrapped context.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // The folders are only paths and nothing is created here, so any app folder that
                // exists later was made by the code under test.
                File[] dirs = new File[volumes.length];
                for (int i = 0; i < volumes.length; i++)
                    dirs[i] = new File(volumes[i], "Android/data/net.fenletix/files");
                return dirs;
            }

            @Override
            public File getExternalFilesDir(String type) {
                // Returns the first volume's entry, which makes that volume the primary one.
                return getExternalFilesDirs(type)[0];
            }
        };
    }

    private static File card() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage/1A2B-3C4D");
        // mkdirs returns false when the folder is already there, so this assertion fails on a
        // second call and each test calls card() once.
        assertTrue(new File(card, "DCIM").mkdirs());
        return card;
    }

    @Test
    public void findsTheRemovableCardAndItsAppFolderAfterReset() throws Exception {
        // The emulated folder is never created; it only gives the primary volume a path.
        File emulated = new File(RuntimeEnvironment.getApplication().getCacheDir(), "storage/emulated/0");
        // The second volume here is the device's external storage directory, and all three checks
        // below expect no card to be found.
        Context noCard = device(emulated, Environment.getExternalStorageDirectory());
        Sdcard.reset();
        assertNull(Sdcard.getSdcardRoot(noCard));
        assertFalse(Sdcard.existSdcardStorage(noCard));
        assertFalse(Sdcard.canSaveOnAppSdcardDir(noCard));

        File card = card();
        Context withCard = device(emulated, card);
        // Still null although a card now exists, because the earlier answer is kept until reset()
        // runs.
        assertNull(Sdcard.getSdcardRoot(withCard));
        Sdcard.reset();
        assertEquals(card.getPath(), Sdcard.getSdcardRoot(withCard));
        File appDir = new File(card, "Android/data/net.fenletix/files");
        // The app folder is the card path plus the same Android/data/net.fenletix/files suffix
        // that device() appends.
        assertEquals(appDir, Sdcard.getAppSdcardDir(withCard));
        // card() made only DCIM, so this directory was created by the lookup above.
        assertTrue(appDir.isDirectory());
        assertTrue(Sdcard.existSdcardStorage(withCard));
        assertTrue(Sdcard.canSaveOnAppSdcardDir(withCard));
        // A path counts as on the card when it lies under the card root; the same relative path
        // under the emulated volume does not.
        assertTrue(Sdcard.isSdcardPath(card.getPath() + "/Music/a.mp3", withCard));
        assertFalse(Sdcard.isSdcardPath(emulated.getPath() + "/Music/a.mp3", withCard));
        Sdcard.reset();
    }

    /**
     * Stands for the device's documents provider: documents are files under a folder, each
     * document id the path below it, and a new document whose name is taken gets "name (1)".
     */
    public static class TreeProvider extends ContentProvider {
        /**
         * Folder that every document id is resolved against. It is static, so the test sets it
         * before registering the provider and all instances share it.
         */
        static File root;

        /**
         * Takes the document id as a path below root, so id Music/a under root R is the file
         * R/Music/a.
         */
        private static File file(Uri uri) {
            return new File(root, DocumentsContract.getDocumentId(uri));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Child-listing uris end in "children"; for those, each file in the folder becomes a
            // row, otherwise only the document itself does.
            boolean children = "children".equals(uri.getLastPathSegment());
            for (File file : children ? file(uri).listFiles() : new File[]{file(uri)}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (Document.COLUMN_DOCUMENT_ID.equals(projection[i]))
                        row[i] = root.toPath().relativize(file.toPath()).toString();
                    if (Document.COLUMN_DISPLAY_NAME.equals(projection[i])) row[i] = file.getName();
                    if (Document.COLUMN_MIME_TYPE.equals(projection[i]))
                        row[i] = file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name is not checked, so every call creates a document in the parent given
            // by EXTRA_URI, the extra that DocumentsContract.createDocument sends.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            File folder = file(parent);
            File file = new File(folder, name);
            // Picks the first free name: with "a.mp3" and "a.mp3 (1)" both taken, the new file is
            // "a.mp3 (2)".
            for (int n = 1; file.exists(); n++) file = new File(folder, name + " (" + n + ")");
            String id = DocumentsContract.getDocumentId(parent) + "/" + file.getName();
            try {
                // A directory MIME type makes a folder; any other type makes an empty file.
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) file.mkdirs();
                else file.createNewFile();
            } catch (Exception e) {
                // The checked error is rethrown unchecked because call() declares no exceptions.
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // The returned uri is built on the parent's tree uri, so later calls with it stay
            // inside that tree.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Opens the real file with the mode string turned into open flags, so bytes the
                // caller writes end up on disk.
                return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void treePermissionIsAskedSavedAndWrittenThrough() throws Exception {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Expects a document-tree picker started for a result, with Sdcard's own request code so
        // the result can be matched later.
        Sdcard.askPermission(activity);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        assertEquals(Sdcard.activityResultForPermission, asked.requestCode);

        File card = card();
        // Root is the card's parent, so the card's folder name serves as the tree's document id.
        TreeProvider.root = card.getParentFile();
        // Registers the provider under the authority that the tree uri below names.
        Robolectric.setupContentProvider(TreeProvider.class, "test.documents");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", card.getName());
        // Hands over the tree as the intent data, the place where a picker result carries it.
        Sdcard.savePermission(new Intent().setData(tree), activity);
        Context withCard = device(card);
        Sdcard.reset();
        // The tree is still returned after reset(), so the saved permission outlives the state
        // that reset() clears.
        assertEquals(tree, Sdcard.getUriFromPermission(withCard));

        // Neither folder exists yet, so both must be created through the provider's call() before
        // the file is opened for writing.
        try (OutputStream out = Sdcard.getFileOutputStream("Music/2024", "song.mp3", withCard)) {
            out.write("tune".getBytes());
        }
        // Reads the file straight from disk to show that the bytes went through the provider's
        // file.
        assertEquals("tune", new String(Files.readAllBytes(new File(card, "Music/2024/song.mp3").toPath())));
        // a folder that is already there is taken as it is
        Sdcard.getFileOutputStream("Music/2024", "next.mp3", withCard).close();
        assertTrue(new File(card, "Music/2024/next.mp3").exists());
        // The leading slash is ignored, and the file lands in the same folder instead of a new
        // one.
        Sdcard.getFileOutputStream("/Music/2024", "third.mp3", withCard).close();
        assertTrue(new File(card, "Music/2024/third.mp3").exists());
        Sdcard.reset();
    }
}
