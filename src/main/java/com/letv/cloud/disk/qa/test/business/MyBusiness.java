/*
 * Holds no actions of its own and only hands the Solo to BaseBusiness.
 */
package com.letv.cloud.disk.qa.test.business;

import com.letv.cloud.disk.qa.test.base.BaseBusiness;
import com.robotium.solo.Solo;

public class MyBusiness extends BaseBusiness {

	public MyBusiness(Solo solo) {
		super(solo);
	}
}
