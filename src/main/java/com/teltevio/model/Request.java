/*
 * Holds a request's id, the other user's id and its status as plain strings. These are set through
 * the constructor or the setters, and the class has no JSON parsing.
 */
package com.teltevio.model;

public class Request {

    private String requestId;
    /**
     * Exposed as getFriendId and setFriendId rather than through accessors named after the field.
     */
    private String requestFriendId;
    private String requestStatus;

    public Request() {
    }


    Request(String requestId,
            String requestFriendId,
            String requestStatus) {

        this.requestId = requestId;
        this.requestFriendId = requestFriendId;
        this.requestStatus = requestStatus;
    }

    public String getRequestId() {
        return requestId;
    }
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getFriendId() {
        return requestFriendId;
    }
    public void setFriendId(String friendId) {
        this.requestFriendId = friendId;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }
}
