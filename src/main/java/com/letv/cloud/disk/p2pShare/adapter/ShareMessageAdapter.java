/*
 * Feeds a RecyclerView with a chat-style list of file-share messages, one row per ShareFileItem in
 * a list the caller supplies. For each row, onBindViewHolder compares the logged-in UID with the
 * item's sender UID to choose the left or right bubble. It then splits the comma-separated summary
 * into up to ten text rows, adds a count label when more than ten files were selected, and loads
 * the sender's head image through ImageLoader. isShowMessagTime decides whether a timestamp header
 * sits above the row, and clicking a left bubble opens a CommonShareMessageDialog wired to the
 * listener registered earlier. A list must be set through updateList or updateListNoNotify before
 * addItem or removeItem are used, because those two change it directly.
 */
package com.letv.cloud.disk.p2pShare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.cloud.commonlibs.utils.DateUtils;
import com.letv.cloud.disk.R;
import com.letv.cloud.disk.p2pShare.controller.ShareFileItem;
import com.letv.cloud.disk.uitls.LoginUtils;
import com.letv.cloud.disk.view.CommonShareMessageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The adapter is its own click listener, so one instance serves every bubble; the clicked item
 * travels in the view's tag rather than being looked up by position.
 */
public class ShareMessageAdapter extends RecyclerView.Adapter<ShareMessageAdapter.ViewHolder> implements View.OnClickListener{

    /**
     * Used both to inflate rows and to build dialogs, and kept for the adapter's whole lifetime.
     */
    private Context context;
    /**
     * Holds the caller's list reference itself, not a copy, so addItem and removeItem change the
     * caller's list too. Changes the caller makes elsewhere appear only after a notify call. The
     * field is null until updateList or updateListNoNotify runs, and getItemCount treats null as
     * empty.
     */
    private List<ShareFileItem> list;
    /**
     * Holds the most recently opened dialog; each left-bubble click replaces it with a new one.
     */
    private CommonShareMessageDialog dialog;
    /**
     * Handed to every dialog opened from a row; while it is null, ShowShareMessageDialog opens
     * nothing.
     */
    private CommonShareMessageDialog.OnShareMessageOperatorListener listener;

    /**
     * The image options are built once here and reused for every head image bound afterwards.
     */
    public ShareMessageAdapter(Context context) {
        this.context = context;
        // The share_user_head drawable stands in while loading, for an empty URI and on failure.
        // RGB_565 stores two bytes per pixel without alpha, half of ARGB_8888, which keeps avatar
        // memory low. Memory and disk caching let rows scrolled back into view reuse loaded heads,
        // and EXIF orientation is honoured.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.share_user_head)
                .showImageForEmptyUri(R.drawable.share_user_head)
                .showImageOnFail(R.drawable.share_user_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Must be called before bubbles are clicked, since a dialog appears only when this is
     * non-null; a later call affects only dialogs opened afterwards.
     */
    public void setOnShareMessageOperatorListener(CommonShareMessageDialog.OnShareMessageOperatorListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in a new list and rebinds every row; passing null empties the view because
     * getItemCount then returns 0.
     */
    public void updateList(List<ShareFileItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * Swaps the list without telling RecyclerView. The caller must follow with a notify call so
     * the shown count and rows match the new list; until then, binds read the new list against the
     * old count.
     */
    public void updateListNoNotify(List<ShareFileItem> list) {
        this.list = list;
    }
    /**
     * Display settings for sender head images. The constructor assigns it, so it is set before any
     * bind reads it.
     */
    private DisplayImageOptions options1;
    /**
     * getItemViewType is not overridden, so every row shares one type and one layout that holds
     * both the left and the right bubble; bind hides whichever one is not used.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the layout root's params are resolved, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_message_detail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Fills a recycled row, so each branch sets the visibility of every optional view it owns; any
     * view left untouched would keep whatever the previous item bound to this holder showed.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The list must not have changed size since the last notify, or get at position i can go
        // out of range.
        ShareFileItem item = list.get(i);
        // The decision rests on comparing the logged-in UID with the item's sender UID; equality
        // sends the row to the right-hand branch. getUID() must return non-null here, or the
        // equals call throws.
        if (!LoginUtils.getInstance().getUID().equals(item.getF_uid())) { //如果分享内容是朋友发送的则显示到左边
            viewHolder.shareMessageLiftUser.setVisibility(View.VISIBLE);
            viewHolder.shareMessageRightUser.setVisibility(View.GONE);
            // getSelect_num must be a decimal integer string, otherwise parseInt throws
            // NumberFormatException. With one or zero selected files the whole summary goes
            // unsplit into row 1, so commas inside a single file name survive.
            if (Integer.parseInt(item.getSelect_num()) > 1) {
                // The summary is read as names separated by commas. String.split drops trailing
                // empty strings, so "a,b," gives two parts, not three.
                String[] contents = item.getSummary().split(",");
                // The number of parts decides how many of the ten rows are filled. Case n writes
                // contents[0..n-1] into rows 1..n, shows rows 2..n and hides rows n+1..10. Row 1
                // only ever receives text; its visibility is never changed here.
                switch (contents.length) {
                    case 1:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    // Example: summary "a.txt,b.txt" gives two parts, so rows 1 and 2 get the
                    // names, row 2 is shown and rows 3 to 10 are hidden.
                    case 2:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 4:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 5:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift5.setText(contents[4]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 6:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift5.setText(contents[4]);
                        viewHolder.shareMessageContentLift6.setText(contents[5]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 7:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift5.setText(contents[4]);
                        viewHolder.shareMessageContentLift6.setText(contents[5]);
                        viewHolder.shareMessageContentLift7.setText(contents[6]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 8:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift5.setText(contents[4]);
                        viewHolder.shareMessageContentLift6.setText(contents[5]);
                        viewHolder.shareMessageContentLift7.setText(contents[6]);
                        viewHolder.shareMessageContentLift8.setText(contents[7]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    case 9:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift5.setText(contents[4]);
                        viewHolder.shareMessageContentLift6.setText(contents[5]);
                        viewHolder.shareMessageContentLift7.setText(contents[6]);
                        viewHolder.shareMessageContentLift8.setText(contents[7]);
                        viewHolder.shareMessageContentLift9.setText(contents[8]);
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
                        break;
                    // More than ten parts also lands here, and only the first ten names appear.
                    // Example: select_num "12" with twelve names shows names 1 to 10 in the rows,
                    // and the count label below carries the 12.
                    case 10:
                    default:
                        viewHolder.shareMessageContentLift1.setText(contents[0]);
                        viewHolder.shareMessageContentLift2.setText(contents[1]);
                        viewHolder.shareMessageContentLift3.setText(contents[2]);
                        viewHolder.shareMessageContentLift4.setText(contents[3]);
                        viewHolder.shareMessageContentLift5.setText(contents[4]);
                        viewHolder.shareMessageContentLift6.setText(contents[5]);
                        viewHolder.shareMessageContentLift7.setText(contents[6]);
                        viewHolder.shareMessageContentLift8.setText(contents[7]);
                        viewHolder.shareMessageContentLift9.setText(contents[8]);
                        viewHolder.shareMessageContentLift10.setText(contents[9]);

                        // This is the only case that makes row 10 visible, so all ten rows show
                        // only when the summary holds ten or more names.
                        viewHolder.shareMessageContentLift2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift8.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift9.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentLift10.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Single-file share: the full summary goes to row 1 and rows 2 to 10 are hidden,
                // so a holder recycled from a multi-file item does not keep its extra rows.
                viewHolder.shareMessageContentLift1.setText(item.getSummary());
                viewHolder.shareMessageContentLift2.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift3.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift4.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift5.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift6.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift7.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift8.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift9.setVisibility(View.GONE);
                viewHolder.shareMessageContentLift10.setVisibility(View.GONE);
            }
            // Parsed again from the same string. The label appears only above ten, matching the
            // ten available rows: "10" hides it and "11" shows it.
            if (Integer.parseInt(item.getSelect_num()) > 10) {
                // The label embeds the raw select_num string, not the number of summary parts, so
                // it reports the selected count even when the summary lists fewer names.
                viewHolder.shareMessageContentMoreLift.setText("...共" + item.getSelect_num() + "项");
                viewHolder.shareMessageContentMoreLift.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shareMessageContentMoreLift.setVisibility(View.GONE);
            }
            // Loads the sender's head URL into the left avatar; options1 supplies the placeholder
            // while loading and for an empty or failed URL.
            ImageLoader.getInstance().displayImage(item.getF_head(), viewHolder.shareUserHeadLift, options1);
            // The same adapter instance listens on every left bubble; onClick later matches the
            // view by id.
            viewHolder.shareMessageLift.setOnClickListener(this);
            // list.get(i) is the same object as item. Re-setting the tag on each bind keeps it
            // pointing at the current item after the holder moves to another position.
            viewHolder.shareMessageLift.setTag(list.get(i));
        } else { //我自己发送的就显示到右边
            // Mirrors the left branch on the right-hand views, with the same splitting rule, the
            // same ten-row cap and the same over-ten count label.
            viewHolder.shareMessageLiftUser.setVisibility(View.GONE);
            viewHolder.shareMessageRightUser.setVisibility(View.VISIBLE);
            if (Integer.parseInt(item.getSelect_num()) > 1) {
                // Same comma split as the left side; a single-file share skips it and keeps the
                // summary whole.
                String[] contents = item.getSummary().split(",");
                switch (contents.length) {
                    case 1:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 4:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 5:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight5.setText(contents[4]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 6:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight5.setText(contents[4]);
                        viewHolder.shareMessageContentRight6.setText(contents[5]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 7:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight5.setText(contents[4]);
                        viewHolder.shareMessageContentRight6.setText(contents[5]);
                        viewHolder.shareMessageContentRight7.setText(contents[6]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 8:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight5.setText(contents[4]);
                        viewHolder.shareMessageContentRight6.setText(contents[5]);
                        viewHolder.shareMessageContentRight7.setText(contents[6]);
                        viewHolder.shareMessageContentRight8.setText(contents[7]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    case 9:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight5.setText(contents[4]);
                        viewHolder.shareMessageContentRight6.setText(contents[5]);
                        viewHolder.shareMessageContentRight7.setText(contents[6]);
                        viewHolder.shareMessageContentRight8.setText(contents[7]);
                        viewHolder.shareMessageContentRight9.setText(contents[8]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
                        break;
                    // As on the left, names beyond the tenth are not shown in rows and only the
                    // count label reflects them.
                    case 10:
                    default:
                        viewHolder.shareMessageContentRight1.setText(contents[0]);
                        viewHolder.shareMessageContentRight2.setText(contents[1]);
                        viewHolder.shareMessageContentRight3.setText(contents[2]);
                        viewHolder.shareMessageContentRight4.setText(contents[3]);
                        viewHolder.shareMessageContentRight5.setText(contents[4]);
                        viewHolder.shareMessageContentRight6.setText(contents[5]);
                        viewHolder.shareMessageContentRight7.setText(contents[6]);
                        viewHolder.shareMessageContentRight8.setText(contents[7]);
                        viewHolder.shareMessageContentRight9.setText(contents[8]);
                        viewHolder.shareMessageContentRight10.setText(contents[9]);
                        viewHolder.shareMessageContentRight2.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight3.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight4.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight5.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight6.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight7.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight8.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight9.setVisibility(View.VISIBLE);
                        viewHolder.shareMessageContentRight10.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                viewHolder.shareMessageContentRight1.setText(item.getSummary());
                viewHolder.shareMessageContentRight2.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight3.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight4.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight5.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight6.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight7.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight8.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight9.setVisibility(View.GONE);
                viewHolder.shareMessageContentRight10.setVisibility(View.GONE);
            }
            // Same threshold as the left side: the label shows only when more than ten files were
            // selected.
            if (Integer.parseInt(item.getSelect_num()) > 10) {
                viewHolder.shareMessageContentMoreRight.setText("...共" + item.getSelect_num() + "项");
                viewHolder.shareMessageContentMoreRight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shareMessageContentMoreRight.setVisibility(View.GONE);
            }
            // The right avatar also uses item.getF_head(), the head URL stored on the item, with
            // the same placeholder options.
            ImageLoader.getInstance().displayImage(item.getF_head(), viewHolder.shareUserHeadRight, options1);
            // The right bubble gets the adapter as listener and the item as tag, but onClick's
            // switch only matches the left bubble's id.
            viewHolder.shareMessageRight.setOnClickListener(this);
            viewHolder.shareMessageRight.setTag(list.get(i));
        }

        // When the header is shown, a message from today displays only its time of day and an
        // older one displays the full date; otherwise the header is hidden.
        if (isShowMessagTime(i)) {
            String text;
            viewHolder.shareMessageTime.setVisibility(View.VISIBLE);
            // The comparison is against the current clock, so the same row can switch from time
            // format to date format when it is rebound on a later day.
            if (DateUtils.isInTheSameDay(System.currentTimeMillis(), item.getCtime())) {
                text = DateUtils.hh_mm_Format(item.getCtime());
            } else {
                text = DateUtils.yyyy_MM_DD_format(item.getCtime());
            }
            viewHolder.shareMessageTime.setText(text);
        } else {
            // Hidden explicitly so a recycled holder that showed a header earlier does not keep
            // it.
            viewHolder.shareMessageTime.setVisibility(View.GONE);
        }
    }

    /**
     * A null list counts as empty, which also keeps onBindViewHolder and isShowMessagTime from
     * running before a list is set.
     */
    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the child views of both bubble variants once per inflated row, so binding never calls
     * findViewById. Both variants exist in every row, and bind toggles which outer container is
     * visible.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Header above the bubble, shared by both variants.
         */
        TextView shareMessageTime;

        ImageView shareUserHeadLift;
        LinearLayout shareMessageLift;
        /**
         * Count label for the left bubble, shown only when more than ten items were selected.
         */
        TextView shareMessageContentMoreLift;
        /**
         * Left content container. The ten text rows are looked up inside it because the right
         * container reuses the same child ids.
         */
        private View liftView;
        TextView shareMessageContentLift1;
        TextView shareMessageContentLift2;
        TextView shareMessageContentLift3;
        TextView shareMessageContentLift4;
        TextView shareMessageContentLift5;
        TextView shareMessageContentLift6;
        TextView shareMessageContentLift7;
        TextView shareMessageContentLift8;
        TextView shareMessageContentLift9;
        TextView shareMessageContentLift10;

        ImageView shareUserHeadRight;
        LinearLayout shareMessageRight;

        private View rightView;
        TextView shareMessageContentRight1;
        TextView shareMessageContentRight2;
        TextView shareMessageContentRight3;
        TextView shareMessageContentRight4;
        TextView shareMessageContentRight5;
        TextView shareMessageContentRight6;
        TextView shareMessageContentRight7;
        TextView shareMessageContentRight8;
        TextView shareMessageContentRight9;
        TextView shareMessageContentRight10;

        TextView shareMessageContentMoreRight;

        /**
         * Outer containers of the two variants; each bind makes exactly one of them visible.
         */
        RelativeLayout shareMessageLiftUser;
        RelativeLayout shareMessageRightUser;
        /**
         * Runs once per inflated row; every field is resolved here so that rebinding a recycled
         * holder needs no lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            shareMessageTime = (TextView) itemView.findViewById(R.id.share_message_time);

            shareUserHeadLift = (ImageView) itemView.findViewById(R.id.left_user_head);
            shareUserHeadRight = (ImageView) itemView.findViewById(R.id.right_user_head);

            shareMessageLift = (LinearLayout) itemView.findViewById(R.id.lift_share_message);
            shareMessageRight = (LinearLayout) itemView.findViewById(R.id.right_share_message);

            shareMessageContentMoreLift = (TextView) itemView.findViewById(R.id.lift_share_message_more);
            shareMessageContentMoreRight = (TextView) itemView.findViewById(R.id.right_share_message_more);

            shareMessageLiftUser = (RelativeLayout) itemView.findViewById(R.id.lift_message_detail_layout);
            shareMessageRightUser = (RelativeLayout) itemView.findViewById(R.id.right_message_detail_layout);

            // Searching from liftView rather than itemView matters: itemView.findViewById returns
            // the first match anywhere in the row, which could be a row inside the right
            // container.
            liftView = itemView.findViewById(R.id.lift_share_message_content);
            shareMessageContentLift1 = (TextView) liftView.findViewById(R.id.textView_message_content1);
            shareMessageContentLift2 = (TextView) liftView.findViewById(R.id.textView_message_content2);
            shareMessageContentLift3 = (TextView) liftView.findViewById(R.id.textView_message_content3);
            shareMessageContentLift4 = (TextView) liftView.findViewById(R.id.textView_message_content4);
            shareMessageContentLift5 = (TextView) liftView.findViewById(R.id.textView_message_content5);
            shareMessageContentLift6 = (TextView) liftView.findViewById(R.id.textView_message_content6);
            shareMessageContentLift7 = (TextView) liftView.findViewById(R.id.textView_message_content7);
            shareMessageContentLift8 = (TextView) liftView.findViewById(R.id.textView_message_content8);
            shareMessageContentLift9 = (TextView) liftView.findViewById(R.id.textView_message_content9);
            shareMessageContentLift10 = (TextView) liftView.findViewById(R.id.textView_message_content10);

            // The same ids are searched from the right container to get its own separate set of
            // ten rows.
            rightView = itemView.findViewById(R.id.right_share_message_content);
            shareMessageContentRight1 = (TextView) rightView.findViewById(R.id.textView_message_content1);
            shareMessageContentRight2 = (TextView) rightView.findViewById(R.id.textView_message_content2);
            shareMessageContentRight3 = (TextView) rightView.findViewById(R.id.textView_message_content3);
            shareMessageContentRight4 = (TextView) rightView.findViewById(R.id.textView_message_content4);
            shareMessageContentRight5 = (TextView) rightView.findViewById(R.id.textView_message_content5);
            shareMessageContentRight6 = (TextView) rightView.findViewById(R.id.textView_message_content6);
            shareMessageContentRight7 = (TextView) rightView.findViewById(R.id.textView_message_content7);
            shareMessageContentRight8 = (TextView) rightView.findViewById(R.id.textView_message_content8);
            shareMessageContentRight9 = (TextView) rightView.findViewById(R.id.textView_message_content9);
            shareMessageContentRight10 = (TextView) rightView.findViewById(R.id.textView_message_content10);

        }
    }

    /**
     * Only the left bubble's id is matched. A click from any other view, including the right
     * bubble, passes through the switch with no effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lift_share_message:
                // The tag set during bind carries the ShareFileItem, so the cast holds as long as
                // bind is the only code tagging this view.
                ShareFileItem shareFileItem = (ShareFileItem) view.getTag();
                ShowShareMessageDialog(shareFileItem);
                break;
        }
    }
    /**
     * Opens nothing unless a listener has been registered. Each click builds a new dialog and
     * stores it in dialog, replacing the previous reference. The listener is attached before show
     * so the dialog's actions can reach it from the start.
     */
    private void ShowShareMessageDialog(ShareFileItem shareFileItem) {
        if (listener != null) {
            dialog = new CommonShareMessageDialog(context, shareFileItem, true);
            dialog.setShareMessageOperatorListener(listener);
            dialog.show();
        }
    }
    /**
     * Decides whether a time header sits above the row at position by comparing the row's ctime
     * with today and with the previous row's ctime. Needs a non-null list and a position within
     * bounds; position - 1 is read only when position is above zero.
     */
    private boolean isShowMessagTime(int position) {
        // The first row always carries a header, and a one-item list has only that row.
        if (list.size() == 1 || position == 0) {
            return true;
        } else {
            // Row from today: the header appears only when DateUtils.isTenMinutesLater reports
            // enough gap between the previous row's ctime and this one, so a run of close messages
            // shares one header.
            if (DateUtils.isInTheSameDay(System.currentTimeMillis(), list.get(position).getCtime())) {
                if (DateUtils.isTenMinutesLater(list.get(position - 1).getCtime(), list.get(position).getCtime())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Row from an earlier day: the header appears only when the previous row falls on
                // a different day, giving one date header per day. Two rows from the same past day
                // give false; a day boundary between them gives true.
                if (DateUtils.isInTheSameDay(list.get(position - 1).getCtime(), list.get(position).getCtime())) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Inserts into the stored list, which must support add, and tells RecyclerView about that one
     * position; position must lie in 0..size. Neighbouring rows are not rebound, so the row after
     * the insert keeps its old time-header decision until it is bound again.
     */
    public void addItem(ShareFileItem shareFileItem, int position) {
        list.add(position, shareFileItem);
        notifyItemInserted(position);
    }

    /**
     * Finds the item through indexOf, which compares with equals, and removes it at that index. If
     * the item is not in the list, indexOf gives -1 and list.remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(ShareFileItem shareFileItem) {
        int position = list.indexOf(shareFileItem);
        // position is an int, so this picks the remove-by-index overload, not remove-by-object.
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only notifies RecyclerView of the move and does not reorder the list, so the caller must
     * already have moved the element from fromPosition to toPosition.
     */
    public void moveItem(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Asks RecyclerView to rebind the row at position, which re-runs onBindViewHolder against the
     * list's current content for that index.
     */
    public void changeItem(int position, boolean loading) {
        notifyItemChanged(position);
    }

}
