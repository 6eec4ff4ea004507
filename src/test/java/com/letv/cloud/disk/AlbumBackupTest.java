/*
 * Drives the app end to end under Robolectric through AppRunner and checks, against the server's
 * own JSON answers, that photos, contacts and calendar events reach the server once they are
 * backed up. Each test signs in and seeds device data through the test's content providers,
 * MediaProvider for images and Tables for contacts and calendar, registered under the platform
 * authorities. It then taps the backup screens or fires the triggers the app listens for.
 * Robolectric does not run started services by itself, so servicesRunUntil runs them through
 * runServices on each poll of app.waitFor, then re-reads the server through serverCount or
 * lastBackup. Names carry System.nanoTime so that each run's items differ from earlier runs on the
 * same account.
 */
package com.letv.cloud.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.contactmanager.vcard.VCardService;
import com.letv.cloud.commonlibs.backupUtils.BackupPhotoUtils;
import com.letv.cloud.disk.activity.AlbumListActivity;
import com.letv.cloud.disk.activity.ImageDetailActivity;
import com.letv.cloud.disk.constants.AppConstants;
import com.letv.cloud.disk.database.AlbumItem;
import com.letv.cloud.disk.database.FileItem;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The album grid, the photo picker, photo backup by hand and on a new photo, contacts and calendar backup. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupTest {

    /**
     * One runner per test instance. Its current field is the screen that tap and findViewById act
     * on, and the tests reassign it to return to a screen they kept.
     */
    private final AppRunner app = new AppRunner();

    @Before
    public void device() {
        // Registered before every test so that the inserts made by photo() and the app's image
        // queries share one in-memory database, and so that each insert notifies any observer the
        // app registered on the images URI.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void photoBackedUpByHandIsCountedAndShownInTheAlbumWithItsDetail() throws Exception {
        app.signIn("13800000013", "letv1234");
        // The main tab screen is kept here because the backup taps below replace app.current, and
        // the album is reached again from these tabs.
        Activity tabs = app.current;
        String name = photo("Camera");
        // The count is taken before the backup, so the wait below expects exactly one more,
        // whatever earlier runs left on the account.
        int before = serverCount(AppConstants.DISK_GET_BACKUP_PHOTO_NUM_URL, null);
        app.tap(R.id.backup_item);
        app.tap(R.id.backup_photo_layout);
        app.current.findViewById(R.id.do_backup_photo).performClick();
        // Polls for up to 20 seconds, running started services on each poll, until the server
        // counts at least before + 1 photos.
        assertTrue(photosBackedUp(before + 1, 20000));

        app.current = tabs;
        Activity album = app.tap(R.id.ablum_item);
        GridView grid = (GridView) album.findViewById(R.id.gv_fragmet_album);
        int[] at = { -1 };
        // The one-element array lets the lambda keep the found position for the click further
        // down. waitFor keeps running the looper until the adapter lists the new photo.
        assertTrue(app.waitFor(() -> (at[0] = positionOf(grid, name)) >= 0, 5000));

        TextView all = (TextView) app.tap(R.id.right_txt).findViewById(R.id.right_txt);   // 管理
        // The manage screen is ready once its toggle reads 取消全选. Clicking it leaves only the
        // backup folder chosen, so the folder count reads 1.
        assertTrue(app.waitFor(() -> "取消全选".equals(all.getText().toString()), 5000));
        all.performClick();   // the backup folder stays chosen
        assertEquals("1", ((TextView) app.current.findViewById(R.id.tv_dir_numbers)).getText().toString());

        app.current = album;
        grid.performItemClick(grid.getChildAt(at[0]), at[0], at[0]);
        assertEquals(ImageDetailActivity.class, app.follow().getClass());
        // The detail screen gets the clicked FileItem as the serializable extra OBJECT, and its
        // name must be the photo written above.
        assertEquals(name, ((FileItem) app.current.getIntent().getSerializableExtra("OBJECT")).getName());
    }

    @Test
    public void aPhotoWhoseNameHasASpaceAndAHashIsBackedUp() throws Exception {
        app.signIn("13800000013", "letv1234");
        int before = serverCount(AppConstants.DISK_GET_BACKUP_PHOTO_NUM_URL, null);
        // The name holds a space and a '#', characters that need escaping in URLs. The nanoTime
        // keeps it new on each run.
        String name = photo("Camera", "IMG 1#" + System.nanoTime() + ".jpg");
        assertTrue(photosBackedUp(before + 1, 20000));
        // The id of the server folder that holds backed-up photos, as the app stored it under
        // back_up_pid.
        String backupFolder = SharedPreferencesHelper.getSharedPreferences().getString("back_up_pid", "");
        // Looks the file up by name in the server's listing of that folder and compares fsize with
        // the local byte length, so a name altered on upload fails either the lookup or the size.
        assertEquals(new File(BackupPhotoUtils.PHOTO_DIR, "Camera/" + name).length(),
                DiskFilesTest.server(backupFolder, "0").get(name).getLong("fsize"));
    }

    @Test
    public void aNewPhotoOrWifiComingBackStartsTheBackup() throws Exception {
        app.signIn("13800000013", "letv1234");
        int before = serverCount(AppConstants.DISK_GET_BACKUP_PHOTO_NUM_URL, null);
        // No tap here: with Wi-Fi active from launch, the new media store row alone must start the
        // backup.
        photo("Camera");
        assertTrue(photosBackedUp(before + 1, 20000));

        // Mobile data becomes the active network. The next photo must then stay un-uploaded, so
        // the count must remain below before + 2 for the whole five-second wait.
        network(ConnectivityManager.TYPE_MOBILE);
        photo("Camera");
        assertFalse(photosBackedUp(before + 2, 5000));
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI);
        // The broadcast carries the Wi-Fi NetworkInfo as the platform's network-state change
        // would, and it must start the backup of the photo left pending.
        app.current.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        assertTrue(photosBackedUp(before + 2, 20000));
    }

    @Test
    public void theEmptyAlbumsUploadLinkListsTheDevicesPhotoFolders() throws Exception {
        app.signIn("13800000013", "letv1234");
        // A folder name unique to this run, so that its row in the list can only show the two
        // photos made below.
        String folder = "trip" + System.nanoTime();
        photo(folder);
        photo(folder);
        // No active network at all, so the album cannot load from the server.
        shadowOf((ConnectivityManager) app.current.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.tap(R.id.ablum_item);   // offline, a new device has no album cached yet
        assertEquals(AlbumListActivity.class, app.tap(R.id.tv_upload_pic).getClass());
        ListView list = (ListView) app.current.findViewById(R.id.ablum_browse_list);
        assertTrue(app.waitFor(() -> list.getChildCount() > 0, 5000));
        // Only the first row is checked: the folder just written must list first, and its count
        // must read 2 for the two photos above.
        assertEquals(folder, ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.image_count)).getText().toString());
    }

    @Test
    public void contactsBackupIsCountedByTheServer() {
        // Registered in this test rather than in device(), so that only the contacts test maps the
        // contacts authority to Tables.
        Robolectric.setupContentProvider(Tables.class, ContactsContract.AUTHORITY);
        // The stamp goes into both names so that the server's stored file for this run can be told
        // apart from older backups.
        String stamp = String.valueOf(System.nanoTime());
        contact("张三" + stamp, "13900000001");
        contact("李四" + stamp, "13900000002");
        VCardService vcard = Robolectric.buildService(VCardService.class).create().get();   // bound as the platform would
        // Robolectric does not bind services by itself. Registering this instance's binder under
        // the service's component means the app's bindService gets that binder back.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VCardService.class), vcard.onBind(null));
        app.signIn("13800000013", "letv1234");
        app.tap(R.id.backup_item);
        app.tap(R.id.backup_contacts_layout);
        app.current.findViewById(R.id.do_backup_contacts).performClick();
        // Waits until the server's last contacts backup contains this run's stamp, which shows
        // that a new upload happened rather than an older one.
        assertTrue(servicesRunUntil(() -> lastBackup(AppConstants.DISK_VCARD_RECOVER_LAST).contains(stamp), 20000));
        // link_num of that backup must be 2, one for each contact inserted above.
        assertEquals(2, serverCount(AppConstants.DISK_VCARD_RECOVER_LAST, "link_num"));
    }

    @Test
    public void calendarBackupIsCountedByTheServer() {
        Robolectric.setupContentProvider(Tables.class, CalendarContract.AUTHORITY);
        String stamp = String.valueOf(System.nanoTime());
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "13800000013");
        // Events need a calendar row; the id in the URI returned here ties each event to that
        // calendar.
        Uri calendarUri = RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        for (String title : new String[] { "会议" + stamp, "生日" + stamp, "旅行" + stamp }) {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, ContentUris.parseId(calendarUri));
            event.put(CalendarContract.Events.TITLE, title);
            // DELETED is set to 0 explicitly because the events table gives that column no
            // default.
            event.put(CalendarContract.Events.DTSTART, 1700000000000L);
            event.put(CalendarContract.Events.DELETED, 0);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        }
        app.signIn("13800000013", "letv1234");
        app.tap(R.id.backup_item);
        app.tap(R.id.backup_calendar_layout);
        TextView local = (TextView) app.current.findViewById(R.id.local_num);
        // The backup screen first counts the local events. Waiting for 3 makes sure it has read
        // Tables before the backup is started.
        assertTrue(app.waitFor(() -> "3".equals(local.getText().toString()), 5000));
        app.current.findViewById(R.id.do_backup_calendar).performClick();
        assertTrue(servicesRunUntil(() -> lastBackup(AppConstants.DISK_VCALENDAR_LAST).contains(stamp), 20000));
        // schedule_num of the last calendar backup must equal the three events inserted above.
        assertEquals(3, serverCount(AppConstants.DISK_VCALENDAR_LAST, "schedule_num"));
    }

    /**
     * Inserts a row into the contacts table of Tables, then a phone row into its data table,
     * linked by the contact's new id. NUMBER lands in data1.
     */
    private static void contact(String name, String phone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri contact = RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, ContentUris.parseId(contact));
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** The bytes of the account's last backup of contacts or calendar, as the server holds them. */
    private static String lastBackup(String url) {
        // For these URLs, data is an object only once a backup exists.
        JSONObject data = AppRunner.server(url).optJSONObject("data");
        if (data == null) {
            // An empty result holds no stamp, so a waiting condition simply polls again.
            return "";
        }
        // Fetches the stored file from source_url. Any read failure stops the test with
        // IllegalStateException.
        try (InputStream file = new URL(data.getString("source_url")).openStream()) {
            return new String(file.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the services the app starts run until the server counts n backed-up photos. */
    private boolean photosBackedUp(int n, long millis) {
        return servicesRunUntil(() -> serverCount(AppConstants.DISK_GET_BACKUP_PHOTO_NUM_URL, null) >= n, millis);
    }

    private boolean servicesRunUntil(BooleanSupplier condition, long millis) {
        // Each poll first runs every service started so far and then checks the condition, between
        // waitFor's 100 ms looper steps.
        return app.waitFor(() -> {
            runServices();
            return condition.getAsBoolean();
        }, millis);
    }

    /**
     * Makes a connected NetworkInfo of the given type the active network and returns it so that a
     * broadcast can carry it.
     */
    private static NetworkInfo network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
        return info;
    }

    /**
     * Scans the adapter rather than the grid's children, so items not yet laid out are still
     * found. Entries that are not AlbumItem are skipped, and -1 means not listed.
     */
    private static int positionOf(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof AlbumItem && name.equals(((AlbumItem) item).getmFileItem().getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A new photo in DCIM/dir (as the app found DCIM at its start), with bytes of its own, as the camera and the media scanner leave it. */
    private static String photo(String dir) throws IOException {
        return photo(dir, "IMG_" + System.nanoTime() + ".jpg");
    }

    private static String photo(String dir, String name) throws IOException {
        // Placed under BackupPhotoUtils.PHOTO_DIR, the same root that
        // aPhotoWhoseNameHasASpaceAndAHashIsBackedUp reads the length from.
        File file = new File(BackupPhotoUtils.PHOTO_DIR, dir + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content includes the name, so each photo has different bytes and a different
            // size.
            out.write((name + " bytes of a photo").getBytes(StandardCharsets.UTF_8));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // Media store dates are in seconds, hence the division: for example, 1700000000123 ms
        // becomes 1700000000.
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // MediaProvider's insert notifies observers, which is what the new-photo test relies on.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return name;
    }

    /** Runs the services the app has started, as the platform would. */
    private static void runServices() {
        Intent intent;
        // Drains the queue. A service started while another runs is picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Each intent gets a fresh instance: onCreate, then onStartCommand with flags 0
                // and start id 1. The instance is never destroyed.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What the server counts for the signed-in account: the backed-up photos, or a field of the last backup. */
    private static int serverCount(String url, String field) {
        JSONObject answer = AppRunner.server(url);
        JSONObject data = answer.optJSONObject("data");
        // The photo-count URL answers with data as a plain number, read by optInt("data"). The
        // last-backup URLs answer with an object, read by field. A missing value gives 0.
        return data == null ? answer.optInt("data") : data.optInt(field);
    }

    /** The device's media store (Robolectric has none): images and videos in a database of the test's own. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database, so each provider instance starts empty.
            // Only the columns that photo() writes exist.
            db = SQLiteDatabase.create(null);
            for (String table : new String[] { "images", "video" }) {
                db.execSQL("create table " + table + " (_id integer primary key autoincrement, _display_name text,"
                        + " _data text, _size integer, date_added integer, date_modified integer)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 if the insert failed, and that id is
            // appended to the caller's URI.
            Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
            // Notifies on the new row's URI, so an observer registered on the images URI with
            // descendants sees each new photo.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change no row and report zero; the same holds for deletes in this provider.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The device's contacts and calendar (Robolectric has none): the tables the backups read, of the test's own. */
    public static class Tables extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the contract constants that the tests write, for example
            // display_name for the name and data1 for a phone number.
            db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text)");
            db.execSQL("create table raw_contacts (_id integer primary key autoincrement, contact_id integer)");
            db.execSQL("create table data (_id integer primary key autoincrement, contact_id integer, mimetype text,"
                    + " data1 text, data2 integer)");
            db.execSQL("create table calendars (_id integer primary key autoincrement, account_name text,"
                    + " calendar_displayName text, ownerAccount text, name text)");
            db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer, deleted integer,"
                    + " title text, description text, eventLocation text, dtstart integer, dtend integer, duration text,"
                    + " allDay integer, rrule text, rdate text, eventTimezone text, eventEndTimezone text, eventStatus integer,"
                    + " availability integer, hasAlarm integer, hasAttendeeData integer, guestsCanModify integer,"
                    + " guestsCanInviteOthers integer, guestsCanSeeGuests integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment names the table, as in .../contacts, .../data, .../calendars
            // and .../events.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Passing _id as the null-column hack lets an empty ContentValues still insert a row.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), "_id", values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes do remove rows, while update leaves the tables as they are.
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
