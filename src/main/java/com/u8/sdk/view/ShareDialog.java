/*
 * Modal dialog with three tabs (like, share and invite) whose images, texts, invite count and
 * invite reward rows come from a ShareData. The tab buttons only swap backgrounds and visibility
 * through switchTab. The action buttons and each invite row forward a Type plus a string to the
 * ItemClick callback, which does the actual liking, sharing or inviting. Back press and outside
 * touches do not close it; among its own views, only the close button dismisses it. show() sizes
 * the window before displaying it.
 */
package com.u8.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.u8.sdk.R;
import com.u8.sdk.util.BackgroundUtil;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private final ImageView btnLike;
    private final ImageView btnShare;
    private final ImageView btnInvite;
    private final ImageView btnClose;
    private final Button btnDianZan;
    private final Button btnFbFenXiang;
    private final Button btnKkFenXiang;
    private final Button btnYaoQing;
    private final TextView tvInviteCount;
    private final ImageView ivInviteDesc;
    private final ImageView btnRemark;
    private final RelativeLayout rlRemark;
    private final TextView tvDescContent;
    private final ImageView btnCloseSmall;
    private final ImageView ivLike;
    private final RecyclerView rycInvite;
    private final ShareData data;
    private final ItemClick itemClick;
    private final ImageView ivShare;
    private final View itemView;

    /**
     * Tells the ItemClick callback which action was tapped; the string that comes with it differs
     * per type, as set in onClick.
     */
    public enum Type {
        KkShare, FbShare, Invite, Like
    }


    /**
     * Callback for the action buttons. It may be null, in which case taps do nothing apart from
     * the disabled-invite toast.
     */
    public interface ItemClick {
        void onClick(ShareDialog.Type type, String data);
    }

    public ShareDialog(@NonNull Context context, ShareData data, ItemClick itemClick) {
        super(context, R.style.CustomDialog);
        // Inflates into a throwaway RelativeLayout so the layout's root parameters are applied.
        // Because a root is passed, inflate attaches to it and returns that wrapper, which becomes
        // the content view.
        itemView = LayoutInflater.from(context).inflate(R.layout.view_share, new RelativeLayout(context));
        setContentView(itemView);
        // Back press and outside touches are ignored, leaving btnClose as the dialog's own way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.itemClick = itemClick;
        this.data = data;
        btnLike = itemView.findViewById(R.id.btnLike);
        btnShare = itemView.findViewById(R.id.btnShare);
        btnInvite = itemView.findViewById(R.id.btnInvite);
        btnClose = itemView.findViewById(R.id.btnClose);

        btnDianZan = itemView.findViewById(R.id.btnDianZan);
        btnFbFenXiang = itemView.findViewById(R.id.btnFbFenXiang);
        btnKkFenXiang = itemView.findViewById(R.id.btnKkFenXiang);
        btnYaoQing = itemView.findViewById(R.id.btnYaoQing);
        tvInviteCount = itemView.findViewById(R.id.tvInviteCount);

        ivInviteDesc = itemView.findViewById(R.id.btnInviteDesc);
        btnRemark = itemView.findViewById(R.id.btnRemark);
        rlRemark = itemView.findViewById(R.id.rlDesc);
        tvDescContent = itemView.findViewById(R.id.tvDescContent);
        btnCloseSmall = itemView.findViewById(R.id.btnCloseSmall);
        ivLike = itemView.findViewById(R.id.ivLike);
        ivShare = itemView.findViewById(R.id.ivShare);
        rycInvite = itemView.findViewById(R.id.rycInvite);

        // Both tab images are requested now, so switching tabs later needs no new load.
        Glide.with(getContext())
                .load(data.getLikeImg())
                .centerCrop()
                .into(ivLike);
        Glide.with(getContext())
                .load(data.getShareImg())
                .centerCrop()
                .into(ivShare);
        // Concatenating with "" turns the int count into text; setText(int) would instead treat
        // the number as a string resource id.
        tvInviteCount.setText(data.getInviteCount() + "");
        // Starts on the like description, matching switchTab's btnLike branch; the initial tab
        // visibility itself comes from the layout.
        tvDescContent.setText(data.getLikeDesc());

        // btnRemark and btnCloseSmall both toggle the description panel rlRemark.
        btnRemark.setOnClickListener(this);
        btnCloseSmall.setOnClickListener(this);

        btnLike.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnDianZan.setOnClickListener(this);
        btnFbFenXiang.setOnClickListener(this);
        btnKkFenXiang.setOnClickListener(this);
        btnYaoQing.setOnClickListener(this);
        rycInvite.setLayoutManager(new LinearLayoutManager(getContext()));
        rycInvite.setAdapter(new InviteAdapter());
        // Only the look changes here; the button stays clickable so that onClick can show
        // inviteDisableMsg.
        if (!data.isInviteEnable()) {
            BackgroundUtil.setBackground(getContext(), btnYaoQing, R.drawable.b_yaoqing_disable);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles the panel: a visible panel becomes GONE, and a GONE or INVISIBLE panel becomes
        // VISIBLE.
        if (id == R.id.btnRemark || id == R.id.btnCloseSmall) {
            if (rlRemark.getVisibility() == View.VISIBLE)
                rlRemark.setVisibility(View.GONE);
            else
                rlRemark.setVisibility(View.VISIBLE);
        } else if (id == R.id.btnLike || id == R.id.btnShare || id == R.id.btnInvite) {
            switchTab(v.getId());
        } else if (id == R.id.btnClose) {
            dismiss();
        } else if (id == R.id.btnDianZan) {
            // Like sends the Facebook page URL, FbShare sends the store URL, Invite sends the
            // invite content, and KkShare sends the whole ShareData as JSON.
            if (itemClick != null)
                itemClick.onClick(Type.Like, data.getLikeFBUrl());
        } else if (id == R.id.btnFbFenXiang) {
            if (itemClick != null)
                itemClick.onClick(Type.FbShare, data.getShareStoreUrl());
        } else if (id == R.id.btnYaoQing) {
            // Mirrors InviteAdapter.onClick, so the main invite button and every row's button
            // behave the same.
            if (!data.isInviteEnable()) {
                Toast.makeText(getContext(), data.getInviteDisableMsg(), Toast.LENGTH_LONG).show();
            } else {
                if (itemClick != null)
                    itemClick.onClick(Type.Invite, data.getInviteContent());
            }
        } else if (id == R.id.btnKkFenXiang) {
            if (itemClick != null)
                itemClick.onClick(Type.KkShare, new Gson().toJson(data));
        }
    }

    /**
     * Each branch gives the chosen tab its _l drawable and the other two their _a drawables, then
     * shows only that tab's action button, image or list, and description. For example, btnShare
     * shows btnFbFenXiang, ivShare and the share description; btnKkFenXiang is never touched here
     * and keeps its layout visibility.
     */
    private void switchTab(int id) {
        if (id == R.id.btnLike) {
            BackgroundUtil.setBackground(getContext(), btnLike, R.drawable.b_dianzanlibao_l);
            BackgroundUtil.setBackground(getContext(), btnShare, R.drawable.b_yaoqinglibao_a);
            BackgroundUtil.setBackground(getContext(), btnInvite, R.drawable.b_fenxianglibao_a);
            btnFbFenXiang.setVisibility(View.GONE);
            btnYaoQing.setVisibility(View.GONE);
            btnDianZan.setVisibility(View.VISIBLE);
            tvInviteCount.setVisibility(View.GONE);
            ivInviteDesc.setVisibility(View.GONE);
            ivLike.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
            rycInvite.setVisibility(View.GONE);
            tvDescContent.setText(data.getLikeDesc());
        } else if (id == R.id.btnShare) {
            BackgroundUtil.setBackground(getContext(), btnLike, R.drawable.b_dianzanlibao_a);
            BackgroundUtil.setBackground(getContext(), btnShare, R.drawable.b_yaoqinglibao_l);
            BackgroundUtil.setBackground(getContext(), btnInvite, R.drawable.b_fenxianglibao_a);
            btnFbFenXiang.setVisibility(View.VISIBLE);
            btnYaoQing.setVisibility(View.GONE);
            btnDianZan.setVisibility(View.GONE);
            tvInviteCount.setVisibility(View.GONE);
            ivInviteDesc.setVisibility(View.GONE);
            ivLike.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);
            rycInvite.setVisibility(View.GONE);
            tvDescContent.setText(data.getShareDesc());
        } else if (id == R.id.btnInvite) {
            BackgroundUtil.setBackground(getContext(), btnLike, R.drawable.b_dianzanlibao_a);
            BackgroundUtil.setBackground(getContext(), btnShare, R.drawable.b_yaoqinglibao_a);
            BackgroundUtil.setBackground(getContext(), btnInvite, R.drawable.b_fenxianglibao_l);
            btnFbFenXiang.setVisibility(View.GONE);
            btnDianZan.setVisibility(View.GONE);
            btnYaoQing.setVisibility(View.VISIBLE);
            tvInviteCount.setVisibility(View.VISIBLE);
            ivInviteDesc.setVisibility(View.VISIBLE);
            ivLike.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            rycInvite.setVisibility(View.VISIBLE);
            tvDescContent.setText(data.getInviteDesc());
        }
    }

    @Override
    public void show() {
        // The size is written into the window's attributes before super.show(). If the window is
        // null, the dialog shows at its theme's size.
        final Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp;
        if (dialogWindow != null) {
            lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // Fixed at 380x300 dp; on a screen with density 2.0 this becomes 760x600 px.
            lp.height = dip2px(getContext(), 300);
            lp.width = dip2px(getContext(), 380);
        }
        super.show();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 (or -0.5 for negative values) before the cast
     * truncates. For example, 300 dp at density 1.5 gives 450.5, which casts to 450.
     */
    private int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dpValue + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Shows exactly five invite reward rows and handles clicks on every row's button itself.
     */
    private class InviteAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_invite, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Reset before the switch because RecyclerView reuses holders; otherwise a
                // recycled row could keep the complete mark from another position.
                holder.ivComplete.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        holder.tvTitle.setText(" ");
                        holder.tvContent.setText(data.getInvite5());
                        BackgroundUtil.setBackground(getContext(), holder.head, R.drawable.tubiao_3s);
                        // A row is marked complete once the invite count reaches its threshold.
                        // For example, inviteCount 12 with the default thresholds 5,10,30,50,100
                        // marks rows 0 and 1.
                        if (data.getInviteCount() >= Integer.parseInt(data.getInviteArray()[0]))
                            holder.ivComplete.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.tvTitle.setText(" ");
                        holder.tvContent.setText(data.getInvite10());
                        BackgroundUtil.setBackground(getContext(), holder.head, R.drawable.tubiao_4s);
                        if (data.getInviteCount() >= Integer.parseInt(data.getInviteArray()[1]))
                            holder.ivComplete.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.tvTitle.setText(" ");
                        holder.tvContent.setText(data.getInvite30());
                        BackgroundUtil.setBackground(getContext(), holder.head, R.drawable.tubiao_5s);
                        if (data.getInviteCount() >= Integer.parseInt(data.getInviteArray()[2]))
                            holder.ivComplete.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.tvTitle.setText(" ");
                        holder.tvContent.setText(data.getInvite50());
                        BackgroundUtil.setBackground(getContext(), holder.head, R.drawable.tubiao_6s);
                        if (data.getInviteCount() >= Integer.parseInt(data.getInviteArray()[3]))
                            holder.ivComplete.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        holder.tvTitle.setText(" ");
                        holder.tvContent.setText(data.getInvite100());
                        BackgroundUtil.setBackground(getContext(), holder.head, R.drawable.tubiao_7s);
                        if (data.getInviteCount() >= Integer.parseInt(data.getInviteArray()[4]))
                            holder.ivComplete.setVisibility(View.VISIBLE);
                        break;
                }
                holder.ivBtn.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Fixed at five to match the five switch cases and the five inviteX texts, regardless
            // of how long inviteArray is.
            return 5;
        }

        @Override
        public void onClick(View v) {
            if (!data.isInviteEnable())
                Toast.makeText(getContext(), data.getInviteDisableMsg(), Toast.LENGTH_LONG).show();
            else if (itemClick != null)
                itemClick.onClick(Type.Invite, data.getInviteContent());
        }
    }

    /**
     * Holds each row's views, looked up once per inflated row so that binding avoids repeated
     * findViewById calls.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        ImageView ivBtn;
        ImageView head;
        ImageView ivComplete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.title);
            tvContent = itemView.findViewById(R.id.content);
            ivBtn = itemView.findViewById(R.id.invite);
            head = itemView.findViewById(R.id.head);
            ivComplete = itemView.findViewById(R.id.inviteComplet);
        }
    }
}
