/*
 * Drives the buttons of the dashboard's first product row under Robolectric and checks what each
 * one starts, saves or shows: the gallery thumbnails, the share dialog's three options and its
 * cancel, the WhatsApp button, and download. setUp resets shared state through Harness, empties
 * FileProvider's static cache and only then opens a dashboard, so each test gets its own row and
 * begins before storage permission is granted. Image loading and saving finish some time after the
 * tap, so tests poll with Harness.waitFor before reading files, toasts or started activities.
 */
package com.elrelin.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.elrelin.R;
import com.elrelin.modal.ProductList.Product_image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions of a product row: #101, the first row, has four images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductActionsTest {
    /**
     * Exact text that sharing and copying must produce for product 101, with the newline and tab
     * kept; the assertions compare it character for character.
     */
    private static final String DESCRIPTION = "*Product Code 101*Banarasi silk saree\nZari border\tRed";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Directory that downloads and shared images are written to; its files are named P101_1.jpg to
     * P101_4.jpg, numbered from 1.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Vyavsayik");
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        // FileProvider keeps each authority's root while every test gets new external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is read with a null receiver once access is
        // forced.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Opened after the cache is cleared, so any URI the dashboard builds uses this test's
        // storage root.
        dashboard = Harness.openDashboard();
    }

    private void tap(int id) {
        // Row 0 is product 101, so every tap in these tests acts on that product and its four
        // images.
        Harness.row(dashboard, 0).findViewById(id).performClick();
    }

    private void grantStorage() {
        // Granted on the application shadow, so the activity's later permission checks pass
        // without a request; until this runs, download asks for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Whether the saved image is a JPEG file. */
    private static boolean isJpeg(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // A JPEG starts with the bytes 0xFF 0xD8; an empty file reads -1 first and gives
            // false, and && stops reading once the first byte differs.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    @Test
    public void thumbnailsOpenTheGalleryAtThatImage() throws Exception {
        int[] thumbnails = {R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4};
        Intent intent = null;
        // Each pass taps one thumbnail and takes the intent it started, so after the loop intent
        // holds the last one, with position 3.
        for (int i = 0; i < thumbnails.length; i++) {
            tap(thumbnails[i]);
            intent = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("position", -1));
            assertEquals(4, ((List<?>) intent.getSerializableExtra("imagelist")).size());
        }
        // The gallery is built from that last intent, which is why the pager must open at item 3
        // of 4.
        final ViewPager pager = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get().findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        Harness.waitFor(() -> {
            // Starts false on an empty pager, so polling does not stop before any page has been
            // created.
            boolean loaded = pager.getChildCount() > 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                loaded &= ((ImageView) pager.getChildAt(i).findViewById(R.id.img_pager_item)).getDrawable() != null;
            }
            return loaded;
        });
    }

    @Test
    public void shareDialogSharesTextImagesCopiesAndCancels() throws Exception {
        tap(R.id.iv_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llDesc).performClick();
        // The started activity is a chooser; the send intent itself travels in EXTRA_INTENT.
        Intent text = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals(DESCRIPTION, text.getStringExtra(Intent.EXTRA_TEXT));

        // Granted before the model-images option, because that option writes the images into
        // folder before sharing them.
        grantStorage();
        dialog.findViewById(R.id.llModelImg).performClick();
        // The images are saved before sharing starts, so the test waits until an activity has been
        // started.
        Harness.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent images = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        List<Uri> uris = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, uris.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("content://com.elrelin.provider/app_folder/P101_" + (i + 1) + ".jpg", uris.get(i).toString());
            assertTrue(isJpeg(new File(folder, "P101_" + (i + 1) + ".jpg")));
        }

        dialog.findViewById(R.id.llRealImg).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DESCRIPTION, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Description Copied to Clipboard!", ShadowToast.getTextOfLatestToast());
        // Copying also closes the dialog.
        assertFalse(dialog.isShowing());

        // A new dialog is shown, so the latest dialog below is this one and not the dismissed one.
        tap(R.id.iv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.llCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void whatsappOpensTheChatOrAsksToInstall() {
        tap(R.id.iv_seller_whatsapp);
        Intent chat = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The phone number appears twice, as phone and as abid, and the message text is kept with
        // its spaces, not percent-encoded.
        assertEquals("whatsapp://send?text=I am Intrested in 101 Product Collection&phone=+919876543210&abid=+919876543210", chat.getData().toString());

        // From here the shadow resolves only intents that a registered activity can handle; none
        // handles the whatsapp scheme, so the app shows the install toast instead.
        shadowOf(app).checkActivities(true);
        tap(R.id.iv_seller_whatsapp);
        assertEquals("Please install Whatsapp.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksForStorageThenSavesEachImageOnce() throws Exception {
        tap(R.id.iv_download);
        // Without a grant the tap only requests both storage permissions and saves nothing.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(dashboard).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered straight to the activity, as the system would after the user
        // refuses both.
        dashboard.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(" Permission denied.", ShadowToast.getTextOfLatestToast());
        // list() returns null for a directory that does not exist, so the denied tap created
        // nothing.
        assertNull(folder.list());
        // Emptied so that the check that no activity was started, further down, covers only the
        // later downloads.
        shadowOf(dashboard).clearNextStartedActivities();

        grantStorage();
        tap(R.id.iv_download);
        Harness.waitFor(() -> "Download Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        File first = new File(folder, "P101_1.jpg");
        assertEquals(4, folder.list().length);
        assertTrue(isJpeg(first));

        // Saved images are not fetched and written again; a missing one is, under its own name.
        assertTrue(first.setLastModified(1000));
        File third = new File(folder, "P101_3.jpg");
        assertTrue(third.delete());
        // Cleared so the wait below stops on this download's toast and not on the one before.
        ShadowToast.reset();
        tap(R.id.iv_download);
        Harness.waitFor(() -> "Download Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, first.lastModified());
        assertTrue(isJpeg(third));
        // Download starts no activity; it only writes files and shows a toast.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // An image the server does not have is a failed download, not a successful one.
        Field path = Product_image.class.getDeclaredField("imagepath");
        path.setAccessible(true);
        Product_image image = dashboard.productList.get(0).getProduct_image().get(2);
        path.set(image, image.getImagepath() + ".gone");
        // Deleted again because saved images are skipped; only a missing file makes the broken
        // path get fetched.
        assertTrue(third.delete());
        ShadowToast.reset();
        tap(R.id.iv_download);
        // Waits for any toast after the reset, then checks that it reports failure.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
    }
}
