package com.app.findmycrush.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One page-accumulating list of results plus the server-side total; the list is created here
 * and never replaced, so parsers and screens add to it directly.
 */
public class PaginationResponse<T> {

    /**
     * The count held by the server, not response.size(). While only some pages are loaded, the two
     * differ.
     */
    private long total;
    private List<T> response = new ArrayList<>();
    /**
     * Starts true so that the chat screen asks for older messages until a page says none are left.
     */
    private boolean hasMessages = true;

    public PaginationResponse() {}

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Returns the live list, not a copy, so additions show up for everyone holding this response.
     */
    public List<T> getResponse() {
        return response;
    }

    public boolean isHasMessages() {
        return hasMessages;
    }

    public void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
    }
}
