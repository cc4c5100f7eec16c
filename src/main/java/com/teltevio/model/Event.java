/*
 * Represents an event on a stage, with its images and stage coordinates stored as strings, and
 * builds one from a JSON object. fromJson fills a fresh instance through the setters and returns
 * null if any of its seven keys is absent. The class is Serializable, so instances can be written
 * and read with Java serialization.
 */
package com.teltevio.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {

  /**
   * Pinning the version stops Java serialization from computing one from the class shape. Adding a
   * field therefore does not by itself make previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 1L;
  private String eventId;
  private String eventName;
  private String eventImage;
  private String stageName;
  /**
   * Latitude and longitude are kept as unparsed strings from "stage_lat" and "stage_lng". The
   * latitude is returned by getLat, not by a getter named after the field.
   */
  private String stageLat;
  private String stageLng;
  private String stageImage;

  public Event() {
  }

  Event(String eventId,
          String eventName,
          String eventImage,
          String stageName,
          String stageLat,
          String stageLng,
          String stageImage
          ) {

    this.eventId = eventId;
    this.eventName = eventName;
    this.eventImage = eventImage;
    this.stageName = stageName;
    this.stageLat = stageLat;
    this.stageLng = stageLng;
    this.stageImage = stageImage;
  }
  public String getEventId() { return this.eventId; }
  public void setEventId(String eventId) { this.eventId = eventId; }

  public void setEventName(String eventName) { this.eventName = eventName; }
  public String getEventName() { return this.eventName; }

  public void setEventImage(String eventImage) { this.eventImage = eventImage; }
  public String getEventImage() { return this.eventImage; }

  public String getStageName() { return this.stageName; }
  public void setStageName(String stageName) { this.stageName = stageName; }

  public String getLat() { return this.stageLat; }
  public void setStageLat(String stageLat) { this.stageLat = stageLat; }

  public String getStageLng() { return this.stageLng; }
  public void setStageLng(String stageLng) { this.stageLng = stageLng; }

  public void setStageImage(String stageImage) { this.stageImage = stageImage; }
  public String getStageImage() { return this.stageImage; }

    /**
     * A missing key makes getString throw, which sets event to null. The method therefore returns
     * either all seven fields filled or null.
     */
    public static Event fromJson(JSONObject jsonObject) {

        Event event  = new Event();
        try {

            event.setEventId(jsonObject.getString("event_id"));
            event.setEventName(jsonObject.getString("event_name"));
            event.setEventImage(jsonObject.getString("event_image"));
            event.setStageName(jsonObject.getString("stage_name"));
            event.setStageImage(jsonObject.getString("stage_image"));
            event.setStageLat(jsonObject.getString("stage_lat"));
            event.setStageLng(jsonObject.getString("stage_lng"));

        } catch (JSONException e) {
            event = null;
        }

        return event;
    }
}
