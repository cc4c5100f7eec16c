/*
 * Turns each incoming push bundle into a stored notification row and a system notification.
 * onHandleIntent runs on the IntentService worker thread: it waits, copies the extras into a
 * Notifications item titled by type, and passes it to sendNotification. For a logged-in user,
 * sendNotification branches on the type, stores a row through DatabaseHandler, reads its id back
 * and attaches a PendingIntent for the matching screen. Chat messages may instead append to
 * LazyAdapterMessages.data and restart an open screen, based on static flags. Every post uses one
 * id, so a new notification replaces the last.
 */
package com.teltevio.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterMessages;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.gui.notifications.NotificationCommentActivity;
import com.teltevio.gui.notifications.NotificationCustomPushActivity;
import com.teltevio.gui.notifications.NotificationDrinkActivity;
import com.teltevio.gui.notifications.NotificationFriendAcceptedActivity;
import com.teltevio.gui.notifications.NotificationFriendActivity;
import com.teltevio.gui.notifications.NotificationMeetActivity;
import com.teltevio.gui.notifications.NotificationMessageActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Friends;
import com.teltevio.model.Notifications;

import java.util.HashMap;

public class GCMNotificationIntentService extends IntentService 
{

    // Sets an ID for the notification, so it can be updated
    public static final int ID = 1;
    
    /**
     * Set to true by the chat-message branch and readable by other screens; nothing here resets it
     * to false.
     */
    public static Boolean isNotification = false; 
    
    /**
     * Overwritten from the local database on every call to sendNotification, for logged-in and
     * logged-out users alike.
     */
    public static String currentUserId = null; 
    /**
     * Sender's id from the object_id extra of the last chat message; only the message branch
     * assigns it.
     */
    public static String profileUserId = null; 
    
    public static final String TAG = "GCMNotificationIntentService";
	/**
	 * Built at field initialisation with the service as its context and shared by every branch of
	 * sendNotification.
	 */
	DatabaseHandler db = new DatabaseHandler(this);
			
	NotificationCompat.Builder builder;
	Intent intent;
	
	/**
	 * Holds the element id of the most recent chat message; only the message branch sets it, and
	 * it fills the notification_id extras there.
	 */
	String notificationId;
		
    /**
     * The string passed to super names the worker thread; IntentService runs intents one at a time
     * on it, so each message's wait delays the next.
     */
    public GCMNotificationIntentService() 
    {
        super("GcmIntentService");
    }

    /**
     * Reassigned on every sendNotification call from the system service.
     */
    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	final Bundle extras = intent.getExtras();
        // Only the null and empty checks decide whether the bundle is handled, because the third
        // operand compares a constant with itself.
        if (extras != null && (!extras.isEmpty()) && (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)))
        {
    		
	        	 // Post notification of received message.
        		
	           // Wait a while before posting
	           for (int i=0; i<3; i++) 
	           {
	                try 
	                {
	                    // Three sleeps of 5000 ms, so each message is posted about 15 seconds
	                    // after it arrives; an interrupt cuts one sleep short but the loop carries
	                    // on.
	                    Thread.sleep(5000);
	                } catch (InterruptedException e) 
	                {                    }	                
	            }
	           
	           Notifications item = new Notifications();
	           
	           // String concatenation turns a missing extra into the text "null" rather than a
	           // null reference, so the getters used later never return null.
	           item.setNotificationText(""+extras.get(Config.MESSAGE_KEY));
	           
	           // A bundle without message_type yields "null" here, which matches no title and no
	           // branch in sendNotification, so nothing is shown.
	           String notificationType = ""+extras.get(Config.MESSAGE_TYPE);
		       
		       item.setNotificationTypeId(""+extras.get(Config.ELEMENT_ID));
	           item.setNotificationType(""+extras.get(Config.MESSAGE_TYPE));
	           item.setObjectId(""+extras.get(Config.OBJECT_ID));
	           item.setObjectImage(""+extras.get(Config.OBJECT_IMAGE));
	           
	           // Case-insensitive match; "drink" and "meet" get no title here and set their own in
	           // sendNotification, while other unknown types leave the title unset.
	           if(notificationType.equalsIgnoreCase("message"))
	           {
	        	   item.setTitle("New message");
	           }
	           else if(notificationType.equalsIgnoreCase("statuscomment"))
	           {
	        	   item.setTitle("New comment");
	           }
	           else if(notificationType.equalsIgnoreCase("statuslike"))
	           {
	        	   item.setTitle("New status like");
	           }
	           else if(notificationType.equalsIgnoreCase("profilelike"))
	           {
	        	   item.setTitle("New profile like");
	           }
	           else if(notificationType.equalsIgnoreCase("friend"))
	           {
	        	   item.setTitle("New friend request");
	           }
	           else if(notificationType.equalsIgnoreCase("friend_accepted"))
	           {
	        	   item.setTitle("Friendship accepted");
	           }
	           else if(notificationType.equalsIgnoreCase("custom_push"))
	           {
	        	   item.setTitle("Teltevio");
	           }
	           
	           sendNotification(item);
	        	            
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
   	private void sendNotification(Notifications item) 
    {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sound resource addressed through an android.resource URI built from the package name and
        // the raw resource id.
        Uri alarmSound = Uri.parse("android.resource://com.teltevio/" + R.raw.notification);
        // Vibration pattern alternates off and on times in milliseconds: start at once, buzz 100,
        // pause 200, buzz 300.
        long[] pattern = {0,100,200,300};
        
        // One builder holds the shared look; branches below override the title and add auto-cancel
        // and a content intent before posting.
        NotificationCompat.Builder mBuilder = 
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.notification_ico)
        .setContentTitle(item.getTitle())
        .setStyle(new NotificationCompat.BigTextStyle().bigText(item.getNotificationText()))
        .setSound(alarmSound)
        .setVibrate(pattern)
        .setContentText(item.getNotificationText());
                
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
	    // for a short while after the immediate release below.
	    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Teltevio");
	    wakeLock.acquire();
	    wakeLock.release();
	    
	   AccountSettings account = db.getCurrentUser();
   	   
   	   currentUserId = account.getUserId();
   	   	   
   	   // A null or "0" logged status skips every branch, so nothing is stored and no notification
   	   // is posted.
   	   if( account.getLoggedStatus() != null && !account.getLoggedStatus().equalsIgnoreCase("0"))
	   {
        	// Comment notification: the row is stored first, then read back by element id and type
        	// to get its local id for the notification_id extra.
        	if(item.getNotificationType().equalsIgnoreCase("statuscomment"))
 	   		{
        		Intent intent = new Intent(this, NotificationCommentActivity.class);
   	   			// CLEAR_TOP with SINGLE_TOP reuses an existing comment screen on top of the stack
   	   			// instead of stacking a second one; only this branch sets them.
   	   			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
   	   			
   	   			Notifications notification = new Notifications();
   	   			notification.setNotificationTypeId(item.getNotificationTypeId());
   	   			notification.setNotificationType(item.getNotificationType());
   	   			notification.setNotificationText(item.getNotificationText());
   	   			notification.setObjectImage(item.getObjectImage());
   	   			notification.setIsSeen("0");
   	   			notification.setIsDeleted("0");
   	   			
   	   			db.addNotification(notification);
   	   			Notifications newNotification = db.getNotificationByTypeIdAndType(item.getNotificationTypeId(), "statuscomment");
   	   			int notificationId = newNotification.getId();
        		
        		intent.putExtra("status_id", item.getNotificationTypeId());
        		intent.putExtra("notification_id", String.valueOf(notificationId));
        		intent.putExtra("object_image", item.getObjectImage());
        		intent.putExtra("notification_type", item.getNotificationType());
        		// All branches use request code 0; FLAG_UPDATE_CURRENT lets a new notification for
        		// the same screen replace the extras of an older pending one, and FLAG_ONE_SHOT
        		// allows one use.
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setContentTitle("New comment");
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(contentIntent);
				
				// The fixed id 1 makes this notification replace whatever the service posted
				// before.
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	else if(item.getNotificationType().equalsIgnoreCase("statuslike"))
 	   		{
        		// Likes open the same comment screen as comments, without the stack flags, and are
        		// retitled "New like".
        		Intent intent = new Intent(this, NotificationCommentActivity.class);
   	   			
   	   			Notifications notification = new Notifications();
   	   			notification.setNotificationTypeId(item.getNotificationTypeId());
   	   			notification.setNotificationType("statuslike");
   	   			notification.setNotificationText(item.getNotificationText());
   	   			notification.setObjectImage(item.getObjectImage());
   	   			notification.setIsSeen("0");
   	   			notification.setIsDeleted("0");
   	   			
   	   			db.addNotification(notification);
   	   			Notifications newNotification = db.getNotificationByTypeIdAndType(item.getNotificationTypeId(), "statuslike");
   	   			int notificationId = newNotification.getId();
        		
        		intent.putExtra("status_id", item.getNotificationTypeId());
        		intent.putExtra("notification_id", String.valueOf(notificationId));
        		intent.putExtra("object_image", item.getObjectImage());
        		intent.putExtra("notification_type", item.getNotificationType());
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setContentTitle("New like");
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(contentIntent);
				
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	else if(item.getNotificationType().equalsIgnoreCase("drink"))
 	   		{
        		Intent intent = new Intent(this, NotificationDrinkActivity.class);
   	   			
   	   			String idS = item.getNotificationTypeId();
	   	   		
	   	   		// split into request_id, user_id and friend_id
	   	   		String[] m = idS.split("_");
	   	   		// The element id must hold at least three parts joined by underscores, e.g.
	   	   		// "12_34_56" gives request 12, user 34, friend 56; fewer parts throw
	   	   		// ArrayIndexOutOfBoundsException before anything is stored.
	   	   		String requestId = m[0];
	   	   		String user_id = m[1];
	   	   		String friendId = m[2];
	   	   		
   	   			// Unlike comments and likes, the object image is not stored for drink requests.
   	   			Notifications notification = new Notifications();
   	   			notification.setNotificationTypeId(item.getNotificationTypeId());
   	   			notification.setNotificationType("drink");
   	   			notification.setNotificationText(item.getNotificationText());
   	   			notification.setIsSeen("0");
   	   			notification.setIsDeleted("0");
   	   			
   	   			db.addNotification(notification);
   	   			Notifications newNotification = db.getNotificationByTypeIdAndType(item.getNotificationTypeId(), "drink");
   	   			int notificationId = newNotification.getId();
        		
        		intent.putExtra("friend_id", friendId);
        		intent.putExtra("request_id", requestId);
        		intent.putExtra("user_id", user_id);
        		
        		intent.putExtra("notification_id", String.valueOf(notificationId));
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setContentTitle("New drink request");
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	else if(item.getNotificationType().equalsIgnoreCase("meet"))
 	   		{
        		// Meet requests follow the drink layout exactly, only with their own screen, type
        		// string and title.
        		Intent intent = new Intent(this, NotificationMeetActivity.class);
   	   			
   	   			String idS = item.getNotificationTypeId();
	   	   		
	   	   		// split into request_id, user_id and friend_id
	   	   		String[] m = idS.split("_");
	   	   		String requestId = m[0];
	   	   		String user_id = m[1];
	   	   		String friendId = m[2];
	   	   		
   	   			Notifications notification = new Notifications();
   	   			notification.setNotificationTypeId(item.getNotificationTypeId());
   	   			notification.setNotificationType("meet");
   	   			notification.setNotificationText(item.getNotificationText());
   	   			notification.setIsSeen("0");
   	   			notification.setIsDeleted("0");
   	   			
   	   			db.addNotification(notification);
   	   			Notifications newNotification = db.getNotificationByTypeIdAndType(item.getNotificationTypeId(), "meet");
   	   			int notificationId = newNotification.getId();
        		
        		intent.putExtra("friend_id", friendId);
        		intent.putExtra("request_id", requestId);
        		intent.putExtra("user_id", user_id);
        		
        		intent.putExtra("notification_id", String.valueOf(notificationId));
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setContentTitle("New meet request");
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	else if(item.getNotificationType().equalsIgnoreCase("friend"))
 	   		{
        		// Friend requests parse the same three-part element id; the title stays the one
        		// chosen in onHandleIntent.
        		Intent intent = new Intent(this, NotificationFriendActivity.class);
   	   			
   	   			String idS = item.getNotificationTypeId();
	   	   		
	   	   		// split into request_id, user_id and friend_id
	   	   		String[] m = idS.split("_");
	   	   		String requestId = m[0];
	   	   		String user_id = m[1];
	   	   		String friendId = m[2];
	   	   		
   	   			Notifications notification = new Notifications();
   	   			notification.setNotificationTypeId(item.getNotificationTypeId());
   	   			notification.setNotificationType("friend");
   	   			notification.setNotificationText(item.getNotificationText());
   	   			notification.setIsSeen("0");
   	   			notification.setIsDeleted("0");
   	   			
   	   			db.addNotification(notification);
   	   			Notifications newNotification = db.getNotificationByTypeIdAndType(item.getNotificationTypeId(), "friend");
   	   			int notificationId = newNotification.getId();
        		
        		intent.putExtra("friend_id", friendId);
        		intent.putExtra("request_id", requestId);
        		intent.putExtra("user_id", user_id);
        		
        		intent.putExtra("notification_id", String.valueOf(notificationId));
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	else if(item.getNotificationType().equalsIgnoreCase("friend_accepted"))
 	   		{
        		Intent intent = new Intent(this, NotificationFriendAcceptedActivity.class);
   	   			
   	   			String idS = item.getNotificationTypeId();
	   	   		
	   	   		// split into user_id and name
	   	   		String[] m = idS.split("_");
	   	   		// Element id is "userId_name"; a name containing an underscore keeps only its
	   	   		// first part, e.g. "34_Ann_Lee" gives user 34 and name "Ann".
	   	   		String userId = m[0];
	   	   		String name = m[1];
	   	   		String userImage = item.getObjectImage();
	   	   		
	   	   	    Friends friend = new Friends();
		         
				friend.setUserId(userId);
				friend.setName(name);
				friend.setImageThumb(userImage);
				friend.setIsDeleted("0");
				
				if(userId != null)
				{
					// A returned record with a null user id means no such friend exists locally,
					// so the friend is inserted; otherwise the stored one is updated.
					Friends existingFriend = db.getFriendByFriendId(userId);
					if(existingFriend.getUserId() == null)
					{
						db.addFriend(friend);
						
					}
					else
					{
						db.updateFriendByFriendId(friend);
						db.close();
			    	}					    	
				}
				
				// The main screen's friend list may not exist while the app is in the background.
				// Any failure here is ignored so the notification still posts. The list and its
				// adapter belong to the UI thread, so the change is posted to it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
				try
	   	   		{
	   	   			// The Runnable reads userId, name and userImage, which are never reassigned.
	   	   			// The new friend goes in at position 0 so it appears first in the list.
	   	   			final HashMap<String, String> map = new HashMap<String, String>();
	   	   			map.put("id", userId);
	   	   	        // adding each child node to HashMap key => value
	   	   	        map.put("name", name);
	   	   	        map.put("about", "");
	   	   	        map.put("image_url", userImage);
	   	   	        
	   	   	        MainActivity.friendList.add(0, map);
	   	   	        MainActivity.adapterFriendList.notifyDataSetChanged();
	   	   		}
	   	   		catch(Exception e)
	   	   		{
	   	   		}
					}
				});
	   	   		
   	   			Notifications notification = new Notifications();
   	   			// This row is keyed by the user id alone, not the full element id, and the lookup
   	   			// below uses the same key.
   	   			notification.setNotificationTypeId(userId);
   	   			notification.setNotificationType("friend_accepted");
   	   			notification.setNotificationText(item.getNotificationText());
   	   			notification.setIsSeen("0");
   	   			notification.setIsDeleted("0");
   	   			
   	   			db.addNotification(notification);
   	   			Notifications newNotification = db.getNotificationByTypeIdAndType(userId, "friend_accepted");
   	   			int notificationId = newNotification.getId();
        		
        		intent.putExtra("user_id", userId);
        		
        		intent.putExtra("notification_id", userId);
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	else if(item.getNotificationType().equalsIgnoreCase("custom_push"))
 	   		{
        		// Custom pushes store no row; the screen gets the image and text directly through
        		// extras.
        		Intent intent = new Intent(this, NotificationCustomPushActivity.class);
   	   			 	   			
	   	   		String userImage = item.getObjectImage();
	   	   		String text = item.getNotificationText();
        		
        		intent.putExtra("object_image", userImage);
        		
        		intent.putExtra("object_text", text);
        		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				
				mBuilder.setAutoCancel(true);
				
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
   	   		}
        	
 	   		else if(item.getNotificationType().equalsIgnoreCase("message"))
 	   		{
 	   			// Static fields let other screens see that a chat message arrived and from whom.
 	   			isNotification = true;
 	   			notificationId = item.getNotificationTypeId();
 	   			profileUserId = item.getObjectId();
 	   			
 	   			Notifications notification = new Notifications();
 	   			notification.setNotificationTypeId(item.getNotificationTypeId());
 	   			notification.setNotificationType("message");
 	   			notification.setNotificationText(item.getNotificationText());
 	   			notification.setObjectImage(item.getObjectImage());
 	   			notification.setObjectId(profileUserId);
 	   			// The stored row gets an empty author id.
 	   			notification.setAuthorId("");
 	   			notification.setIsSeen("0");
 	   			notification.setIsDeleted("0");
 	   			
 	   			//Add notification
 	   			db.addNotification(notification);
 	   			
 	   		    // Row shape for the shared message list: the last three fields are empty strings.
 	   		    final HashMap<String, String> map = new HashMap<String, String>();
 	   			
 	   			map.put("notification_id", notificationId);
 	   			map.put("notification_type", "message");
 	   			map.put("notification_text", item.getNotificationText());
 	   			map.put("object_id", profileUserId);
 	   			map.put("user_image", item.getObjectImage());
 	   			map.put("author_id", item.getAuthorId());
 	   			
 	   			map.put("accepted", "");
 	   			map.put("is_seen", "");
 	   			map.put("is_deleted", "");
 	   			
 	   			// When the profile screen is in front with the message box open, the message goes
 	   			// into its list. The screen is then restarted with refresh "true" instead of
 	   			// waiting for a tap. That notification builder only sets the icon and the sound.
 	   			if(ProfileActivity.active)
    			{
    				// Four outcomes follow: profile screen open with its message box, profile open
    				// without it, message screen open on this sender, or none of these; only the
    				// last two outer cases differ in which flag is tested first.
    				if(ProfileActivity.messageBoxOpened) 
        			{	
	 	   				NotificationCompat.Builder mBuilderMessage = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_ico).setSound(alarmSound);
	        			
	 	   				Intent intent = new Intent(this, ProfileActivity.class);
	        			// The shared list is changed from the service's worker thread, before the
	        			// screen is restarted with refresh set.
	        			LazyAdapterMessages.data.add(map);
        
	        			intent.putExtra("notification_id", notificationId);
	        			intent.putExtra("user_id", profileUserId);
	        			intent.putExtra("distance", "");
	        			intent.putExtra("refresh", "true");
	        			// An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK.
	        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			
	        			mBuilderMessage.setAutoCancel(true);
	        			
	        			// No content intent is attached; the post under id 1 only plays the sound
	        			// and replaces the earlier notification.
	        			mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilderMessage.build());
	        			startActivity(intent);
        		    }
    				else
    				{
    					// Profile screen open without its message box: a tappable notification
    					// opens the message screen for this sender instead.
    					Intent intent = new Intent(this, NotificationMessageActivity.class); 	   	   			
   	   	   				intent.putExtra("notification_id", notificationId);
   	   	   				intent.putExtra("profile_id", profileUserId);
		   	   		
   	   	   				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
   	   	   			    mBuilder.setAutoCancel(true);
					
   	   	   				mBuilder.setContentIntent(contentIntent);
	   		   		
   	   	   				mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
    				}
    				
 	  		   	}
        		else
        		{
        			// Profile screen is not active, so the check on active inside this block takes
        			// its else path unless that flag changes in between.
        			if(ProfileActivity.messageBoxOpened) 
        			{	
        				if(ProfileActivity.active)
        				{
        					NotificationCompat.Builder mBuilderMessage = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_ico).setSound(alarmSound);
        					
        					Intent intent = new Intent(this, ProfileActivity.class);
        					LazyAdapterMessages.data.add(map);
        					
        					intent.putExtra("notification_id", notificationId);
        					intent.putExtra("user_id", profileUserId);
        					intent.putExtra("distance", "");
        					intent.putExtra("refresh", "true");
        					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        					
        					mBuilderMessage.setAutoCancel(true);
        					
        					mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilderMessage.build());
        					startActivity(intent);
        					
        				}
        				else
        				{
        					// Tapping opens the message screen with the element id and sender id,
        					// the same as the other fallbacks.
        					Intent intent = new Intent(this, NotificationMessageActivity.class); 	   	   			
	   	   					intent.putExtra("notification_id", notificationId);
	   	   					intent.putExtra("profile_id", profileUserId);
	              		   			
	   	   					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	   	   					mBuilder.setAutoCancel(true);		 				
	   	   					mBuilder.setContentIntent(contentIntent);
		   		   		
	   	   					mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
        				}
 	  		   		}
 	   				else
 	   				{
 	   					// The message screen is refreshed in place only when it is active and
 	   					// shows this sender's conversation. The object id is never null here because it went
 	   					// through string concatenation.
 	   					if(NotificationMessageActivity.active && (profileUserId.equalsIgnoreCase(NotificationMessageActivity.profileId)))
 	   					{
 	   						// Same quiet notification as the profile case: icon and sound, no
 	   						// title, text or content intent.
 	   						NotificationCompat.Builder mBuilderMessage = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notification_ico).setSound(alarmSound);
        			
 	   						Intent intent = new Intent(this, NotificationMessageActivity.class);
 	   						LazyAdapterMessages.data.add(map);

 	   						// The restart passes only the sender id and refresh, with no
 	   						// notification_id extra.
 	   						intent.putExtra("profile_id", profileUserId);
 	   						intent.putExtra("refresh", "true");
 	   						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			
 	   						mBuilderMessage.setAutoCancel(true);
        			
 	   						mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilderMessage.build());
 	   						startActivity(intent);
 	   					}
 	   					else
 	   					{
 	   						// Any other situation, including another sender's conversation being
 	   						// open, gets a normal tappable notification to the message screen.
 	   						Intent intent = new Intent(this, NotificationMessageActivity.class); 	   	   			
    	   					intent.putExtra("notification_id", notificationId);
    	   					intent.putExtra("profile_id", profileUserId);
		   	   		
    	   					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    	   			    	mBuilder.setAutoCancel(true);
					
    	   					mBuilder.setContentIntent(contentIntent);
	   		   		
    	   					mNotificationManager.notify(GCMNotificationIntentService.ID, mBuilder.build());
 	   					}

 	   				}
        		}
        		
        		
 	   		}
	   	
        }
    }
}
