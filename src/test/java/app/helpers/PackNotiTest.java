package app.helpers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The reminder about packs not yet added to WhatsApp, run by WorkManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackNotiTest {
    private Host host;

    /**
     * WorkManager lives for the process; an earlier test's instance would run work for its own app.
     * (The host names the app's process, where WorkManager runs work.)
     */
    @Before
    public void setUp() throws Exception {
        WorkManagerImpl.setDelegate(null);
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /**
     * A pack on the phone that WhatsApp does not have: on the app's stop the pack check is queued
     * with WorkManager (set up on demand from MainApplication's Configuration), and its worker
     * posts the "not added to WhatsApp" notification that opens the Mine tab's packs.
     */
    @Test
    public void packLeftOutOfWhatsAppGetsItsReminderFromTheWorker() throws Exception {
        host = Host.home("");
        Application app = RuntimeEnvironment.getApplication();
        List<String> files = Arrays.asList("cats_1.webp", "cats_2.webp");
        for (String f : files) {
            Files.copy(Paths.get("stubs/server-data/files", f), app.getFilesDir().toPath().resolve(f));
        }
        StickerPack pack = new StickerPack("Cats", "tray_cats.png", Arrays.asList(new Sticker(files.get(0)), new Sticker(files.get(1))));
        pack.setPublisher("me");
        assertNotNull(PackRepository.save(app, pack));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        PackNotiHelper.INSTANCE.enqueuePackCheck();
        WorkInfo.State state = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && state != WorkInfo.State.SUCCEEDED; ) {
            host.settle(100);
            Thread.sleep(50);
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("pack_notify").get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state);
        Notification reminder = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("pack_active_noti".equals(n.getChannelId())) reminder = n;
        }
        assertNotNull("no pack reminder", reminder);
        assertEquals(app.getString(R.string.not_activated_to_wa_title),
                String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(Notification.BigPictureStyle.class.getName(), reminder.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("meme://sticker.style/m/mine?tab=pack",
                shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra("deep_link"));
    }
}

