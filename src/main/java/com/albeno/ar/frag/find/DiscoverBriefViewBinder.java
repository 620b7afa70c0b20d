/*
 * Binds each ISARRandomInfo of the discover list into a grid cell and wires its three taps.
 * onCreateViewHolder inflates the cell, and the ViewHolder sizes the picture and both praise icons
 * once from the screen width. onBindViewHolder fills the views from the item and sets the
 * listeners. A praise tap goes to togglePraise, which calls the backend on ISARThreadPool, changes
 * the bound item in place, then rebinds the cell on the main thread through the adapter. The code
 * needs the hosting context to be a HomeActivity and the application to be an IdseeARApplication.
 */
package com.albeno.ar.frag.find;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;

import me.drakeet.multitype.ItemViewBinder;

/**
 * One work of the discover grid, in the cell layout of PersonalRandomAdapter: picture, title,
 * author icon and praise count. A tap on the picture opens the work, on the author icon the
 * author's page, both through HomeActivity; a tap on the praise count praises or un-praises it.
 */
public class DiscoverBriefViewBinder extends ItemViewBinder<ISARRandomInfo, DiscoverBriefViewBinder.ViewHolder> {
    /** The list type HomeActivity is given, as for the discover list. */
    private static final int LIST_TYPE = 3001;

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.listview_item_random, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final ISARRandomInfo info) {
        final Context context = holder.itemView.getContext();
        // The picture URL is built from the theme picture's MD5 at size 400; the loading image
        // shows until it arrives.
        Glide.with(context)
                .load(ISARNetUtil.getUrlFromMD5(info.themePicMd5, 400))
                .placeholder(R.drawable.loading_item)
                .into(holder.contentView);
        // A work without an editor logo gets the default author icon; otherwise the logo is loaded
        // at size 200, with that same icon as placeholder.
        if (TextUtils.isEmpty(info.mEditorLogoUrl)) {
            holder.authorIconView.setImageResource(R.drawable.author_icon);
        } else {
            Glide.with(context)
                    .load(ISARNetUtil.getUrlFromMD5(info.mEditorLogoUrl, 200))
                    .placeholder(R.drawable.author_icon)
                    .into(holder.authorIconView);
        }
        holder.authorNameView.setText(info.resourceTagTitle);
        holder.praiseCountView.setText(String.valueOf(info.collectionCount));
        // setCompoundDrawables draws a drawable at the bounds it already has, which is why the
        // ViewHolder sets bounds on both icons.
        holder.praiseCountView.setCompoundDrawables(null,
                info.isPraise ? holder.praisedDrawable : holder.unpraisedDrawable, null, null);
        // Every bind re-enables the tap, because a praise tap disables it and a recycled holder
        // may still carry that state.
        holder.praiseCountView.setClickable(true);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged time is milliseconds since the app started: a start at 1,000,000 and
                // a tap at 1,065,000 give 65,000.
                long enterTime = System.currentTimeMillis()
                        - ((IdseeARApplication) context.getApplicationContext()).getStartTime();
                EyegicUserLog.getInstance().saveActionDiscoveryTheme(enterTime, info.themePicMd5);
                ((HomeActivity) context).onTargetFromRandom(info, LIST_TYPE);
            }
        });
        holder.authorIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) context).onAuthorClicked(info);
            }
        });
        holder.praiseCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off until the request has returned, so that requests for one work do not overlap.
                v.setClickable(false);
                // The item view goes along so the result can be posted back to the main thread.
                togglePraise(context, holder.itemView, info);
            }
        });
    }

    private void togglePraise(final Context context, final View itemView, final ISARRandomInfo info) {
        // The praise request runs on the pool thread, not the main thread.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                IdseeARApplication app = (IdseeARApplication) context.getApplicationContext();
                // The request is the opposite of the current state: for isPraise false and a count
                // of 12, doPraiseTopic is called, and on success the item becomes praised with a
                // count of 13.
                final boolean praise = !info.isPraise;
                boolean result = praise ? app.getApi().doPraiseTopic(info.resourceId)
                        : app.getApi().doCancelPraiseTopic(info.resourceId);
                // A failed request changes nothing, but the cell is still rebound below so the tap
                // is enabled again.
                if (result) {
                    info.isPraise = praise;
                    info.collectionCount += praise ? 1 : -1;
                    // Only an existing history row for the work is changed.
                    DBUtils.updatePraisedCount(context, info.resourceId, info.collectionCount, praise);
                    ((HomeActivity) context).onUpdateDiscoverPraisedList(LIST_TYPE);
                }
                // The cell is bound again, showing the new count and re-enabling the tap.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The item is looked up again because the list may have changed during the
                        // request; if it is gone (-1), nothing is rebound.
                        int index = getAdapter().getItems().indexOf(info);
                        if (index >= 0) {
                            getAdapter().notifyItemChanged(index);
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the cell's views and the two praise icons, created and sized once per holder rather
     * than on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView contentView;
        ImageView authorIconView;
        TextView authorNameView;
        TextView praiseCountView;
        Drawable praisedDrawable;
        Drawable unpraisedDrawable;

        ViewHolder(View itemView) {
            super(itemView);
            contentView = (ImageView) itemView.findViewById(R.id.iv_item_random_content);
            authorIconView = (ImageView) itemView.findViewById(R.id.iv_item_random_author);
            authorNameView = (TextView) itemView.findViewById(R.id.tv_item_random_author);
            praiseCountView = (TextView) itemView.findViewById(R.id.tv_item_random_praise);

            // Picture 4/5 as tall as a cell (half the screen) is wide; praise icon 1/8 of the cell.
            int cellWidth = itemView.getResources().getDisplayMetrics().widthPixels / 2;
            // With a 1080-pixel screen, a cell is 540 wide, the picture is 432 tall and each icon
            // is 67 by 67, because the division is by integers.
            contentView.getLayoutParams().height = cellWidth * 4 / 5;
            praisedDrawable = itemView.getResources().getDrawable(R.drawable.btn_ar_favor_pressed);
            praisedDrawable.setBounds(0, 0, cellWidth / 8, cellWidth / 8);
            unpraisedDrawable = itemView.getResources().getDrawable(R.drawable.btn_ar_favor_normal);
            unpraisedDrawable.setBounds(0, 0, cellWidth / 8, cellWidth / 8);
        }
    }
}
