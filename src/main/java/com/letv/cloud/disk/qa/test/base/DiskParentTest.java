/*
 * A base JUnit 3 instrumentation test that launches LogoActivity, wakes and unlocks the device,
 * and builds one Robotium Solo that every business helper shares. Subclasses drive the app through
 * those helpers, which are only non-null after setUp has finished. The overridden run compares the
 * failure and error totals around each test and saves a screenshot when they grow.
 */
package com.letv.cloud.disk.qa.test.base;

import android.app.Activity;
import android.test.ActivityInstrumentationTestCase2;

import com.letv.cloud.disk.activity.LogoActivity;
import com.letv.cloud.disk.qa.test.business.AccountBusiness;
import com.letv.cloud.disk.qa.test.business.BackupBusiness;
import com.letv.cloud.disk.qa.test.business.CloudAlbumBusiness;
import com.letv.cloud.disk.qa.test.business.CommonBusiness;
import com.letv.cloud.disk.qa.test.business.DownloadBusiness;
import com.letv.cloud.disk.qa.test.business.FileBusiness;
import com.letv.cloud.disk.qa.test.business.InitializeBusiness;
import com.letv.cloud.disk.qa.test.business.MyBusiness;
import com.letv.cloud.disk.qa.test.business.MyCloudDiskBusiness;
import com.letv.cloud.disk.qa.test.business.SettingsBusiness;
import com.letv.cloud.disk.qa.test.business.ShareBusiness;
import com.letv.cloud.disk.qa.test.business.UploadBusiness;
import com.letv.cloud.disk.qa.test.utils.ScreenUnlocker;
import com.robotium.solo.Solo;

import junit.framework.TestResult;

public class DiskParentTest extends ActivityInstrumentationTestCase2<LogoActivity> {

	/**
	 * Assigned in setUp and still null if setUp throws before this point, which is why run checks
	 * it before taking a screenshot.
	 */
	Solo solo = null;
	/**
	 * The base delay in milliseconds as Solo.sleep takes it, so setUp waits SLEEP*3, or 3000 ms,
	 * after wiring the helpers.
	 */
	int SLEEP = 1000;
	public AccountBusiness accountBusiness = null;
	public MyCloudDiskBusiness myCloudDiskBusiness = null;
	public CommonBusiness commonBusiness = null;
	public SettingsBusiness settingsBusiness = null;
	public MyBusiness myBusiness = null;
	public DownloadBusiness downloadBusiness = null;
	public UploadBusiness uploadBusiness = null;
	public ShareBusiness shareBusiness = null;
	public FileBusiness fileBusiness = null;
	public InitializeBusiness initializeBusiness = null;
	public BackupBusiness backupBusiness = null;
	public CloudAlbumBusiness cloudAlbumBusiness = null;
	
	public DiskParentTest() {
		super(LogoActivity.class);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		// getActivity launches the activity under test, and both the unlocker and Solo need it, so
		// it must come first.
		Activity activity = getActivity();
		ScreenUnlocker.getInstance().wakeUpAndUnlockScreen(activity);
		solo = new Solo(getInstrumentation(), activity);
		initBusiness(solo);
		solo.sleep(SLEEP*3);
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	@Override
    public void run(TestResult result) {
        // Example: with 1 failure and 0 errors already recorded, failuresBefore is 1, and if this
        // test adds an error the total becomes 2 and a screenshot named after the test is saved.
        int failuresBefore = result.failureCount() + result.errorCount();
        super.run(result);
        if (solo != null && result.failureCount() + result.errorCount() > failuresBefore) {
           solo.takeScreenshot(getName() + "_failedScreenshot");
        }
    }
	
	private void initBusiness(Solo solo){
		accountBusiness = new AccountBusiness(solo);
		myCloudDiskBusiness = new MyCloudDiskBusiness(solo);
		commonBusiness = new CommonBusiness(solo);
		settingsBusiness = new SettingsBusiness(solo);
		myBusiness = new MyBusiness(solo);
		fileBusiness = new FileBusiness(solo);
		initializeBusiness = new InitializeBusiness(solo);
		downloadBusiness = new DownloadBusiness(solo);
		uploadBusiness = new UploadBusiness(solo);
		shareBusiness = new ShareBusiness(solo);
		backupBusiness = new BackupBusiness(solo);
		cloudAlbumBusiness = new CloudAlbumBusiness(solo);
	}
	
}
