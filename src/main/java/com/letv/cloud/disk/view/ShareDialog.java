/*
 * Builds a custom share picker: getShareList asks the package manager for the activities that
 * accept plain-text ACTION_SEND, wraps each one in an ActionItem and shows them through
 * AlertAdapter in a non-cancelable AlertDialog, except for one label skipped by name. Tapping a
 * row runs the optional CheckShareItem listener, saves a preference flag, closes the dialog and
 * launches that exact activity with the share text through CreateShare. When tag equals delete,
 * the cancel button sends a signed GET that revokes the share named by code. The dialog field
 * holds the dialog from the latest call so the row handler can dismiss it.
 */
package com.letv.cloud.disk.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.ToastUtils;
import com.letv.cloud.disk.DiskApplication;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.constants.AppConstants;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.letv.cloud.disk.network.toolbox.JsonObjectRequest;
import com.letv.cloud.disk.uitls.LetvSign;
import com.letv.cloud.disk.uitls.MLog;
import com.letv.cloud.disk.uitls.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShareDialog {

	/**
	 * Values for the tag argument of getShareList: delete makes the cancel button revoke the
	 * share, and cancel only closes the dialog.
	 */
	public static final int delete = 1;
	public static final int cancel = 0;
	/**
	 * Set by each getShareList call that shows a dialog and read by the row click handler to
	 * dismiss it; it is null until then.
	 */
	private AlertDialog dialog;
	/**
	 * Optional callback set through setOnClickListener; it runs before anything else when a row is
	 * tapped.
	 */
	private CheckShareItem mListener;

	
	/**
	 * code names the share on the server and is used only for revocation; content is the text
	 * handed to the chosen app.
	 */
	public void getShareList(String code, String content, Context mActivity, int tag) {
		ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
		ResolveInfo mResolveInfo = null;
		// Keyed by the visible label, so two targets with the same label count once here, while
		// mActionItems keeps both rows.
		Map<String, ResolveInfo> appInfo = new HashMap<String, ResolveInfo>();
		List<ResolveInfo> appList = getShareTargets(mActivity);
		// An empty query result skips all of this and goes to the error toast in the else branch.
		if(appList.size() > 0){
			for(int i=0;i<appList.size();i++){
				mResolveInfo = appList.get(i);
				ApplicationInfo apinfo = mResolveInfo.activityInfo.applicationInfo;  
		        String tmp_appName = apinfo.loadLabel(mActivity.getPackageManager()).toString(); 
		        // skip this app itself
		        if("乐视云盘".equals(tmp_appName)){
		        	continue;
		        }
				mActionItems.add(new ActionItem(mResolveInfo.loadIcon(mActivity.getPackageManager()), 
						tmp_appName, mResolveInfo));
				appInfo.put(tmp_appName, mResolveInfo);
			}
			
			String[] items = new String[appInfo.size()];
			int i = 0;
			for(Map.Entry<String, ResolveInfo> entry: appInfo.entrySet()){
			    items[i++] = entry.getKey();
			}
			
			// After filtering, the map is empty if every target was skipped, for example when the
			// only match was the skipped label; then only a toast is shown.
			if(appInfo.size() < 1){
				ToastUtils.showShort(R.string.share_dialog_error);
				return;
			}else{
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.more_action_dialog, null);  
			    layout.setMinimumWidth(10000);
			    
			    ListView list = (ListView) layout.findViewById(R.id.content_list);
			    AlertAdapter adapter = new AlertAdapter(mActivity, mActionItems);
			    list.setAdapter(adapter);
			    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						if (mListener != null) {
							mListener.onClick();
						}
						
						// The choosethirdparty flag is written with commit before the dialog
						// closes, so it is stored by the time the other app starts.
						SharedPreferences.Editor edit = SharedPreferencesHelper.getEditor();
						edit.putBoolean("choosethirdparty", true);
						edit.commit();
						
						if (dialog != null) {
							dialog.dismiss();
						}
						// Reads the row from the adapter rather than indexing mActionItems
						// directly; both hold the same list.
						ActionItem mActionItem = (ActionItem) parent.getAdapter().getItem(position);
						CreateShare(content, mActivity, mActionItem.mResolveInfo);
						list.requestFocus();
					}
			    	
				});
			    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);  
				builder.setView(layout);  
				builder.setTitle(R.string.share_dialog_title);
				// The negative button is the only way out besides picking an app, because the
				// dialog is made non-cancelable right after show.
				builder.setNegativeButton(R.string.cancel_btn_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(tag == ShareDialog.delete) {
									delShare(code, mActivity);
								} else if(tag == ShareDialog.cancel) {
									
								}
							}
						});
				dialog = builder.create();
				dialog.show();
				dialog.setCancelable(false);
			}
		}else{
			ToastUtils.showShort(R.string.share_dialog_error);
			return;
		}
		
	}
	
	// 取消分享
	private void delShare(String code, Context context) {
		// Starts from the shared signed parameter set and adds the share code; signForParams turns
		// the map into the signed query string appended after the question mark.
		Map<String, String> params = LetvSign.commonParams(context);
		
		params.put("code", code);
		
		String mShareUrl = AppConstants.DISK_SHARE_DEL_URL + "?"
				+ LetvSign.signForParams(params, context);
		JsonObjectRequest mDeleteIndexRequest = new JsonObjectRequest(
				Request.Method.GET, mShareUrl, null,
				new ShareResponseListener(), errorListener);
		// Queued on the application-wide Volley queue, so the reply is delivered on the main
		// thread after the dialog is already gone.
		DiskApplication.getInstance().addToRequestQueue(mDeleteIndexRequest);
	}
	
	final Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	
	private class ShareResponseListener implements Response.Listener<JSONObject> {// 取消分享回调

        @Override
        public void onResponse(JSONObject response) {
            int mErrorCode = response.optInt("errorCode", -1);
        }

	}
	
	/**
	 * Feeds the ActionItem list to the ListView, one share_item row per entry showing the app
	 * label and icon.
	 */
	class AlertAdapter extends BaseAdapter{
		
		private ArrayList<ActionItem> mActionItems;
		
		private Context context;
		
		public AlertAdapter(Context context, ArrayList<ActionItem> mActionItems) {
			super();
			this.context = context;
			this.mActionItems = mActionItems;
		}
		
		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ActionItem mActionItem = (ActionItem) getItem(position);
			// A new row is inflated once and keeps its ViewHolder in the view tag; a recycled row
			// reuses that holder and only gets new text and a new icon.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.share_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.pop_text);
				holder.image = (ImageView) convertView.findViewById(R.id.pop_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(mActionItem.mTitle);
			holder.image.setImageDrawable(mActionItem.mDrawable);
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		ImageView image;
		TextView text;
	}
	
	/**
	 * Returns the activities that take plain text through ACTION_SEND; the caller handles the case
	 * of an empty list.
	 */
	private static List<ResolveInfo> getShareTargets(Context activity) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        List<ResolveInfo> infoList = activity.getPackageManager().queryIntentActivities(
                intent, 0);
        return infoList;
    }
	
	private static void CreateShare(String content, Context activity, ResolveInfo appInfo)
    {
        try
        {
        	// Targets the chosen activity by package and class name, so no system chooser appears.
        	Intent mIntent = new Intent(Intent.ACTION_SEND);
        	ComponentName componentName = new ComponentName(
        			appInfo.activityInfo.packageName,
        			appInfo.activityInfo.name);
            mIntent.setComponent(componentName);
        	mIntent.setType("text/plain");
        	mIntent.putExtra(Intent.EXTRA_TEXT, content);
        	// NEW_TASK is needed because the Context passed in need not be an Activity.
        	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	activity.startActivity(mIntent); 
        }
        catch (Exception e)
        {
        	// A launch failure, such as the target having been removed since the query, is logged
        	// instead of thrown.
        	MLog.e("error", e.getMessage(),e);
        }
    }
	

	public void setOnClickListener(CheckShareItem listener) {
		mListener = listener;
	}

	public interface CheckShareItem {
		void onClick();
	}
	

}
