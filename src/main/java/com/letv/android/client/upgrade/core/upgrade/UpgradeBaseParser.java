/*
 * Base for upgrade-response parsers. canParse reads the JSON envelope, stores its code and
 * timestamp in fields, and accepts only the success code, compared without case; any other code
 * goes to setMessage. getData reads the code kept by that earlier canParse call, so canParse must
 * run first on the same instance. For the no-data code it builds the object from getLocationData
 * instead of the response.
 */
package com.letv.android.client.upgrade.core.upgrade;

import com.letv.component.core.http.parse.LetvMainParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpgradeBaseParser extends LetvMainParser {

	public UpgradeBaseParser(int line) {
		super(line);
	}

	public UpgradeBaseParser() {
		super();
	}

	
	public interface CODE_STATE{
		String SUCCESS="A000000";
		String PARAMETER_INVALID="A000001";
		String SERVER_ERR="E000000";
		String NODATA="A000004";
	}
	

	protected final  String CODE = "code";
	protected final String DATA = "data";
	protected final String TIMESTAMP = "timestamp";
	private String code;
	private long time_stamp;

	@Override
	protected final boolean canParse(String dataString) {
		boolean state = false;
		JSONObject json = null;
		try {
			json = new JSONObject(dataString);
			// Without a code key, the method returns false and leaves code and time_stamp as they
			// were.
			if (json.has(CODE)) {
				code = getString(json, CODE);
				time_stamp = getLong(json, TIMESTAMP);
				if (CODE_STATE.SUCCESS.equalsIgnoreCase(code)) {
					state = true;
				} else {
					setMessage(code);
					state = false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	@Override
	protected JSONObject getData(String data) throws JSONException {
		JSONObject json = null;
		if (CODE_STATE.SUCCESS.equalsIgnoreCase(code)) {
			json = new JSONObject(data);
		}else if(CODE_STATE.NODATA.equalsIgnoreCase(code)){
			json = new JSONObject(getLocationData());
		}
		// Any code other than success or no-data returns null.
		return json;
	}
	
	protected String getLocationData(){
		return null;
	}

	public long getTime_stamp() {
		return time_stamp;
	}



}
