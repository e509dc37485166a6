/*
 * Binds a paged list of chat messages to RecyclerView rows, where each row's layout holds both a
 * receiver-side and a sender-side bubble. The adapter reads the list straight from the
 * PaginationResponse on every call, so the owner must notify the adapter after changing it. For
 * each position, onBindViewHolder compares the message's sender id with the id given at
 * construction, shows one side and hides the other, then fills in the text, the device-local time,
 * a thumbnail loaded through Glide and a read tick. Tapping the thumbnail opens
 * ViewProfilePicActivity with the message's full image.
 */
package com.app.findmycrush.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.activities.ViewProfilePicActivity;
import com.app.findmycrush.common.Commons;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.Message;
import com.app.findmycrush.core.PaginationResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {
    /**
     * Kept as the caller's reference; getItemCount and onBindViewHolder both read its
     * getResponse() list, so they always agree on size.
     */
    private PaginationResponse<Message> messages;
    /**
     * Messages whose sender id equals this value are drawn in the receiver layout; every other
     * message goes in the sender layout.
     */
    private long receiverUserId;


    public MessagesAdapter(long receiverUserId,PaginationResponse<Message> messages) {
        this.messages = messages;
        this.receiverUserId=receiverUserId;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message, parent, false);
        return new MessageHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        // The position comes from the same list that getItemCount measures, so it stays in range
        // while the list is unchanged between notify calls.
        Message message = messages.getResponse().get(position);
        Log.i("date ",""+message.getCreatedAt());
        // Both branches set visibility on each side because holders are recycled: a row first
        // bound as a sender message and reused for a receiver message would otherwise keep its
        // sender views visible.
        if(receiverUserId == message.getSenderUserId()) {
            holder.senderMessage.setVisibility(View.GONE);
            holder.senderTime.setVisibility(View.GONE);
            holder.senderLayout.setVisibility(View.GONE);
            holder.receiverLayout.setVisibility(View.VISIBLE);
            holder.receiverMessage.setVisibility(View.VISIBLE);
            holder.receiverTime.setVisibility(View.VISIBLE);

            // Text is hidden when it is null, empty or the literal string "null" in any letter
            // case, so a message with only an image shows just the thumbnail and time.
            if(message.getMessage()!=null&&!message.getMessage().isEmpty()&&!message.getMessage().equalsIgnoreCase("null")) {
                holder.receiverMessage.setText(message.getMessage());
                holder.receiverMessage.setVisibility(View.VISIBLE);
            }else
                holder.receiverMessage.setVisibility(View.GONE);

            //Time
            holder.receiverTime.setText(Commons.getDeviceTime(message.getCreatedAt()));

            //setting receiver image
            if(message.getThumbnailImage()!=null&&!message.getThumbnailImage().isEmpty()){
                // The thumbnail path is appended to a fixed base URL, and the app icon shows as
                // placeholder until Glide finishes; a null or empty path hides the image instead.
                Glide.with(holder.receiverImage)
                        .load("http://www.photo-host.example/" + message.getThumbnailImage())
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.findmycrush)
                                .centerCrop()
                        )
                        .into(holder.receiverImage);
                holder.receiverImage.setVisibility(View.VISIBLE);
            }else {
                holder.receiverImage.setVisibility(View.GONE);
            }

            //Image on click listener
            holder.receiverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap passes the full image from getImage(), not the thumbnail, as the
                    // PROFILE_PIC_URL list starting at index 0; the message used is the one
                    // captured in this bind.
                    Intent intent = new Intent(view.getContext(), ViewProfilePicActivity.class);
                    intent.putStringArrayListExtra("PROFILE_PIC_URL",
                            new ArrayList<String>(Arrays.asList(message.getImage())));
                    intent.putExtra("IMAGE_POSITION", 0);
                    intent.putExtra("LOGINSTATUS",1L);
                    view.getContext().startActivity(intent);
                }
            });

            //Message Status
            if(message.isRead()){
                // ic_read_all marks a read message, and ic_read_one marks one not yet read.
                holder.receiverRead.setImageResource(R.drawable.ic_read_all);
            }else {
                holder.receiverRead.setImageResource(R.drawable.ic_read_one);
            }
        }else {
            // senderImage is hidden here and shown again below only when a thumbnail exists;
            // hiding the receiver views keeps a recycled row showing one side only.
            holder.senderLayout.setVisibility(View.VISIBLE);
            holder.receiverLayout.setVisibility(View.GONE);
            holder.senderImage.setVisibility(View.GONE);
            holder.receiverMessage.setVisibility(View.GONE);
            holder.receiverTime.setVisibility(View.GONE);

            holder.senderMessage.setVisibility(View.VISIBLE);
            holder.senderTime.setVisibility(View.VISIBLE);
            //setting message time
            holder.senderTime.setText(Commons.getDeviceTime(message.getCreatedAt()));

            //setting message text
            if(message.getMessage()!=null&&!message.getMessage().isEmpty()&&!message.getMessage().equalsIgnoreCase("null")) {
                holder.senderMessage.setText(message.getMessage());
                holder.senderMessage.setVisibility(View.VISIBLE);
            }else
                holder.senderMessage.setVisibility(View.GONE);

            //setting sender image
            if(message.getThumbnailImage()!=null&&!message.getThumbnailImage().isEmpty()){
                // Same loading as the receiver side, but with profilepic as placeholder instead of
                // the app icon.
                Glide.with(holder.senderImage)
                        .load("http://www.photo-host.example/" + message.getThumbnailImage())
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.profilepic)
                                .centerCrop()
                        )
                        .into(holder.senderImage);
                holder.senderImage.setVisibility(View.VISIBLE);
            }else {
                holder.senderImage.setVisibility(View.GONE);
            }


            //Image onclick listener
            holder.senderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), ViewProfilePicActivity.class);
                    intent.putStringArrayListExtra("PROFILE_PIC_URL",
                            new ArrayList<String>(Arrays.asList(message.getImage())));
                    intent.putExtra("IMAGE_POSITION", 0);
                    intent.putExtra("LOGINSTATUS",1L);
                    view.getContext().startActivity(intent);
                }
            });

            //message status
            if(message.isRead()){
                holder.senderRead.setImageResource(R.drawable.ic_read_all);
            }else {
                holder.senderRead.setImageResource(R.drawable.ic_read_one);
            }

        }
    }

    @Override
    public int getItemCount() {
        return messages.getResponse().size();
    }

    /**
     * Looks up both bubbles' views once per inflated row, so binding never searches the view tree
     * again.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        //Receiver Layout
        AppCompatImageView receiverImage;
        SaldoTextView receiverMessage;
        SaldoTextView receiverTime;
        AppCompatImageView receiverRead;

        //sender Layout
        AppCompatImageView senderImage;
        SaldoTextView senderMessage;
        SaldoTextView senderTime;
        AppCompatImageView senderRead;

        /**
         * Outer containers of each side; hiding a container hides every child inside it, including
         * the read ticks not set by the other branch.
         */
        RelativeLayout receiverLayout;
        RelativeLayout senderLayout;

        public MessageHolder(View itemView) {
            super(itemView);
            senderMessage = itemView.findViewById(R.id.senderMessage);
            receiverMessage = itemView.findViewById(R.id.receiverMessage);
            senderTime = itemView.findViewById(R.id.senderTime);
            receiverTime = itemView.findViewById(R.id.receiverTime);
            receiverImage = itemView.findViewById(R.id.receiverImage);
            senderImage = itemView.findViewById(R.id.senderImage);
            receiverLayout = itemView.findViewById(R.id.receiverLayout);
            senderLayout = itemView.findViewById(R.id.senderLayout);
            senderRead = itemView.findViewById(R.id.senderRead);
            receiverRead = itemView.findViewById(R.id.receiverRead);
        }
    }
}
