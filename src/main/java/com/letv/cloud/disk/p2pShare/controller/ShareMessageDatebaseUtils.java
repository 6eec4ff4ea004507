/*
 * Wraps greenDAO queries for the two share tables: ShareFileItem rows hold the messages between
 * two users, and ShareFileUser rows hold one entry per contact for the logged-in uid. Item lists
 * match the uid pair in either direction, take pages newest-first by ctime, then reverse each page
 * to oldest-first. User lists stay newest-first and are filtered by uid. Callers pass the DAO on
 * each call, and the static methods keep no state of their own.
 */
package com.letv.cloud.disk.p2pShare.controller;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Collections;
import java.util.List;

public class ShareMessageDatebaseUtils {
	/*******************************    item     *********************************/
	public static long insertOrReplaceItem(ShareFileItemDao dao,ShareFileItem item) {
		return dao.insertOrReplace(item);
	}

	public static void updateItem(ShareFileItemDao dao,ShareFileItem item) {
		dao.update(item);
	}

	public static void deleteItem(ShareFileItemDao dao,ShareFileItem item) {
		dao.delete(item);
	}

	/**
	 * Matches on s_code alone, so an item with the same code from any pair counts as existing.
	 */
	public static boolean isShareFileItemExist(ShareFileItemDao dao,ShareFileItem shareFileItem) {
		boolean isExist = false;
		QueryBuilder<ShareFileItem> queryBuilder = dao.queryBuilder();
		queryBuilder.where(ShareFileItemDao.Properties.S_code.eq(shareFileItem.getS_code()));
		if (queryBuilder.list().size() != 0) {
			isExist = true;
		}
		return isExist;
	}
	
	/**
	 * Returns the newest rawNum items between the two users in either direction, oldest first.
	 * With ctimes 1 to 10 and rawNum 3, the query yields 10, 9, 8 and the reverse gives 8, 9, 10.
	 */
	public static List<ShareFileItem> initShareFileItemList(ShareFileItemDao dao,String f_uid, String t_uid,int rawNum) {
		QueryBuilder<ShareFileItem> queryBuilder = dao.queryBuilder();
		WhereCondition whereCondition1 = queryBuilder.and(
				ShareFileItemDao.Properties.F_uid.eq(f_uid),
				ShareFileItemDao.Properties.T_uid.eq(t_uid)
				);
		WhereCondition whereCondition2 = queryBuilder.and(
				ShareFileItemDao.Properties.F_uid.eq(t_uid),
				ShareFileItemDao.Properties.T_uid.eq(f_uid)
				);
		queryBuilder.whereOr(whereCondition1, whereCondition2);

		queryBuilder.orderDesc(ShareFileItemDao.Properties.Ctime);
		List<ShareFileItem> initList = queryBuilder.limit(rawNum).list();
		Collections.reverse(initList);
		return initList;
	}

	/**
	 * Fetches the next older page: skips the bassRaw newest items, then takes rawNum. With ctimes
	 * 1 to 10, rawNum 3 and bassRaw 3, it reads 7, 6, 5 and returns 5, 6, 7, ready to place before
	 * the page already shown.
	 */
	public static List<ShareFileItem> additionShareFileItemList(ShareFileItemDao dao,String f_uid, String t_uid,int rawNum,int bassRaw) {
		QueryBuilder<ShareFileItem> queryBuilder = dao.queryBuilder();
		WhereCondition whereCondition1 = queryBuilder.and(
				ShareFileItemDao.Properties.F_uid.eq(f_uid),
				ShareFileItemDao.Properties.T_uid.eq(t_uid)
				);
		WhereCondition whereCondition2 = queryBuilder.and(
				ShareFileItemDao.Properties.F_uid.eq(t_uid),
				ShareFileItemDao.Properties.T_uid.eq(f_uid)
				);
		queryBuilder.whereOr(whereCondition1, whereCondition2);

		queryBuilder.orderDesc(ShareFileItemDao.Properties.Ctime);
		List<ShareFileItem> additionList = queryBuilder.limit(rawNum).offset(bassRaw).list();
		Collections.reverse(additionList);
		return additionList;
	}

	/**
	 * Matches only rows whose f_uid and t_uid are in this exact order, sets f_head on each, and
	 * writes one update per row.
	 */
	public static void updateItemsPhotoURL(ShareFileItemDao dao,String f_uid, String t_uid,String photoURL) {
		QueryBuilder<ShareFileItem> queryBuilder = dao.queryBuilder();
		queryBuilder.where(
				ShareFileItemDao.Properties.F_uid.eq(f_uid),
				ShareFileItemDao.Properties.T_uid.eq(t_uid)
				);
		List<ShareFileItem> initList = queryBuilder.list();
		for(int i = 0;i<initList.size();i++){
			ShareFileItem shareFileItem = initList.get(i);
			shareFileItem.setF_head(photoURL);
			dao.update(shareFileItem);
		}
	}

	/**
	 * Uses the same one-direction match as updateItemsPhotoURL, setting f_name on each row.
	 */
	public static void updateItemsName(ShareFileItemDao dao,String f_uid, String t_uid,String name) {
		QueryBuilder<ShareFileItem> queryBuilder = dao.queryBuilder();
		queryBuilder.where(
				ShareFileItemDao.Properties.F_uid.eq(f_uid),
				ShareFileItemDao.Properties.T_uid.eq(t_uid)
				);
		List<ShareFileItem> initList = queryBuilder.list();
		for(int i = 0;i<initList.size();i++){
			ShareFileItem shareFileItem = initList.get(i);
			shareFileItem.setF_name(name);
			dao.update(shareFileItem);
		}
	}

	/******************************     user     *********************************/
	public static long insertOrReplaceUser(ShareFileUserDao dao,ShareFileUser user) {
		return dao.insertOrReplace(user);
	}

	public static void updateUser(ShareFileUserDao dao,ShareFileUser user) {
		dao.update(user);
	}

	public static void deleteUser(ShareFileUserDao dao,ShareFileUser user) {
		dao.delete(user);
	}

	/**
	 * A contact exists when a row has the same pri_key under the same uid; the same pri_key stored
	 * under another uid does not match.
	 */
	public static boolean isShareUserExist(ShareFileUserDao dao,ShareFileUser shareFileUser,String uid) {
		boolean isExist = false;
		QueryBuilder<ShareFileUser> queryBuilder = dao.queryBuilder();
		queryBuilder.where(
				ShareFileUserDao.Properties.Pri_key.eq(shareFileUser.getPri_key()),
				ShareFileUserDao.Properties.Uid.eq(uid)
				);
		if (queryBuilder.list().size() != 0) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * Unlike the item lists this is not reversed, so the newest rawNum contacts come first.
	 */
	public static List<ShareFileUser> initShareUserList(ShareFileUserDao dao,String uid,int rawNum) {
		QueryBuilder<ShareFileUser> queryBuilder = dao.queryBuilder();
		queryBuilder.where(ShareFileUserDao.Properties.Uid.eq(uid));
		queryBuilder.orderDesc(ShareFileUserDao.Properties.Ctime);
		List<ShareFileUser> initList = queryBuilder.limit(rawNum).list();
		return initList;
	}

	/**
	 * Skips the bassRaw newest contacts and returns the next rawNum, still newest first; e.g.
	 * bassRaw 20 and rawNum 20 give rows 21 to 40.
	 */
	public static List<ShareFileUser> additionShareUserList(ShareFileUserDao dao,String uid,int rawNum,int bassRaw) {
		QueryBuilder<ShareFileUser> queryBuilder = dao.queryBuilder();
		queryBuilder.where(ShareFileUserDao.Properties.Uid.eq(uid));
		queryBuilder.orderDesc(ShareFileUserDao.Properties.Ctime);
		List<ShareFileUser> additionList = queryBuilder.limit(rawNum).offset(bassRaw).list();
		return additionList;
	}

	/**
	 * Finds the contact row for the pair in either direction and returns the first match, or null
	 * when there is none.
	 */
	public static ShareFileUser getShareUserByID(ShareFileUserDao dao,String f_uid,String t_uid) {
		QueryBuilder<ShareFileUser> queryBuilder = dao.queryBuilder();
		WhereCondition whereCondition1 = queryBuilder.and(
				ShareFileUserDao.Properties.F_uid.eq(f_uid),
				ShareFileUserDao.Properties.T_uid.eq(t_uid)
				);
		WhereCondition whereCondition2 = queryBuilder.and(
				ShareFileUserDao.Properties.F_uid.eq(t_uid),
				ShareFileUserDao.Properties.T_uid.eq(f_uid)
				);
		queryBuilder.whereOr(whereCondition1, whereCondition2);
		return queryBuilder.list().size()>0?queryBuilder.list().get(0):null;
	}

	public static boolean isHasUnreadMsg(ShareFileUserDao dao,String uid) {
		QueryBuilder<ShareFileUser> queryBuilder = dao.queryBuilder();
		queryBuilder.where(ShareFileUserDao.Properties.Uid.eq(uid));
		// A second where call is ANDed with the first in greenDAO, so rows must belong to uid and
		// have a non-null new_count of at least 1.
		queryBuilder.where(ShareFileUserDao.Properties.New_count.isNotNull(),
								ShareFileUserDao.Properties.New_count.ge(1));
		return queryBuilder.list().size()>0;
	}

}
