/*
 * Shows one conversation, loads its history page by page, sends text, greeting and image messages,
 * and adds incoming messages for the same room as they arrive. The first fetch uses an empty
 * cursor. Scrolling to the top fetches older messages, using the oldest shown message's creation
 * time as the cursor. onFinish merges each page into one list shared with the adapter, adding
 * older pages at the front and sends at the end. Each send queues its text in sentTexts, and
 * onFinish or onFailure removes it. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy feeds notification messages into the same list.
 */
package com.app.findmycrush.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.MessagesAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.HideOnLoad;
import com.app.findmycrush.autowiredlib.OnClick;
import com.app.findmycrush.common.Commons;
import com.app.findmycrush.components.SaldoButton;
import com.app.findmycrush.components.SaldoEditText;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.Chat;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.Message;
import com.app.findmycrush.core.NotificationData;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.core.SelectedImage;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Extends ImageUploaderActivity for the image picker and upload; this class overrides onUpload to
 * send the uploaded image as a message.
 */
public class MessagesActivity extends ImageUploaderActivity {


    @Autowired
    private SaldoEditText message;

    @Autowired
    private RecyclerView messageRecylcer;

    @Autowired
    private SaldoButton hibutton;

    @Autowired
    private ImageView profilePic;

    @Autowired
    private SaldoTextView tvTitle;

    @Autowired
    private AppCompatImageView no_message_userpic;

    @Autowired
    private SaldoTextView name;


    @HideOnLoad
    private View no_messages_view;

    /**
     * Conversation passed in the "PARCEL_INFO" extra; it is also handed back unchanged to the
     * caller on back press.
     */
    private Chat chat;

    private MessagesAdapter messagesAdapter;

    private NotificationReceiveBroadCast notificationReceiveBroadCast = new NotificationReceiveBroadCast();

    /**
     * Backing store for the adapter: index 0 holds the oldest loaded message and the last index
     * the newest, so scrolling to size - 1 shows the latest.
     */
    private PaginationResponse<Message> messagePaginationResponse;

    @HideOnLoad
    private FloatingActionButton profile;

    /**
     * Paging cursor: empty for the first fetch, otherwise the createdAt of the oldest message
     * shown when the last older page was requested.
     */
    private String modifiedDate = "";

    /**
     * Set while an older-page request is in flight, so repeated scroll events at the top don't
     * start duplicate fetches.
     */
    private boolean loading = false;

    // Texts of the sends awaiting their reply, in the order sent; an image send queues an empty one.
    private final ArrayDeque<String> sentTexts = new ArrayDeque<>();

    @HideOnLoad
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        logEvent("MESSAGES", "MESSAGES");

        FMCDB fmcdb = new FMCDB(this);
        // The ad view is shown and loaded only when the stored flag allows ads on this screen.
        if(fmcdb.isShowAdsOnMessageView()){
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // When no chat is passed, the adapter, list and first fetch are all skipped.
        chat = getIntent().getParcelableExtra("PARCEL_INFO");

        if (chat != null) {
            tvTitle.setText("" + chat.getUserName());
            messagePaginationResponse = new PaginationResponse<>();
            // The adapter gets the same list object, so every later change to it must be followed
            // by notifyDataSetChanged.
            messagesAdapter = new MessagesAdapter(chat.getReceiverUserId(), messagePaginationResponse);
            messageRecylcer.setAdapter(messagesAdapter);

            // modifiedDate is still empty here, which asks for the newest page.
            NetworkAccess.fetchChatMessages(this, chat.getConversationRoomId(), modifiedDate);

            Glide.with(this)
                    .load("http://www.app-host.example/" + chat.getThumbnailImage())
                    .apply(new RequestOptions().placeholder(R.mipmap.icon_rounded).circleCrop())
                    .into(profilePic);

            Glide.with(this)
                    .load("http://www.app-host.example/" + chat.getThumbnailImage())
                    .apply(new RequestOptions().placeholder(R.mipmap.icon_rounded).circleCrop())
                    .into(no_message_userpic);

            name.setText("" + chat.getUserName());
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.app.findmycrush.NOTIFICATION_RECEIVED");

        // RECEIVER_NOT_EXPORTED makes the receiver ignore broadcasts from other apps.
        ContextCompat.registerReceiver(this, notificationReceiveBroadCast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        profilePic.setVisibility(View.VISIBLE);

        message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input jumps to the newest message.
                if (hasFocus) {
                    moveToLastObject();
                }
            }
        });

        // Keep the latest message visible when the list shrinks (e.g. keyboard opens)
        messageRecylcer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    // Scrolling is delayed by 100 ms so it runs after the shrunken layout is
                    // applied.
                    messageRecylcer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveToLastObject();
                        }
                    }, 100);
                }
            }
        });

        messageRecylcer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisible = linearLayoutManager.findFirstVisibleItemPosition();
                // Reaching the top loads older messages, older than the first one shown
                if ((pastVisible == 0)&&messagePaginationResponse.getTotal() > 0 && messagePaginationResponse.isHasMessages() && !loading) {
                    loading = true;
                    // Example: with the list oldest-first, get(0) is the oldest loaded message, so
                    // its createdAt asks the server for messages before it.
                    modifiedDate = messagePaginationResponse.getResponse().get(0).getCreatedAt();
                    NetworkAccess.fetchChatMessages(MessagesActivity.this, chat.getConversationRoomId(), modifiedDate);
                }
                Log.i("TAG","Visible position is "+visibleItemCount+" And total Position "+totalItemCount+"Past positon is "+pastVisible);
            }
        });

    }

    private void moveToLastObject() {
        // Guards against scrolling to position -1 when nothing is loaded.
        if (messagePaginationResponse != null && messagePaginationResponse.getResponse() != null && !messagePaginationResponse.getResponse().isEmpty()) {
            messageRecylcer.scrollToPosition(messagePaginationResponse.getResponse().size() - 1);
        }
    }

    @OnClick(id = R.id.hibutton)
    public void hello(View v) {
        // The button sends a fixed greeting and leaves the box as it is.
        sentTexts.add("Hi");
        NetworkAccess.sendMessage(this, chat.getConversationRoomId(), getMessage("Hi"));
    }

    @OnClick(id = R.id.sendImage)
    public void sendMedia(View view) {
        logEvent("PICK_IMAGE_MESSAGE", "PICK_IMAGE_MESSAGE");
        startImagePicker();
    }

    @Override
    public void onFinish(Object obj, String requestType) {
        super.onFinish(obj, requestType);
        if (requestType.equalsIgnoreCase(NetworkRequestParameter.MESSAGES.toString())) {
            PaginationResponse<Message> paginationResponse = NetworkResponseParser.parseMessages(obj);
            // Reversed before merging so the page reads in the same direction as the list, which
            // takes sends at its end and older pages at its front.
            Collections.reverse(paginationResponse.getResponse());

            if(chat != null) {
                for (Message message : paginationResponse.getResponse()) {
                    // Messages sent by the other user in this chat are marked read when they are
                    // loaded.
                    if (chat.getReceiverUserId() == message.getSenderUserId()) {
                        message.setRead(true);
                    }
                }
            }

            // An empty list takes the whole page. Otherwise a non-empty page goes in at index 0,
            // ahead of what is already shown.
            if (messagePaginationResponse.getResponse().isEmpty()) {
                messagePaginationResponse.getResponse().addAll(paginationResponse.getResponse());
            } else if (!paginationResponse.getResponse().isEmpty()) {
                messagePaginationResponse.getResponse().addAll(0, paginationResponse.getResponse());
            }
            messagePaginationResponse.setTotal(paginationResponse.getTotal());
            messagesAdapter.notifyDataSetChanged();

            // First load: jump to the newest message. Example: total 12 and a page of 12 means
            // everything is loaded, so no older fetch follows.
            if(modifiedDate.isEmpty()){
                moveToLastObject();
                if(paginationResponse.getTotal() == paginationResponse.getResponse().size()){
                    messagePaginationResponse.setHasMessages(false);
                }
            }else if(modifiedDate != null){
                // Older page: an empty page ends paging. Otherwise, scrolling to the page size
                // keeps the previously oldest message in view; after prepending 20 messages, that
                // message sits at index 20.
                if (paginationResponse.getResponse().isEmpty()){
                    messagePaginationResponse.setHasMessages(false);
                }else{
                    messageRecylcer.scrollToPosition(paginationResponse.getResponse().size());
                }
            }

            // A total of 0 swaps the list for the empty-conversation view.
            if (paginationResponse.getTotal() == 0) {
                no_messages_view.setVisibility(View.VISIBLE);
                messageRecylcer.setVisibility(View.GONE);
            } else {
                no_messages_view.setVisibility(View.GONE);
                messageRecylcer.setVisibility(View.VISIBLE);
            }
            // Cleared only after merging, so the next scroll to the top can ask for the following
            // older page.
            loading = false;
        } else if (requestType.equalsIgnoreCase(NetworkRequestParameter.SEND_MESSAGE.toString())) {

            // A successful send always shows the list, even if the conversation was empty before.
            messageRecylcer.setVisibility(View.VISIBLE);
            no_messages_view.setVisibility(View.GONE);

            Message message = NetworkResponseParser.parseSendMessageResponse(obj);
            // The server reply holds no text, so the sent text is taken from the queue of sends,
            // whose replies arrive in the order sent.
            String sentText = sentTexts.poll();
            message.setMessage(sentText);
            // The local time is used for both dates, since the message is built here rather than
            // loaded.
            message.setCreatedAt(Commons.getDate());
            message.setModifiedAt(Commons.getDate());

            // Image replies take their URLs from selectedImage, which still holds the image
            // uploaded in onUpload.
            if (message.getType() != null && message.getType().equalsIgnoreCase("Image")) {
                message.setThumbnailImage(selectedImage.getThumbnailImage());
                message.setImage(selectedImage.getOriginalImage());
            }

            // Sends are appended at the end, the newest side of the list.
            messagePaginationResponse.getResponse().add(message);


            // The box is emptied only while it still holds the sent text, so a newer draft stays.
            if (!sentText.isEmpty() && sentText.equals(this.message.getText().toString().trim())) {
                this.message.setText("");
            }
            messagesAdapter.notifyDataSetChanged();
            messageRecylcer.scrollToPosition(messagePaginationResponse.getResponse().size() - 1);
        }
    }

    @Override
    public void onUpload(String response) {
        super.onUpload(response);

        Log.i("Image Upload", selectedImage.isResponseReceived() ? selectedImage.getOriginalImage() : "Unable to upload the image");

        // Sends only when the upload returned a response. The empty queued text keeps each reply
        // paired with its send and never clears the input box.
        if (selectedImage.isResponseReceived()) {
            startLoader();
            sentTexts.add("");
            NetworkAccess.sendMessage(this, chat.getConversationRoomId(), getImageUpload(selectedImage));
        }
    }

    @Override
    public void onFailure(Response response, String requestType) {
        super.onFailure(response, requestType);
        // Clearing loading lets the next scroll to the top retry; the cursor is reset to empty.
        if (requestType.equalsIgnoreCase(NetworkRequestParameter.MESSAGES.toString())) {
            loading = false;
            modifiedDate = "";
        } else if (requestType.equalsIgnoreCase(NetworkRequestParameter.SEND_MESSAGE.toString())) {
            // Removes the oldest queued text so that later replies still pair with their own
            // sends, assuming failures come back in send order.
            sentTexts.poll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(notificationReceiveBroadCast);
    }

    @OnClick(id = R.id.sendMessage)
    public void onSendMessage(View view) {
        logEvent("MESSAGE_SEND", "MESSAGE_SEND");
        String message_text = message.getText().toString();
        // Only a truly empty box is rejected; whitespace passes. Example: "  " is sent, the queue
        // gets "", and that empty text never clears the box.
        if (message_text.isEmpty()) {
            displayMessage("Please enter message to send");
            return;
        }
        // The trimmed text is queued for the comparison in onFinish, while the untrimmed text is
        // what gets sent.
        sentTexts.add(message_text.trim());
        NetworkAccess.sendMessage(this, chat.getConversationRoomId(), getMessage(message_text));
    }


    /**
     * URL-encodes the text as UTF-8 and then wraps it as {"message": ...}; the receiver
     * URL-decodes notification text to match. Returns null if building the JSON throws.
     */
    private String getMessage(String message) {
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", message);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds {"image": ..., "thumbnailImage": ...} from the uploaded image's URLs, or returns null
     * if that throws.
     */
    private String getImageUpload(SelectedImage image) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image", image.getOriginalImage());
            jsonObject.put("thumbnailImage", image.getThumbnailImage());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Returns the chat to the caller with RESULT_OK before closing.
        Intent intent = new Intent();
        intent.putExtra("PARCEL_INFO", chat);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    @OnClick(id = R.id.ivUserImage)
    public void onProfileClick(View v) {
        // Opens the profile of the other user in this conversation.
        launchActivity(ProfileActivity.class, chat.getReceiverUserId());
        logEvent("USER_PROFILE_VIEW", "USER_PROFILE_VIEW");
    }

    @Override
    public void showNotificaiton(NotificationData notificationData) {
        // Message notifications for the conversation already open are suppressed, because the
        // receiver shows them in the list. Other rooms and other types go to the default handling.
        if ("MESSAGE".equalsIgnoreCase(notificationData.getType())) {
            if (!notificationData.getConversationRoomId().equalsIgnoreCase(chat.getConversationRoomId())) {
                super.showNotificaiton(notificationData);
            }
        } else {
            super.showNotificaiton(notificationData);
        }
    }

    private class NotificationReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            NotificationData notificationData = intent.getParcelableExtra("NOTIFICATION_DATA");

            // Only MESSAGE broadcasts for this room are used; they clear every notification of the
            // app before the message is built.
            if(notificationData.getType().equals("MESSAGE")) {
                if (chat != null && notificationData.getConversationRoomId().equalsIgnoreCase(chat.getConversationRoomId())) {
                    notificationManager.cancelAll();
                    String messageString = notificationData.getMessage();
                    try {
                        // Reverses the URL-encoding used when sending, so the text displays as
                        // typed.
                        messageString = URLDecoder.decode(messageString, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    final long senderId = Long.parseLong(notificationData.getSenderId());

                    // The message is built from the notification alone, marked read and not
                    // deleted on either side.
                    Message message = new Message();
                    message.setMessage(messageString);
                    message.setId(Long.parseLong(notificationData.getMessageId()));
                    message.setSenderDeleted(false);
                    message.setReceiverDeleted(false);
                    message.setRead(true);

                    message.setModifiedAt(Commons.convertTimeInMilliSecondsToSeconds(notificationData.getCreatedDate()));
                    message.setCreatedAt(Commons.convertTimeInMilliSecondsToSeconds(notificationData.getCreatedDate()));
                    message.setSenderUserId(Long.parseLong(notificationData.getSenderId()));
                    message.setImage(notificationData.getOriginal());
                    message.setThumbnailImage(notificationData.getThumb());

                    // The shared list and adapter are changed only inside this posted Runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only messages from the chat's other user are added; each of them
                            // also marks every shown message read before being appended at the
                            // newest end.
                            if (senderId == chat.getReceiverUserId()) {
                                for (Message shownMessage : messagePaginationResponse.getResponse()) {
                                    shownMessage.setRead(true);
                                }
                                messagePaginationResponse.getResponse().add(message);
                                messagesAdapter.notifyDataSetChanged();
                                moveToLastObject();
                                cancelNotifications();
                            }
                        }
                    });
                }
            }
        }
    }

}
