/*
 * Carries one change to the contact list. It is either a contact to add, described by name, uid,
 * status, mobile, email and photo URL, or a removal marked by isDelete together with a list
 * position.
 */
package com.letv.cloud.disk.p2pShare.jsonObj;

/**
 * 乐视联系人列表的刷新事件: 新加一个联系人, 或删除列表中某一位置的联系人
 */
public class Refresh {

    private String name;
    private boolean isDelete;
    private String uid;
    private int userStatus;
    private String mobile;
    private String email;
    private String photoUrl;
    private int position;

    /**
     * Leaves every field null, false or 0.
     */
    public Refresh() {
    }

    /**
     * This constructor leaves position at 0, so removing any other row also needs setPosition.
     */
    public Refresh(String name, boolean isDelete, String uid, int userStatus, String mobile, String email,
                   String photoUrl) {
        this.name = name;
        this.isDelete = isDelete;
        this.uid = uid;
        this.userStatus = userStatus;
        this.mobile = mobile;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getUid() {
        return uid;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
