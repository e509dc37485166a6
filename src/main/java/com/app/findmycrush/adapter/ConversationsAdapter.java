/*
 * Binds each Conversation of a shared PaginationResponse to an item_messages row: name, last
 * message, formatted time, an unread badge, a coloured status dot and a rounded profile thumbnail
 * loaded with Glide. The list is read on every bind and count, so the owner fills that same object
 * and then notifies the adapter. Row taps are passed on by position to an optional
 * OnClickListener.
 */
package com.app.findmycrush.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.common.Commons;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.Conversation;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.StatusIcon;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ConversationHolder> {

    /**
     * Held by reference from the constructor, so the owner's changes show up after a notify call.
     */
    PaginationResponse<Conversation> conversations;

    static class ConversationHolder extends RecyclerView.ViewHolder {

        View holderView;
        ImageView onlineicon;
        ImageView imgProfileImg;
        SaldoTextView name;
        SaldoTextView lastMessage;
        SaldoTextView time;
        SaldoTextView unreadCount;

        public ConversationHolder(View itemView) {
            super(itemView);
            holderView = itemView;
            imgProfileImg = itemView.findViewById(R.id.imgProfileImg);
            name = itemView.findViewById(R.id.userName);
            lastMessage = itemView.findViewById(R.id.latestMessage);
            time = itemView.findViewById(R.id.tvTime);
            unreadCount = itemView.findViewById(R.id.messageCount);
            onlineicon = itemView.findViewById(R.id.onlineicon);


        }
    }

    public ConversationsAdapter(PaginationResponse<Conversation> conversations) {
        this.conversations = conversations;
    }

    /**
     * May stay null; taps are then ignored.
     */
    OnClickListener onClickListener;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        public void onClick(int position);
    }

    @NonNull
    @Override
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messages, parent, false);
        return new ConversationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationHolder holder, final int position) {

        Conversation conversation = conversations.getResponse().get(position);

        // The badge appears only for a positive count. Otherwise it is set to GONE so a recycled
        // row does not keep an old number.
        if(conversation.getUnReadCount() > 0 ){
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(conversation.getUnReadCount()+"");
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
        holder.name.setText(conversation.getUserName());
        holder.time.setText(Commons.getTime(conversation.getModifiedDate()));
        holder.lastMessage.setText(conversation.getLastMessage() + "");
        holder.holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured when the row is bound, and the listener receives that
                // value.
                if (getOnClickListener() != null)
                    getOnClickListener().onClick(position);
            }
        });

        // The status string is compared with the names GREEN and RED; any other value gives an
        // orange dot, rgb(255, 165, 0).
        if(conversation.getStatusIcon().equals(StatusIcon.GREEN.name())){
            holder.onlineicon.setImageBitmap(createBitMap(Color.GREEN));
        } else if(conversation.getStatusIcon().equals(StatusIcon.RED.name())){
            holder.onlineicon.setImageBitmap(createBitMap(Color.RED));
        } else {
            holder.onlineicon.setImageBitmap(createBitMap(Color.rgb(255, 165, 0)));
        }

        // Skipped when the path is null or the literal text "null" in any case. Setting the
        // fallback icon also replaces any image left from a recycled row.
        if(conversation.getThumbnailPath() != null && !conversation.getThumbnailPath().equalsIgnoreCase("null")){
            // The relative path is appended to a fixed host. The image is cropped to fill the
            // view, then its corners are rounded with a 180-pixel radius, and the icon shows while
            // it loads.
            Glide.with(holder.itemView.getContext())
                    .load("http://www.app-host.example/"+conversation.getThumbnailPath())
                    .apply(new RequestOptions().transform(new CenterCrop(),new RoundedCorners(180))
                            .placeholder(R.mipmap.icon_rounded)).into((holder.imgProfileImg));
        } else{
            holder.imgProfileImg.setImageResource(R.mipmap.icon_rounded);
        }
    }

    // Draws a filled status dot with a white border
    private  Bitmap createBitMap(int color){
        // A new 100x100 bitmap is made on every call. The circle sits at (50,50) with radius 30,
        // so the 10-pixel stroke, which spans radius 25 to 35, stays inside the canvas.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Drawing is done on a mutable copy that the Canvas can write into.
        Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(mutable);
        Paint paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(color);
        paintCircle.setStyle(Paint.Style.FILL);
        canvas.drawCircle(100.0f/2, 100.0f/2, 30.0f, paintCircle);

        Paint paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(Color.WHITE);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(10);
        // The border is drawn after the fill, so the white ring covers the fill's edge.
        canvas.drawCircle(100.0f/2, 100.0f/2, 30.0f, paintBorder);
        return mutable;
    }

    @Override
    public int getItemCount() {
        return conversations.getResponse().size();
    }

}
