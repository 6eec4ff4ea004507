/*
 * Shows an upgrade prompt whose title, description, button labels and optional list of related
 * apps come from an UpgradeInfo, and reports the user's choice through CommonDialogListener.
 * onCreate must inflate the given layout before findView looks views up by resource name; setView
 * then fills them and setClickListener wires the buttons. The adapter is built last from the
 * info's need-upgrade list. onStart applies the cancelable flag and hides the related-app area and
 * divider when that list is null or empty. Each row's checkbox writes its state back into its
 * RelatedAppUpgradeInfo bean, so the selection lives in the beans the info object returns.
 */
package com.letv.android.client.upgrade.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.util.SparseBooleanArray;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.android.client.upgrade.bean.RelatedAppUpgradeInfo;
import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.utils.ResourceUtil;

import java.util.ArrayList;

public class CommonDialog extends Dialog {

    public static final boolean DEFAULT_STATE = false;
    /** 取消 **/
    private Button cancel;
    /** 确定 **/
    private Button confirm;
    /** 描述信息 **/
    private TextView desc_tv;

    private UpgradeInfo upgradeInfo;
    /** 布局 **/
    private int viewLayout;

    private boolean cancelable;

    /**
     * Context
     **/
    private Context context;

    private RelativeLayout rl_center;

    /** 关联应用布局区域 **/
    private LinearLayout upgrade_ll_content;

    /** 标题 **/
    private TextView upgrade_title;

    /** 分割线 **/
    private ImageView divider;

    /** 关联应用选项列表 **/
    private ListView related_app_list;

    /** 适配器 **/
    private DialogListAdapter listAdapter;

    /** 关联应用数据 **/
    private ArrayList<RelatedAppUpgradeInfo> needUpgradeList;

    /** 回调接口 **/
    private CommonDialogListener listener;

    /**
     * 统计 \n 出现的次数
     **/
    private int counter = 0;

    /** 更多选项布局提示标题 **/
    private TextView relatedTip;

    /**
     * Only stores its arguments; views are looked up in onCreate, and upgradeInfo must be non-null
     * by then because onCreate and setView use it without a check.
     */
    public CommonDialog(Context context, UpgradeInfo info, int layout,
                        int style, boolean cancelable, CommonDialogListener dialogListener) {
        super(context, style);
        this.context = context;
        viewLayout = layout;
        upgradeInfo = info;
        listener = dialogListener;
        this.cancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(viewLayout);
        findView();
        setView();
        setClickListener();
        needUpgradeList = upgradeInfo.getNeedUpgradeList();
        listAdapter = new DialogListAdapter(needUpgradeList, context);
        related_app_list.setAdapter(listAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied here rather than in the constructor, so the flag passed in takes effect whenever
        // the dialog starts.
        setCancelable(cancelable);
        if (needUpgradeList == null || needUpgradeList.size() < 1) {
            rl_center.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * findVwById
     *
     * @return void
     */
    private void findView() {
        upgrade_title = (TextView) findViewById(ResourceUtil.getId(context,
                "upgrade_title"));

        desc_tv = (TextView) findViewById(ResourceUtil.getId(context,
                "upgrade_desc_tv"));

        upgrade_ll_content = (LinearLayout) findViewById(ResourceUtil.getId(
                context, "upgrade_ll_content"));

        rl_center = (RelativeLayout) findViewById(ResourceUtil.getId(context,
                "upgrade_rl_center"));

        related_app_list = (ListView) findViewById(ResourceUtil.getId(context,
                "upgrade_related_app_list"));

        confirm = (Button) findViewById(ResourceUtil.getId(context,
                "upgrade_confirm"));

        cancel = (Button) findViewById(ResourceUtil.getId(context,
                "upgrade_cancel"));

        divider = (ImageView) findViewById(ResourceUtil.getId(context,
                "upgrade_iv_divider_two"));

        relatedTip = (TextView) findViewById(ResourceUtil.getId(context,
                "upgrade_tv_tip"));

    }

    /**
     * mehtodName: setView Description:设置对话框样式
     */
    private void setView() {
        String title = upgradeInfo.getTitle();
        if (title != null && !"".equalsIgnoreCase(title.trim())) {
            upgrade_title.setText(new StringBuilder(title).toString());
        }
        String desc = upgradeInfo.getDesc();

        // Newline count is the measure of description length; a null description counts as 0.
        int descLevel = desc == null ? 0 : countStr(desc, "\n");

        // Up to three newlines gives a wrap-content area with a 10dp bottom margin; four or more
        // gives a fixed 142dp height and a 25dp bottom margin, e.g. "a\nb\nc\nd\ne" has 4 and gets
        // the fixed height.
        if (descLevel < 4) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dipToPx(context, 15), dipToPx(context, 13),
                    dipToPx(context, 15), dipToPx(context, 10));
            upgrade_ll_content.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, dipToPx(context, 142));
            layoutParams.setMargins(dipToPx(context, 15), dipToPx(context, 13),
                    dipToPx(context, 15), dipToPx(context, 25));
            upgrade_ll_content.setLayoutParams(layoutParams);
        }
        desc_tv.setText(upgradeInfo.getDesc());
        relatedTip.setText(upgradeInfo.getRelatedInfoString());
        // uptype 2 labels cancel with upgrade_cancal and 1 with upgrade_exit; any other value
        // keeps the label from the layout.
        int uptype = upgradeInfo.getUptype();
        confirm.setText(context.getString(ResourceUtil.getStringId(context,
                "upgrade_now")));
        if (uptype == 2) {
            cancel.setText(context.getString(ResourceUtil.getStringId(context,
                    "upgrade_cancal")));
        } else if (uptype == 1) {
            cancel.setText(context.getString(ResourceUtil.getStringId(context,
                    "upgrade_exit")));
        }
    }

    /**
     * 统计指定的字符出现的次数
     *
     * @param str
     * @param key
     * @return
     */
    public int countStr(String str, String key) {
        // Recursive: each match increments the instance field counter, then the text after the
        // match is searched, and the call that finds no match returns 0, which is discarded. With
        // counter at 0, "a\nb\nc" gives counter 1, then counter 2 on "b\nc", then "c" returns 0,
        // and the outer call returns 2. The result is the field, so it also includes counts from
        // earlier calls on the same dialog, while a string with no match at all returns 0
        // directly.
        if (str.indexOf(key) != -1 && str.indexOf(key) != -1)
            counter++;
        else
            return 0;
        countStr(str.substring(str.indexOf(key) + key.length()), key);
        return counter;
    }

    /**
     * 方法名：setClickListener 描述：加入或者设置监听，提供给外界面决策。
     */
    private void setClickListener() {
        // Confirm reports 200 and cancel reports 201 before dismissing; listener must be non-null
        // because it is called without a check.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(200);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(201);
                dismiss();
            }
        });
    }

    /**
     * 关联升级列表适配器
     */
    class DialogListAdapter extends BaseAdapter {

        private ArrayList<RelatedAppUpgradeInfo> appUpgradeInfos;
        private Context context;
        /**
         * Checked state per row position, recorded only once the user toggles that row; untouched
         * rows fall back to the info's relatedcheck default.
         */
        private SparseBooleanArray selectedStates = new SparseBooleanArray();

        public DialogListAdapter(ArrayList<RelatedAppUpgradeInfo> list,
                                 Context context) {
            this.appUpgradeInfos = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero rows, so getView is never asked for one.
            if (appUpgradeInfos == null || appUpgradeInfos.size() < 1) {
                return 0;
            }
            return appUpgradeInfos.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns the whole need-upgrade list from upgradeInfo; position is not used.
            return upgradeInfo.getNeedUpgradeList();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its checkbox and name view cached only when no recycled view
            // is supplied; recycled views reuse the tag set here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(
                        context,
                        ResourceUtil.getLayoutId(context,
                                "upgrade_dialog_list_item"), null);
                holder.mCheckBox = (CheckBox) convertView.findViewById(ResourceUtil.getId(context,
                        "upgrade_select_cb"));

                holder.mApkName = (TextView) convertView
                        .findViewById(ResourceUtil.getId(context,
                                "upgrade_apk_name"));

                convertView.setTag(holder);
            }
           final RelatedAppUpgradeInfo info = appUpgradeInfos.get(position);
            holder = (ViewHolder) convertView.getTag();
            if(null != info) {
                final int pos = position;
                // Example: with relatedcheck 1, an untouched row shows checked; after the user
                // unchecks position 2, selectedStates holds false for 2 and that row stays
                // unchecked when scrolled back.
                boolean checked = selectedStates.get(pos, upgradeInfo.getRelatedcheck() != 0);
                // Clears the listener left from the row this view showed last, so setChecked below
                // cannot write into that row's bean or position.
                holder.mCheckBox.setOnCheckedChangeListener(null);
                // Keeps the bean in step with its box for every row that has been displayed, even
                // if the user never toggles it.
                info.setSelect(checked);
                holder.mCheckBox.setChecked(checked);
                holder.mApkName.setText(info.getRelatedTitle());
                holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        info.setSelect(isChecked);
                        selectedStates.put(pos, isChecked);
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Holds a row's two child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        CheckBox mCheckBox;
        TextView mApkName;
    }

    /**
     * desciption:cancel callback interface
     */
    public interface CommonDialogListener {

        void onClick(int statu);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dipToPx(Context context, int dip) {
        // px = dip × density + 0.5, truncated, which rounds to nearest for positive input; e.g.
        // 15dp at density 1.5 gives 22.5 + 0.5 = 23 px, and 142dp at 2.0 gives 284 px.
        float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (dip * scale + 0.5f);

        return px;
    }
}
