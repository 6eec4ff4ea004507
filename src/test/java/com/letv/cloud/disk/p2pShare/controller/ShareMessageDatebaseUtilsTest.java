/*
 * Fills the share-message and share-user tables from JSON shaped like push payloads and reads them
 * back through ShareMessageDatebaseUtils, with user 100 signed in. One test covers share messages:
 * paging a conversation, renaming a sender and deleting by share code. The other covers share
 * users: lookup in both directions, list order, the unread flag and deletion.
 */
package com.letv.cloud.disk.p2pShare.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share tables (cloud.share.db) through ShareMessageDatebaseUtils, filled the way the push receiver fills them. */
@RunWith(RobolectricTestRunner.class)
public class ShareMessageDatebaseUtilsTest {

    @Before
    public void signIn() {
        // Signs in as user 100; the uid stored with a share is expected to be this user.
        SharedPreferencesHelper.getEditor().putString("mLtevSsotk", "tk-100").putString("mLtevUid", "100").commit();
    }

    /**
     * Wraps the checked JSONException so the helper can be used inside expressions.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ShareFileItem share(ShareFileItemDao dao, String from, String to, String code, long ctime) {
        // Every share lists the same two file names; only the users, code and ctime differ per
        // call.
        ShareFileItem item = new ShareFileItem(json("{f_uid:'" + from + "',t_uid:'" + to + "',s_code:'" + code + "',ctime:" + ctime
                + ",type:1,summary:[{name:'a.jpg'},{name:'b.mp4'}]}"));
        ShareMessageDatebaseUtils.insertOrReplaceItem(dao, item);
        return item;
    }

    private static List<String> codes(List<ShareFileItem> items) {
        List<String> codes = new ArrayList<String>();
        for (ShareFileItem item : items) {
            codes.add(item.getS_code());
        }
        return codes;
    }

    @Test
    public void sharesBetweenTwoUsersArePagedOldestFirstRenamedAndDeleted() {
        ShareFileItemDao dao = DiskApplication.getInstance().getShareDao();
        // Three shares between 100 and 200 in both directions, with ctime 1 to 3; s4 goes to user
        // 300 and must never appear in their conversation.
        share(dao, "100", "200", "s1", 1);
        ShareFileItem fromPeer = share(dao, "200", "100", "s2", 2);
        share(dao, "100", "200", "s3", 3);
        share(dao, "100", "300", "s4", 4);

        // Pages run from the newest backwards, each in ascending ctime: a page size of 2 gives s2
        // and s3, and the next page from offset 2 gives the remaining s1.
        assertEquals(List.of("s2", "s3"), codes(ShareMessageDatebaseUtils.initShareFileItemList(dao, "100", "200", 2)));
        assertEquals(List.of("s1"), codes(ShareMessageDatebaseUtils.additionShareFileItemList(dao, "100", "200", 2, 2)));

        // Names the shares sent from 200 to 100; s1 and s3 go the other way.
        ShareMessageDatebaseUtils.updateItemsName(dao, "200", "100", "小王");
        ((ShareDaoSession) dao.getSession()).clear();
        // Clearing the session first makes this query read the stored rows and not cached
        // entities.
        List<ShareFileItem> stored = ShareMessageDatebaseUtils.initShareFileItemList(dao, "100", "200", 3);
        assertNull(stored.get(0).getF_name());
        assertEquals("小王", stored.get(1).getF_name());
        // The summary is stored as the names joined with commas, and a ctime of 2 is stored
        // multiplied by 1000.
        assertEquals("a.jpg,b.mp4", stored.get(1).getSummary());
        assertEquals(Long.valueOf(2000), stored.get(1).getCtime());
        assertEquals("100", stored.get(1).getUid());

        ShareMessageDatebaseUtils.deleteItem(dao, fromPeer);
        // Existence is checked by share code alone, so deleting s2 leaves s1.
        assertFalse(ShareMessageDatebaseUtils.isShareFileItemExist(dao, new ShareFileItem("s2")));
        assertTrue(ShareMessageDatebaseUtils.isShareFileItemExist(dao, new ShareFileItem("s1")));
    }

    @Test
    public void shareUsersAreFoundEitherWayAndTheirUnreadCountKept() {
        ShareFileUserDao dao = DiskApplication.getInstance().getShareUserDao();
        // sentTo has new_num '2' and receivedFrom an empty one; r_ctime 10 and 20 decide the order
        // below.
        ShareFileUser sentTo = new ShareFileUser(json("{f_uid:'100',t_uid:'200',last_s_code:'s3',type:1,r_ctime:10,new_num:'2'}"));
        ShareFileUser receivedFrom = new ShareFileUser(json("{f_uid:'300',t_uid:'100',last_s_code:'s9',type:2,r_ctime:20,new_num:''}"));
        ShareMessageDatebaseUtils.insertOrReplaceUser(dao, sentTo);
        ShareMessageDatebaseUtils.insertOrReplaceUser(dao, receivedFrom);

        // A user is found by peer uid and owner: 200 exists for owner 100 but not for 999.
        assertTrue(ShareMessageDatebaseUtils.isShareUserExist(dao, new ShareFileUser("200"), "100"));
        assertFalse(ShareMessageDatebaseUtils.isShareUserExist(dao, new ShareFileUser("200"), "999"));
        List<ShareFileUser> list = ShareMessageDatebaseUtils.initShareUserList(dao, "100", 10);
        // Newer r_ctime comes first, so 300 (20) precedes 200 (10); pri_key is the other user's
        // uid whichever way the share went.
        assertEquals("300", list.get(0).getPri_key());
        assertEquals("200", list.get(1).getPri_key());
        assertEquals("200", ShareMessageDatebaseUtils.getShareUserByID(dao, "200", "100").getPri_key());

        // Only sentTo has unread messages; once its count is set to 0 and stored, the empty
        // new_num of receivedFrom counts as none.
        assertTrue(ShareMessageDatebaseUtils.isHasUnreadMsg(dao, "100"));
        sentTo.setNew_count(0);
        ShareMessageDatebaseUtils.updateUser(dao, sentTo);
        assertFalse(ShareMessageDatebaseUtils.isHasUnreadMsg(dao, "100"));

        ShareMessageDatebaseUtils.deleteUser(dao, receivedFrom);
        assertEquals(1, ShareMessageDatebaseUtils.initShareUserList(dao, "100", 10).size());
        // After deletion the lookup gives null instead of throwing.
        assertNull(ShareMessageDatebaseUtils.getShareUserByID(dao, "100", "300"));
    }
}
