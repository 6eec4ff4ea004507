/*
 * Provides comparators for ShareItem lists that keep directories and files apart and then order
 * each group by name or by newest update time. The chosen SortMethod selects the comparator, but
 * only name and date are registered, so size and type make getComparator return null. mFileFirst
 * is read at compare time, so setFileFirst also affects comparators already handed out.
 */
package com.letv.cloud.disk.uitls;

import com.letv.cloud.disk.database.ShareItem;

import java.util.Comparator;
import java.util.HashMap;

public class ShareSortHelper {

	private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<SortMethod, Comparator>();
	private boolean mFileFirst;

	public enum SortMethod {
		name, size, date, type,
	}

	/**
	 * Field initializers run before the constructor body, so cmpName and cmpDate are already set
	 * even though they are declared below.
	 */
	public ShareSortHelper() {
		mComparatorList.put(SortMethod.name, cmpName);
		mComparatorList.put(SortMethod.date, cmpDate);
		
	}

	private Comparator cmpName = new FileComparator() {
		@Override
		public int doCompare(ShareItem object1, ShareItem object2) {
			return object1.getSname().compareToIgnoreCase(
					object2.getSname());
		}
	};

	private Comparator cmpDate = new FileComparator() {
		@Override
		public int doCompare(ShareItem object1, ShareItem object2) {
			// Newer first: utime 200 versus 100 gives -100, then -1, so the newer item sorts
			// ahead; reducing to the sign avoids the overflow a cast to int could cause.
			return longToCompareInt(object2.getUtime() - object1.getUtime());
		}
	};

	
	private abstract class FileComparator implements Comparator<ShareItem> {
		@Override
		public int compare(ShareItem object1, ShareItem object2) {
			// Mixed pairs skip doCompare. With mFileFirst false a directory gets -1 and sorts
			// first; with it true a directory gets 1 and sorts last.
			if (object1.isDir() == object2.isDir()) {
				return doCompare(object1, object2);
			} else {
				if (mFileFirst) {
					return object1.isDir() ? 1 : -1;
				} else {
					return object1.isDir() ? -1 : 1;
				}
			}
		}

		protected abstract int doCompare(ShareItem object1, ShareItem object2);
	}

	private int longToCompareInt(long result) {
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

	/**
	 * Name is the default until setSortMethog is called.
	 */
	private SortMethod mSort = SortMethod.name;

	public void setSortMethog(SortMethod s) {
		mSort = s;
	}
	
	public SortMethod getSortMethod(){
		return mSort;
	}

	public void setFileFirst(boolean f) {
		mFileFirst = f;
	}

	public Comparator getComparator() {
		return mComparatorList.get(mSort);
	}
}
