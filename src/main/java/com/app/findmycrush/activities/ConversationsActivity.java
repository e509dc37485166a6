/*
 * Shows a paged list of the user's conversations, loaded through NetworkAccess.loadConversation,
 * whose replies come back asynchronously to onFinish or onFailure and are parsed into a
 * PaginationResponse that the adapter renders. Page 0 is requested on every resume and on swipe
 * refresh, and the next page when scrolling reaches the bottom, with the loading flag keeping
 * scroll requests from piling up. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, updates a conversation in place when a message notification arrives and moves it to
 * the top, or reloads the list when that room is not shown. Returning from MessagesActivity clears
 * the unread count of the chat that was opened.
 */
package com.app.findmycrush.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.findmycrush.R;
import com.app.findmycrush.adapter.ConversationsAdapter;
import com.app.findmycrush.autowiredlib.Autowired;
import com.app.findmycrush.autowiredlib.HideOnLoad;
import com.app.findmycrush.common.Commons;
import com.app.findmycrush.components.SaldoTextView;
import com.app.findmycrush.core.Chat;
import com.app.findmycrush.core.Conversation;
import com.app.findmycrush.core.FMCDB;
import com.app.findmycrush.core.Message;
import com.app.findmycrush.core.NotificationData;
import com.app.findmycrush.core.PaginationResponse;
import com.app.findmycrush.core.Response;
import com.app.findmycrush.network.NetworkAccess;
import com.app.findmycrush.network.NetworkRequestParameter;
import com.app.findmycrush.network.NetworkResponseParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ConversationsActivity extends AbstractActivity implements ConversationsAdapter.OnClickListener {

    @Autowired
    RecyclerView conversationsRecycler;

    /**
     * The adapter is built on the same PaginationResponse instance, so changes to its response
     * list appear after notifyDataSetChanged.
     */
    ConversationsAdapter conversationsAdapter = null;
    PaginationResponse<Conversation> conversations;

    @Autowired
    SaldoTextView noConversations;

    @Autowired
    SaldoTextView tvTitle;

    @Autowired
    AdView mAdView;
    private NotificationReceiveBroadCast notificationReceiveBroadCast = new NotificationReceiveBroadCast();

    @HideOnLoad
    FloatingActionButton profile;

    /**
     * Request code passed when launching MessagesActivity so onActivityResult can recognise that
     * result.
     */
    private int CODE = 123;

    private LinearLayoutManager mLayoutManager;
    /**
     * pageNumber is zero-based and each request asks for pageElements (20) items; loading is true
     * from a request until its reply or failure.
     */
    private int pageNumber = 0;
    private int pageElements = 20;
    private boolean loading = false;

    @Autowired
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        logEvent("CONVERSATIONS", "CONVERSATIONS");

        FMCDB fmcdb = new FMCDB(this);
        if (fmcdb.isShowAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        onRegisterBroadCastReceiver();
        tvTitle.setText("Conversations");
        conversations = new PaginationResponse<>();
        conversationsAdapter = new ConversationsAdapter(conversations);
        conversationsAdapter.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(this);
        this.conversationsRecycler.setLayoutManager(mLayoutManager);
        conversationsRecycler.setAdapter(conversationsAdapter);
        conversationsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                // Bottom check: with 20 items loaded, 8 visible and the first visible at position
                // 12, 8 + 12 = 20 >= 20, so the end of the list is in view.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    //we have reached to the bottom;

                    if (conversations.getTotal() > 0 && conversations.getTotal() != conversations.getResponse().size() && !loading) {
                        // The page is advanced before the request; onFailure steps it back so the
                        // same page is retried on the next scroll.
                        loading = true;
                        pageNumber++;
                        NetworkAccess.loadConversation(ConversationsActivity.this, getPagination());
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshConversations();
            }
        });

    }

    /**
     * The list is not cleared here: onFinish clears it when the reply for page 0 arrives, so the
     * old items stay visible meanwhile.
     */
    public void refreshConversations() {
        pageNumber = 0;
        loading = true;
        NetworkAccess.loadConversation(ConversationsActivity.this, getPagination());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationReceiveBroadCast);
    }

    public void onRegisterBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.findmycrush.NOTIFICATION_RECEIVED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, notificationReceiveBroadCast, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so this is also the first load of the list.
        this.refreshConversations();
    }

    private String getPagination() {
        StringBuffer buff = new StringBuffer();
        // For example pageNumber 2 gives "?page=2&size=20".
        buff.append("?page=" + pageNumber).append("&size=" + pageElements);
        return buff.toString();
    }


    @Override
    public void onFinish(Object object, String urlName) {
        super.onFinish(object, urlName);

        // Only replies for the CONVERSATIONS request are handled here; other url names are left to
        // the base class.
        if (urlName.equalsIgnoreCase(NetworkRequestParameter.CONVERSATIONS.toString())) {
            loading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // A page 0 reply replaces the list: total and items are reset first, otherwise the
            // parser adds the page to what is already loaded.
            if (pageNumber == 0) {
                conversations.setTotal(0L);
                conversations.getResponse().clear();
            }
            conversations = NetworkResponseParser.parseConversations(object, conversations);
            conversationsAdapter.notifyDataSetChanged();
            // The empty-state text is shown only when nothing at all is loaded after parsing.
            if (conversations.getResponse().isEmpty()) {
                noConversations.setVisibility(View.VISIBLE);
            } else {
                noConversations.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result from the code used in onClick is read; every listed conversation
        // whose room id matches the returned Chat, ignoring case, gets its unread count set to 0.
        if (requestCode == CODE) {
            if (resultCode == RESULT_OK) {
                Chat chat = data.getParcelableExtra("PARCEL_INFO");
                if (!conversations.getResponse().isEmpty()) {
                    for (Conversation conversation : conversations.getResponse()) {
                        if (conversation.getConversationRoomId().equalsIgnoreCase(chat.getConversationRoomId())) {
                            conversation.setUnReadCount(0L);
                        }
                    }
                    conversationsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailure(Response response, String type) {
        super.onFailure(response, type);
        // The refresh spinner is stopped for any failed request, but loading and the page rollback
        // apply only to the conversations request.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (type.equalsIgnoreCase(NetworkRequestParameter.CONVERSATIONS.toString())) {
            loading = false;
            // Page 0 is never rolled back below zero; a failed refresh simply stays on page 0.
            if (pageNumber > 0) {
                pageNumber--;
            }
        }
    }

    @Override
    public void onClick(int position) {
        // The position indexes the shared response list directly, and the Chat built from it is
        // sent with CODE so the result returns to onActivityResult.
        Conversation conversation = conversations.getResponse().get(position);
        launchActivity(MessagesActivity.class, new Chat(conversation), CODE);
        logEvent("CONVERSATION_VIEW", "CONVERSATION_VIEW");
    }

    private class NotificationReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationData notificationData = intent.getParcelableExtra("NOTIFICATION_DATA");
            // Only MESSAGE notifications that carry a conversation room id are handled; all others
            // are ignored.
            if (notificationData.getType().equalsIgnoreCase("MESSAGE") && notificationData.getConversationRoomId() != null) {
                String message = notificationData.getMessage();
                try {
                    // The message text arrives URL-encoded; if decoding throws, the raw text is
                    // kept.
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Long.parseLong(notificationData.getSenderId());
                final Message receivedMessage = new Message();
                receivedMessage.setMessage(message);
                receivedMessage.setId(Long.parseLong(notificationData.getMessageId()));
                receivedMessage.setConversationRoomId(notificationData.getConversationRoomId());
                receivedMessage.setSenderDeleted(false);
                receivedMessage.setReceiverDeleted(false);
                receivedMessage.setRead(true);
                receivedMessage.setModifiedAt(Commons.convertTimeInMilliSecondsToSeconds(notificationData.getCreatedDate()));
                receivedMessage.setCreatedAt(Commons.convertTimeInMilliSecondsToSeconds(notificationData.getCreatedDate()));
                receivedMessage.setSenderUserId(Long.parseLong(notificationData.getSenderId()));
                // The list and adapter are changed on the UI thread, since onFinish and the scroll
                // listener also touch them there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Conversation foundConverstion = null;
                        // The first conversation whose room id matches, ignoring case, gets the
                        // new last message and times and one more unread message; the loop stops
                        // there.
                        for (Conversation conversation : conversations.getResponse()) {
                            if (conversation.getConversationRoomId().equalsIgnoreCase(receivedMessage.getConversationRoomId())) {
                                foundConverstion = conversation;
                                conversation.setLastMessage(receivedMessage.getMessage());
                                conversation.setCreatedDate(receivedMessage.getCreatedAt());
                                conversation.setModifiedDate(receivedMessage.getModifiedAt());
                                conversation.setUnReadCount(conversation.getUnReadCount() + 1);
                                break;
                            }
                        }
                        // A matched conversation is moved to index 0 so the newest activity is
                        // first; an unknown room means a new conversation, so page 0 is reloaded
                        // instead.
                        if (foundConverstion != null) {
                            conversations.getResponse().remove(foundConverstion);
                            conversations.getResponse().add(0, foundConverstion);
                            conversationsAdapter.notifyDataSetChanged();
                        }else{
                            refreshConversations();
                        }

                        // Notifications are cancelled in both cases, after the list is updated.
                        cancelNotifications();
                    }
                });
            }
        }
    }
}
