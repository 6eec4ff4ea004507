/*
 * Builds an upgrade prompt dialog entirely in code: a title, a scrolling description, two buttons
 * and, below them, a checkbox list of related apps taken from the UpgradeInfo. onCreate stacks
 * these sections into one vertical LinearLayout in call order, then fills in the texts, wires the
 * buttons and attaches the list adapter. onStart then hides the related-app section when there is
 * nothing to list. A button tap reports 200 (confirm) or 201 (cancel) through
 * DefaultDialogListener and then dismisses the dialog. Each checkbox writes its state straight
 * into the matching RelatedAppUpgradeInfo, so callers read the user's choices from that same list
 * after the dialog closes.
 */
package com.letv.android.client.upgrade.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.letv.android.client.upgrade.bean.RelatedAppUpgradeInfo;
import com.letv.android.client.upgrade.bean.UpgradeInfo;
import com.letv.android.client.upgrade.utils.ResourceUtil;
import com.letv.component.utils.DebugLog;

import java.util.ArrayList;

/**
 * 默认的dialog
 */
public class DefaultDialog extends Dialog {
    /**
     * Root vertical container; every setUp method appends to it, so the order of those calls in
     * onCreate is the order on screen.
     */
    private LinearLayout content;
    /**
     * Divider between the description and the buttons, kept in a field so onStart can hide it
     * together with rl_bottom.
     */
    private ImageView divider;
    /**
     * Holds the related-app tip and list; onStart hides it when there are no related apps.
     */
    private RelativeLayout rl_bottom;
    private TextView desc_tv;
    private TextView relatedTip;
    private Button confirm_bt;
    private Button cancel_bt;
    private ListView listView;
    private DefaultDialogListener listener;
    /**
     * Supplies the description, the tip text, the button labels and the related-app list; onCreate
     * reads it, so it must be non-null by then.
     */
    private UpgradeInfo upgradeInfo;
    private Context context;
    /**
     * Assigned in onCreate and checked in onStart, which the Dialog lifecycle runs afterwards.
     */
    private ArrayList<RelatedAppUpgradeInfo> needUpgradeList;
    private DialogListAdapter listAdapter;
    /**
     * Applied in onStart rather than in the constructor, so it is set again each time the dialog
     * starts.
     */
    private boolean cancelable;

    /**
     * Fixed view ids for the parts of a list row, so getView can find the checkbox and the text in
     * a recycled row through findViewById.
     */
    private static final int LL_ID = 2233;
    private static final int CB_ID = 3344;
    private static final int TV_ID = 4455;

    /**
     * Only stores state; no views exist until onCreate builds them.
     */
    public DefaultDialog(Context context, UpgradeInfo upgradeInfo, boolean cancelable, DefaultDialogListener l) {

        super(context);
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.listener = l;
        this.cancelable = cancelable;
        // Must run before setContentView in onCreate, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉默认的titlebar
        DebugLog.log("UpgradeUIs", "DefaultDialog");
    }

    public DefaultDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DebugLog.log("UpgradeUIs", "DefaultDialog  onCreate");
        content = new LinearLayout(context);
        // Fixed width of 290 dip, converted to pixels; the height follows the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipToPx(context, 290), LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);

        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        // Each call appends one child to content, giving top to bottom: title, divider,
        // description, divider, buttons, related-app list.
        setUpTitle();
        setUpDividerOne();
        setUpUpgradeContent();
        setupDividerTwo();
        setUpUpgradeButton();
        setUpUpgradeListView();
        setContentView(content);

        // Runs after the setUp calls because it writes into desc_tv, relatedTip and the buttons
        // that those calls create.
        setView();
        setClickListener();

        // The adapter reads this same list, so checkbox selections land in the objects held by
        // upgradeInfo.
        needUpgradeList = upgradeInfo.getNeedUpgradeList();
        listAdapter = new DialogListAdapter(needUpgradeList, context);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setCancelable(cancelable);

        // A null or empty list hides both the list block and the divider above the buttons.
        if (needUpgradeList == null || needUpgradeList.size() < 1) {
            rl_bottom.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    private void setView() {
        desc_tv.setText(upgradeInfo.getDesc());
        relatedTip.setText(upgradeInfo.getRelatedInfoString());
        // uptype 2 labels the second button with the "upgrade_cancal" string and uptype 1 with
        // "upgrade_exit"; any other value leaves that button without text.
        int uptype = upgradeInfo.getUptype();
        confirm_bt.setText(context.getString(ResourceUtil.getStringId(context, "upgrade_now")));
        if (uptype == 2) {
            cancel_bt.setText(context.getString(ResourceUtil.getStringId(context, "upgrade_cancal")));
        } else if (uptype == 1) {
            cancel_bt.setText(context.getString(ResourceUtil.getStringId(context, "upgrade_exit")));
        }
    }

    private void setClickListener() {
        // UpgradeUIs maps codes 200 and 201 to its yes and no callbacks; listener must be
        // non-null, or the tap throws.
        confirm_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onClick(200);
                dismiss();
            }
        });

        cancel_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onClick(201);
                dismiss();
            }
        });
    }

    private void setUpTitle() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins in dip: 10 on the left, top and right, and 11 at the bottom.
        layoutParams.setMargins(dipToPx(context, 10), dipToPx(context, 10), dipToPx(context, 10), dipToPx(context, 11));
        relativeLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(context);
        textView.setText(context.getString(ResourceUtil.getStringId(context, "upgrade_new_version_upgrade")));
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams tv_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tv_layoutParams.setMargins(dipToPx(context, 5), 0, 0, 0);
        // Puts the title at the left edge, indented by 5 dip.
        tv_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        content.addView(relativeLayout);
        relativeLayout.addView(textView, tv_layoutParams);
    }

    private void setUpDividerOne() {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, dipToPx(context, 1));
        ColorDrawable drawable = new ColorDrawable(Color.GRAY);
        imageView.setBackgroundDrawable(drawable);
        // This first divider is not kept in a field, so it stays visible even when the second one
        // is hidden.
        content.addView(imageView, layoutParams);
    }

    private void setUpUpgradeContent() {
        LinearLayout layout = new LinearLayout(context);
        // The description area is fixed at 110 dip high, and longer text scrolls inside the
        // ScrollView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, dipToPx(context, 110));
        layoutParams.setMargins(dipToPx(context, 19), dipToPx(context, 13), dipToPx(context, 19), dipToPx(context, 20));
        layout.setLayoutParams(layoutParams);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setFocusable(true);
        scrollView.setVerticalScrollBarEnabled(true);
        LinearLayout.LayoutParams scrollpar = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollpar);
        desc_tv = new TextView(context);
        desc_tv.setTextColor(Color.BLACK);
        // Adds 15 pixels of extra spacing to each line on top of the normal line height
        // (multiplier 1).
        desc_tv.setLineSpacing(15, 1);
        desc_tv.setTextSize(15);
        scrollView.addView(desc_tv);
        layout.addView(scrollView);
        content.addView(layout);

    }

    private void setupDividerTwo() {

        divider = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, dipToPx(context, 1));
        ColorDrawable drawable = new ColorDrawable(Color.GRAY);
        divider.setBackgroundDrawable(drawable);
        content.addView(divider, layoutParams);
    }

    private void setUpUpgradeButton() {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dipToPx(context, 5), dipToPx(context, 20), dipToPx(context, 5), dipToPx(context, 10));
        layout.setLayoutParams(layoutParams);
        // A weight sum of 2 with weight 1 on each button splits the row into two equal halves.
        layout.setWeightSum(2);
        confirm_bt = new Button(context);
        // One params object serves both buttons, so they get the same weight and size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        confirm_bt.setHeight(LayoutParams.WRAP_CONTENT);
        confirm_bt.setWidth(LayoutParams.FILL_PARENT);
        confirm_bt.setTextColor(Color.BLACK);
        confirm_bt.setTextSize(18);
        layout.addView(confirm_bt, params);

        cancel_bt = new Button(context);
        cancel_bt.setTextColor(Color.BLACK);
        cancel_bt.setHeight(LayoutParams.WRAP_CONTENT);
        cancel_bt.setWidth(LayoutParams.FILL_PARENT);
        cancel_bt.setTextSize(18);
        layout.addView(cancel_bt, params);
        content.addView(layout);
    }

    private void setUpUpgradeListView() {
        rl_bottom = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dipToPx(context, 19), dipToPx(context, 14), dipToPx(context, 19), dipToPx(context, 15));
        relatedTip = new TextView(context);
        relatedTip.setTextColor(Color.BLACK);
        relatedTip.setTextSize(15);
        // Needs an id so the list can be placed below this text with the BELOW rule.
        relatedTip.setId(01);
        RelativeLayout.LayoutParams tv_layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tv_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        tv_layoutParams.setMargins(dipToPx(context, 5), 0, 0, 0);
        rl_bottom.addView(relatedTip, tv_layoutParams);

        listView = new ListView(context);
        listView.setDividerHeight(1);
        // Makes the cache hint, the divider and the selector transparent, so rows show no
        // highlight or visible line on the white background; the divider still leaves a 1-pixel
        // gap.
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0));
        listView.setSelector(new ColorDrawable(0));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, relatedTip.getId());
        rl_bottom.addView(listView, lp);
        content.addView(rl_bottom);

    }

    /**
     * Converts dip to pixels by screen density, rounding to the nearest pixel: at density 1.5, 290
     * dip gives 290 × 1.5 + 0.5 = 435.5, truncated to 435.
     */
    public int dipToPx(Context context, int dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int pxValue = (int) (dipValue * metrics.density + 0.5f);
        return pxValue;
    }

    /**
     * Receives 200 for the confirm button and 201 for the cancel button.
     */
    public interface DefaultDialogListener {
        void onClick(int which);
    }

    // ListView的Adapter
    class DialogListAdapter extends BaseAdapter {
        /**
         * The same list object as needUpgradeList, and it may be null.
         */
        private ArrayList<RelatedAppUpgradeInfo> appUpgradeInfos;
        private Context context;

        public DialogListAdapter(ArrayList<RelatedAppUpgradeInfo> appUpgradeInfos, Context c) {
            this.appUpgradeInfos = appUpgradeInfos;
            this.context = c;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows.
            if (appUpgradeInfos != null && appUpgradeInfos.size() >= 1) {
                return appUpgradeInfos.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return upgradeInfo.getNeedUpgradeList();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            // Builds a new row only when no recycled view is passed in; otherwise it reuses the
            // holder stored in that view's tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = initListViewItem();
                holder.mCheckBox = (CheckBox) convertView.findViewById(CB_ID);
                holder.mApkName = (TextView) convertView.findViewById(TV_ID);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            final RelatedAppUpgradeInfo info = appUpgradeInfos.get(position);
            if (info != null) {
                holder.mApkName.setText(info.getRelatedTitle());

                // The listener is replaced on every bind, so a recycled checkbox updates the item
                // now shown and not the one it showed before.
                holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        info.setSelect(isChecked);
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Caches a row's children so findViewById runs only once for each newly built row.
     */
    class Holder {
        CheckBox mCheckBox;
        TextView mApkName;
    }

    /**
     * Builds one row: a checkbox, unchecked when created, followed by the app title, both centred
     * vertically in a horizontal layout.
     */
    public LinearLayout initListViewItem() {
        LinearLayout ll = new LinearLayout(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.FILL_PARENT);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setId(LL_ID);
        CheckBox select_cb = new CheckBox(context);
        select_cb.setGravity(Gravity.CENTER_VERTICAL);
        select_cb.setChecked(false);
        select_cb.setId(CB_ID);
        ll.addView(select_cb);

        TextView app_name = new TextView(context);
        app_name.setTextColor(Color.BLACK);
        app_name.setTextSize(14);
        app_name.setGravity(Gravity.CENTER_VERTICAL);
        app_name.setId(TV_ID);
        ll.addView(app_name);

        return ll;

    }

}
