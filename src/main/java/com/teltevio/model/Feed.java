/*
 * Models one feed entry as strings: the entity it concerns, the posting user, subject and object
 * names, images and counters. fromJson copies fifteen keys from a JSON object into a new instance
 * through the setters. It returns null if any key is absent, so a half-built entry never leaves
 * the method. The numbered trailing comments on the fields follow the parameter order of the
 * package-private constructor, which fills every field in one call.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed {

  private String feedId;//0
  private String entityId;//1
  private String entityType;//2
  /**
   * Spelled entitiValue here, but reached through getEntityValue and setEntityValue and filled
   * from the "entity_value" key.
   */
  private String entitiValue;//3
  private String userId;//4
  private String timestamp;//5
  private String subjectName;//6
  private String objectName;//7
  /**
   * Filled from the JSON key "image", not from a key named after the field.
   */
  private String userImage;//8
  /**
   * Like likeNo, this holds the raw string from "comment_number" (or "like_number" for likeNo).
   * Callers must parse it before doing arithmetic.
   */
  private String commentNo;//9
  private String likeNo;//10
  private String objectId;//11
  private String statusImage;//12
  /**
   * Read from "status_is_liked" and exposed as getIsLikedStatus and setIsLikedStatus.
   */
  private String likedStatus;//13
  /**
   * Read from "image_height" and kept unparsed as a string.
   */
  private String statusImageHeight; //14

  public Feed() {
  }


  /**
   * Package-private with fifteen positional String parameters. Their order must match the numbered
   * fields, because a swapped argument compiles without any error.
   */
  Feed(String feedId,
       String entityId,
       String entityType,
       String entitiValue,
       String userId,
       String timestamp,
       String subjectName,
       String objectName,
       String userImage,
       String commentNo,
       String likeNo,
       String objectId,
       String statusImage,
       String likedStatus,
       String statusImageHeight
  ) {
    this.feedId = feedId;
    this.entityId = entityId;
    this.entityType = entityType;
    this.entitiValue = entitiValue;
    this.userId = userId;
    this.timestamp = timestamp;
    this.subjectName = subjectName;
    this.objectName = objectName;
    this.userImage = userImage;
    this.commentNo = commentNo;
    this.likeNo = likeNo;
    this.objectId = objectId;
    this.statusImage = statusImage;
    this.likedStatus = likedStatus;
    this.statusImageHeight = statusImageHeight;
}

  public String getFeedId() { return feedId; }
  public void setFeedId(String feedId) { this.feedId = feedId; }

  public String getEntityType() {
    return entityType;
  }
  public void setEntityType(String entityType) { this.entityType = entityType; }

  public String getEntityValue() { return entitiValue; }
  public void setEntityValue(String entityValue) { this.entitiValue = entityValue; }

  public String getUserId() { return userId; }
  public void setUserId(String userId) { this.userId = userId; }

  public String getEntityId() {return entityId; }
  public void setEntityId(String entityId) { this.entityId = entityId; }

  public String getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(String timestamp) { this.timestamp = timestamp;}

  public String getObjectName() { return objectName; }
  public void setObjectName(String objectName) { this.objectName = objectName; }

  public String getSubjectName() { return subjectName;}
  public void setSubjectName(String subjectName) { this.subjectName = subjectName; }

  public String getUserImage() {return userImage; }
  public void setUserImage(String userImage) { this.userImage = userImage; }

  public String getCommentNo() { return commentNo; }
  public void setCommentNo(String commentNo) { this.commentNo = commentNo; }

  public String getLikeNo() { return likeNo; }
  public void setLikeNo(String likeNo) { this.likeNo = likeNo; }

  public String getObjectId() {return objectId; }
  public void setObjectId(String objectId) { this.objectId = objectId; }

  public String getStatusImage() {return statusImage; }
  public void setStatusImage(String statusImage) { this.statusImage = statusImage; }

  public String getIsLikedStatus() { return likedStatus; }
  public void setIsLikedStatus(String likedStatus) { this.likedStatus = likedStatus; }

  public String getStatusImageHeight() { return statusImageHeight; }
  public void setStatusImageHeight(String statusImageHeight) { this.statusImageHeight = statusImageHeight; }

  // Parse from Json
  public static Feed fromJson(JSONObject jsonObject) {

    // Starts empty so that only a fully parsed object is returned.
    Feed feed = new Feed();

    try {
      // The reads do not follow the field numbering. Their order matters only in that the first
      // absent key stops all later reads.
      feed.setFeedId(jsonObject.getString("feed_id"));
      feed.setEntityId(jsonObject.getString("entity_id"));
      feed.setEntityType(jsonObject.getString("entity_type"));
      feed.setEntityValue(jsonObject.getString("entity_value"));
      feed.setUserId(jsonObject.getString("user_id"));
      feed.setSubjectName(jsonObject.getString("subject_name"));
      feed.setObjectId(jsonObject.getString("object_id"));
      feed.setObjectName(jsonObject.getString("object_name"));
      feed.setUserImage(jsonObject.getString("image"));
      feed.setCommentNo(jsonObject.getString("comment_number"));
      feed.setLikeNo(jsonObject.getString("like_number"));
      feed.setStatusImage(jsonObject.getString("status_image"));
      feed.setStatusImageHeight(jsonObject.getString("image_height"));
      feed.setIsLikedStatus(jsonObject.getString("status_is_liked"));
      feed.setTimestamp(jsonObject.getString("timestamp"));

    } catch (JSONException e) {
      // Replaces the partial object with null for any entry that lacks one of the fifteen keys.
      // Callers must check for null.
      feed = null;
    }

    return feed;
  }
}
