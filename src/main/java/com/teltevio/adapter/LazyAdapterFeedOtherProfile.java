/*
 * Renders a profile's activity feed in a ListView, where each row is a status, a status with an
 * image, a comment on a status, a like on a status or a check-in. Each row is a string map in the
 * shared static list, and its "entity_type" picks one of five layouts; views are recycled through
 * a per-layout holder stored as the row view's tag. Taps on a row open profiles, places, a delete
 * prompt, a full-screen image or the comment dialog. GetStatusCommentsAndLikesTask fetches
 * comments and like state over HTTP and then builds that dialog. PostStatusLikeTask toggles a
 * like, then writes the server's answer into the local database and the list entry and asks
 * ProfileActivity.adapter to redraw. Both tasks share this adapter's progress dialog and database
 * handler.
 */
package com.teltevio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.PlaceActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Feed;
import com.teltevio.model.StatusComments;
import com.teltevio.task.DeleteFeedTask;
import com.teltevio.task.GetFeedDataByFeedIdTask;
import com.teltevio.task.GetStatusLikesTask;
import com.teltevio.task.PostCommentTask;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class LazyAdapterFeedOtherProfile extends BaseAdapter{
	/**
	 * Rows are read from this list by position. It is static, so each new adapter replaces the
	 * list seen by every instance, and PostStatusLikeTask writes updated rows back into it at the
	 * position it captured.
	 */
	public static ArrayList<HashMap<String, String>> data;
	/**
	 * Static and reassigned by every constructor call, so all instances inflate with the inflater
	 * of the most recently built adapter's activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	ListView listStatusComments;
	/**
	 * Assigned when the comment dialog is built and read when its send button is tapped, so it
	 * always refers to the text box of the latest dialog.
	 */
	public static EditText et;
    /**
     * Shared by both task types: each onPreExecute stores a new dialog here, and each
     * onPostExecute dismisses whatever this field holds at that moment.
     */
    ProgressDialog progressDialog;
    ImageButton send;
    ImageButton close;
    /**
     * Assigned in GetStatusCommentsAndLikesTask.onPostExecute, and its close button dismisses it
     * through this field. getView declares a local of the same name that shadows it.
     */
    Dialog dialog;
    Dialog dialogDeleteFeed;
    private Activity activity;
    DatabaseHandler db;
    /**
     * Both values are written by GetStatusCommentsAndLikesTask.doInBackground and read by its
     * onPostExecute.
     */
    String statusLikeNumber;
    String meLikeStatus;
    String statusComment;
    String statusId;
    /**
     * Comment rows for the comment dialog, with keys user_id, image_url and status_text. The
     * dialog's item-click handler indexes into it by list position.
     */
    public static ArrayList<HashMap<String, String>> postList;
    public static ArrayList<HashMap<String, String>> likesList;
    public static ListView listStatusLikes;
    public static LazyAdapterStatusComments adapterStatusComments;
    public static LazyAdapterStatusLikes adapterStatusLikes;
	/**
	 * The row map last looked up by getItemViewType or getView. It is static and overwritten on
	 * every call, so it is only meaningful inside a single getView call.
	 */
	public static HashMap<String, String> item = new HashMap<String, String>(); 
    TimeZone tz = TimeZone.getDefault();
    String timeZone = tz.getID();
    /**
     * Set while binding status rows and when comments are parsed. PostStatusLikeTask declares its
     * own field of this name, so its writes never reach this one.
     */
    Boolean liked = false;
    String userId = null;
    String feedId;
    String entityType;
	
	/**
	 * Caches the views of a plain status row together with that row's values. Listeners capture
	 * the holder, so a tap reads the values of whichever row was most recently bound to the view.
	 */
	private static class ViewHolderStatus
	{
		public TextView time;		
		public TextView status;			
		public TextView userName;
		public TextView commentNumber;
		public TextView likeNumber;
		public ImageView statusLiked;
		public ImageView userImage;
		public ImageView comments;
		public String statusId;
		public String timePassed;
		public String feedId;
		public int position;
		public String statusType;
		public String isLiked;
		public String statusText;
		public String subjectName;
		public String userImageUrl;
		public String likeNumberString;
		public String commentNumberString;		
		public TextView delete;
		public String entityValue;
		public String objectId;
		public String userId;	
	}
	
	/**
	 * Same role as ViewHolderStatus for a status row that carries an image; statusImageUrl feeds
	 * both the thumbnail and the full-screen dialog.
	 */
	private static class ViewHolderStatusImage
	{
		public TextView time;		
		public TextView status;				
		public TextView commentNumber;
		public TextView likeNumber;
		public ImageView statusImage;
		public ImageView statusLiked;
		public ImageView userImage;
		public ImageView comments;
		public String statusId;
		public String timePassed;
		public String feedId;
		public int position;
		public String statusType;
		public String isLiked;
		public String statusText;
		public String subjectName;
		public String userImageUrl;
		public String statusImageUrl;
		public String likeNumberString;
		public String commentNumberString;		
		public TextView delete;
		public String userId;
	}
	
	/**
	 * Holder for a "statuslike" row. objectId decides whether delete is shown, and userId is the
	 * target of the picture tap.
	 */
	private static class ViewHolderLike
	{
		public TextView time;
		public TextView userName;
		public ImageView userImage;
		public TextView owner;
		public TextView delete;
		public String timePassed;
		public String objectId;
		String subjectName;
		String userImageUrl;
		String userId;
		public int position;
		String ownerName;
		public String feedId;
	}
	
	/**
	 * Holder for a "statuscomment" row. userName is looked up on every bind rather than once at
	 * inflation.
	 */
	private static class ViewHolderStatusComment
	{
		public TextView time;
		public TextView userName;
		public ImageView userImage;	
		public TextView owner;
		public TextView delete;
		public String timePassed;
		public String subjectName;
		public String objectName;
		public String objectId;		
		public int position;
		public String feedId;
		public String userImageUrl;
	}	
	
	/**
	 * Holder for a "checkin" row, where placeId and placeName come from the row's object_id and
	 * object_name.
	 */
	private static class ViewHolderCheckIn
	{
		public TextView time;
		public TextView userName;	
		public TextView status;
		public TextView place;	
		public ImageView userImage;
		
		public String subjectName;
		public String timePassed;			
		public int position;
		public String feedId;
		public String placeId;
		public String placeName;
		public String userImageUrl;
		public TextView delete;	
		public String userId;
	}
	/**
	 * Stores the activity and list, then configures the shared image loader with disk and memory
	 * caching, exact stretched scaling, a weak-reference memory cache and a disk cache of 100 *
	 * 1024 * 1024 = 104,857,600 bytes.
	 */
	public LazyAdapterFeedOtherProfile(Activity a, ArrayList<HashMap<String, String>> d) {      
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     // UNIVERSAL IMAGE LOADER SETUP  
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
                .cacheOnDisc(true).cacheInMemory(true)  
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  
                .build();  
  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(a.getApplicationContext())  
                .defaultDisplayImageOptions(defaultOptions)  
                .memoryCache(new WeakMemoryCache())  
                .discCacheSize(100 * 1024 * 1024).build();  
  
        // init configures the process-wide ImageLoader singleton that the imageLoader field refers
        // to.
        ImageLoader.getInstance().init(config);  
  
     // END - UNIVERSAL IMAGE LOADER SETUP  
        

        imageLoader = ImageLoader.getInstance();
        // One handler is shared by getView's callers and both tasks; the tasks close it after each
        // read.
        db = new DatabaseHandler(a);
        
    }
	
	/**
	 * Maps entity_type to a layout index, ignoring case: status 0, statuscomment 1, statuslike 2,
	 * checkin 3, statusimage 4, profilelike 5. For example, "StatusImage" gives 4. A row without
	 * entity_type gives 0 and is drawn as a status, while any other value gives -1, which ListView
	 * treats as a type it never recycles.
	 */
	@Override
	public int getItemViewType(int position) {
		int tmp = 0;
		// Also overwrites the static item field as a side effect.
		item = data.get(position);
		if(item.get("entity_type") != null)
		{
			if(item.get("entity_type").equalsIgnoreCase("status"))
			{
				tmp = 0;
			}
			else if(item.get("entity_type").equalsIgnoreCase("statuscomment"))
			{
				tmp = 1;
			}
			else if (item.get("entity_type").equalsIgnoreCase("statuslike"))
			{
				tmp = 2;
			}
			else if (item.get("entity_type").equalsIgnoreCase("checkin"))
			{
				tmp = 3;
			}
			else if (item.get("entity_type").equalsIgnoreCase("statusimage"))
			{
				tmp = 4;
			}
			else if (item.get("entity_type").equalsIgnoreCase("profilelike"))
			{
				tmp = 5;
			}
			else
				tmp = -1;
		}
		return tmp;
	}

	/**
	 * Covers types 0 through 5 returned by getItemViewType; a new row type needs this count, the
	 * mapping and getView's switch updated together.
	 */
	@Override
	public int getViewTypeCount() {			
		return 6;
	}
	
	/**
	 * Returns the same count as getViewTypeCount but overrides nothing in BaseAdapter.
	 */
	public int getItemTypeCount() {			
		return 6;
	}
	
	@Override
	public int getCount() {					
		return data.size();
	}

	/**
	 * Returns the boxed position rather than the row map, so code that needs the row data reads
	 * data directly.
	 */
	@Override
	public Object getItem(int position) {		
		return position;
	}

	@Override
	public long getItemId(int position) {		
		return position;		
	}		


	/**
	 * Builds or rebinds one row. When convertView is null, the row's layout is inflated and its
	 * views are cached in a new holder; otherwise the holder is taken from the tag. ListView only
	 * passes back a convertView of the same view type, which is why each cast matches. Values are
	 * then copied from the row map into the holder, the views are filled, and the listeners are
	 * attached again on every bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;		
		item = data.get(position);
		// A fresh dialog for this bind, captured by the comment listeners. They give it content
		// and a title, but the dialog that actually appears is the one
		// GetStatusCommentsAndLikesTask builds.
		final Dialog dialog = new Dialog(activity);
		
		
		int type = getItemViewType(position);
		switch (type) {
		case 0:		
			
			ViewHolderStatus holderStatus;
			if(convertView == null){
				vi = inflater.inflate(R.layout.activity_main_list_row_status, parent, false);
				holderStatus = new ViewHolderStatus();
				holderStatus.statusLiked = (ImageView)vi.findViewById(R.id.likedStatus);
				holderStatus.likeNumber = (TextView)vi.findViewById(R.id.likesNumber);
				holderStatus.commentNumber = (TextView)vi.findViewById(R.id.commentNumber);				
				holderStatus.userName = (TextView)vi.findViewById(R.id.activityUser);
				holderStatus.comments = (ImageButton)vi.findViewById(R.id.comments_ico);
				holderStatus.time = (TextView)vi.findViewById(R.id.time);
				holderStatus.status = (TextView)vi.findViewById(R.id.activityStatus);
				holderStatus.delete = (TextView)vi.findViewById(R.id.delete);
				holderStatus.userImage = (ImageView)vi.findViewById(R.id.userImage);				
				vi.setTag(holderStatus);
			}
			else
			{
				holderStatus=(ViewHolderStatus)vi.getTag();				
			}
			
			
			// The holder remembers which data index it shows so that delete and like tasks act on
			// that position.
			holderStatus.position = position;
			holderStatus.timePassed = calculateFriendlyTime(item.get("timestamp"));
			holderStatus.statusId = item.get("entity_id");
			holderStatus.feedId = item.get("feed_id");
			holderStatus.isLiked = item.get("status_is_liked");
			holderStatus.statusText = item.get("entity_value");
			holderStatus.statusType = item.get("entity_type");
			holderStatus.subjectName = item.get("subject_name");
			holderStatus.userImageUrl = item.get("image");
			holderStatus.likeNumberString = item.get("like_no");
			holderStatus.commentNumberString = item.get("comment_no");			
			holderStatus.entityValue = item.get("entity_value");
			holderStatus.objectId = item.get("object_id");
			holderStatus.userId = item.get("user_id");
			
			holderStatus.time.setText(holderStatus.timePassed);			
			holderStatus.userName.setText(holderStatus.subjectName);
			
			
			
			holderStatus.commentNumber.setText(holderStatus.commentNumberString);
			
			holderStatus.likeNumber.setText(holderStatus.likeNumberString);					
			holderStatus.status.setText(holderStatus.entityValue);
			// A final reference for the anonymous listeners. Because the holder belongs to the
			// view, recycling the view before a tap makes the listener read the newly bound row.
			final ViewHolderStatus status = holderStatus;
			
			// Both the comment icon and the comment count open the comment dialog for this status.
			holderStatus.comments.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.setContentView(R.layout.dialog_status_comment);
					dialog.setTitle("Comment");
					new GetStatusCommentsAndLikesTask(status).execute();
				}
			});
			
			holderStatus.commentNumber.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.setContentView(R.layout.dialog_status_comment);
					dialog.setTitle("Comment");
					new GetStatusCommentsAndLikesTask(status).execute();
				}
			});
			
			// status_is_liked equal to "1" in any case shows the filled like icon; null or any
			// other value shows the outline icon.
			if(holderStatus.isLiked != null && holderStatus.isLiked.equalsIgnoreCase("1"))
			{
				if(holderStatus.position == position)
				{
					holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslike);
					liked = true;
				}
			}
			else
			{
				liked = false;
				holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslikenot);
			}
				
				
			holderStatus.statusLiked.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					// Runs on the thread pool so a like request is not queued behind other
					// AsyncTasks on the default serial executor.
					new PostStatusLikeTask(status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					
				}			
			});
			holderStatus.userImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the poster's picture opens ProfileActivity with the user id and an
					// empty distance, except for the signed-in user's own rows.
					if(!MainActivity.getCurrentUserId().equals(status.userId))
					{
						Intent i = new Intent(activity, ProfileActivity.class);
						i.putExtra("user_id", status.userId);
						i.putExtra("distance", "");
						activity.startActivity(i);
					}
					
				}
			}); 
			
			// Delete is offered only on the signed-in user's own rows. For statuses, status images
			// and check-ins this compares user_id; comment and like rows compare object_id
			// instead.
			if(!MainActivity.getCurrentUserId().equals(holderStatus.userId))
			{
				holderStatus.delete.setVisibility(View.GONE);
			}
			else
			{
				
				holderStatus.delete.setVisibility(View.VISIBLE);
				holderStatus.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteFeedDialog(status.feedId, status.position);
					}
				});
			}
			
			imageLoader.displayImage(holderStatus.userImageUrl, holderStatus.userImage);
			
						
			break;
		// Comment row: shows the commenter, the time and whose status it was, and opens the
		// commented feed when the owner label is tapped.
		case 1:	
			
			ViewHolderStatusComment holderStatusComment;
			if(convertView == null){
				vi = inflater.inflate(R.layout.activity_main_list_row_statuscomment, parent, false);
				holderStatusComment = new ViewHolderStatusComment();
				holderStatusComment.owner = (TextView)vi.findViewById(R.id.statusOwner);	
				holderStatusComment.userImage = (ImageView)vi.findViewById(R.id.userImage);
				holderStatusComment.time = (TextView)vi.findViewById(R.id.time);
				holderStatusComment.delete = (TextView)vi.findViewById(R.id.delete);
				vi.setTag(holderStatusComment);
			}
			else
			{
				holderStatusComment=(ViewHolderStatusComment)vi.getTag();				
			}
			
			
			holderStatusComment.position = position;
			holderStatusComment.feedId = item.get("feed_id");
			holderStatusComment.objectId = item.get("object_id");
			holderStatusComment.userImageUrl = item.get("image");
			// Looked up on every bind because the holder is not given this view when it is
			// created.
			holderStatusComment.userName = (TextView)vi.findViewById(R.id.activityUser);			
			holderStatusComment.timePassed = calculateFriendlyTime(item.get("timestamp"));
			holderStatusComment.objectName = item.get("object_name");
			holderStatusComment.subjectName = item.get("subject_name");
			
			// Names longer than ten characters are cut; a 14-character name "ABCDEFGHIJKLMN" shows
			// as "ABCDEFGHIJ.".
			holderStatusComment.userName.setText(shortenName(holderStatusComment.subjectName, 10));			
			imageLoader.displayImage(holderStatusComment.userImageUrl, holderStatusComment.userImage);
			holderStatusComment.time.setText(holderStatusComment.timePassed);
			// Shows object_name followed by "'s status".
			holderStatusComment.owner.setText(holderStatusComment.objectName + "'s status");
			final ViewHolderStatusComment commentHolder = holderStatusComment;
			holderStatusComment.owner.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Passes the feed id, the type string "statuscomment" and the row's image url
					// as the task's three execute arguments.
					new GetFeedDataByFeedIdTask(activity).execute(commentHolder.feedId,"statuscomment", commentHolder.userImageUrl);
					
				}
			});
			
			if(!MainActivity.getCurrentUserId().equals(holderStatusComment.objectId))
			{
				holderStatusComment.delete.setVisibility(View.GONE);
			}
			else
			{
				
				holderStatusComment.delete.setVisibility(View.VISIBLE);
				holderStatusComment.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteFeedDialog(commentHolder.feedId, commentHolder.position);
					}
				});
			}
			
			break;
			
		// Like row for a "statuslike" entry, drawn with the status_profile_like layout; the owner
		// label opens the liked feed.
		case 2:
			
			ViewHolderLike holderLike;
			if(convertView == null){
				vi = inflater.inflate(R.layout.activity_main_list_row_status_profile_like, parent, false);
				holderLike = new ViewHolderLike();
				holderLike.userName = (TextView)vi.findViewById(R.id.activityUser);
				holderLike.owner = (TextView)vi.findViewById(R.id.statusOwner);
				holderLike.userImage = (ImageView)vi.findViewById(R.id.userImage);		
				holderLike.delete = (TextView)vi.findViewById(R.id.delete);
				vi.setTag(holderLike);
			}					
			else					
			{
				holderLike=(ViewHolderLike)vi.getTag();
			}
			
			holderLike.position = position;
			holderLike.feedId = item.get("feed_id");
			holderLike.subjectName = item.get("subject_name");
			holderLike.userName.setText(shortenName(holderLike.subjectName, 10));							
			holderLike.ownerName = item.get("object_name");
			holderLike.userImageUrl = item.get("image");
			holderLike.objectId = item.get("object_id");			
			holderLike.userId = item.get("user_id");
			// Like the comment row's name view, the time view is looked up on every bind rather
			// than cached at inflation.
			holderLike.time = (TextView)vi.findViewById(R.id.time);
			holderLike.timePassed = calculateFriendlyTime(item.get("timestamp"));
			
			imageLoader.displayImage(holderLike.userImageUrl, holderLike.userImage);
			holderLike.owner.setText(holderLike.ownerName + "'s status");
			
			holderLike.time.setText(holderLike.timePassed);
			final ViewHolderLike like = holderLike;
			
			holderLike.owner.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Same call as the comment row, but with the type string "statuslike".
					new GetFeedDataByFeedIdTask(activity).execute(like.feedId,"statuslike", like.userImageUrl);
				}
			});
			
			if(!MainActivity.getCurrentUserId().equals(holderLike.objectId))
			{
				holderLike.delete.setVisibility(View.GONE);
			}
			else
			{
				
				holderLike.delete.setVisibility(View.VISIBLE);
				holderLike.delete.setVisibility(View.VISIBLE);
				holderLike.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteFeedDialog(like.feedId, like.position);
					}
				});
			}
			
			holderLike.userImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!MainActivity.getCurrentUserId().equals(like.userId))
					{
						Intent i = new Intent(activity, ProfileActivity.class);
						i.putExtra("user_id", like.userId);
						i.putExtra("distance", "");
						activity.startActivity(i);
					}
					
				}
			});
			
			
			break;
			
		// Check-in row: the user, the place name and the time; tapping the place opens
		// PlaceActivity.
		case 3:	
			
			
			ViewHolderCheckIn holderCheckIn;
			if(convertView == null){
				vi = inflater.inflate(R.layout.activity_main_list_row_checkin, parent, false);
				holderCheckIn = new ViewHolderCheckIn();
				holderCheckIn.userName = (TextView)vi.findViewById(R.id.activityUser);
				holderCheckIn.place = (TextView)vi.findViewById(R.id.place);
				holderCheckIn.userImage = (ImageView)vi.findViewById(R.id.userImage);
				holderCheckIn.time = (TextView)vi.findViewById(R.id.time);
				holderCheckIn.delete = (TextView)vi.findViewById(R.id.delete);
				vi.setTag(holderCheckIn);
			}
			else
			{
				holderCheckIn=(ViewHolderCheckIn)vi.getTag();
				
			}
			
			holderCheckIn.position = position;
			holderCheckIn.feedId = item.get("feed_id");
			holderCheckIn.subjectName = item.get("subject_name");
			holderCheckIn.userImageUrl = item.get("image");
			imageLoader.displayImage(holderCheckIn.userImageUrl, holderCheckIn.userImage);
			holderCheckIn.placeId = item.get("object_id");
			holderCheckIn.placeName = item.get("object_name");
			holderCheckIn.userId = item.get("user_id");
			holderCheckIn.timePassed = calculateFriendlyTime(item.get("timestamp"));
			holderCheckIn.time.setText(holderCheckIn.timePassed);
			
			
			
			
			holderCheckIn.userName.setText(shortenName(holderCheckIn.subjectName, 10));
			
			holderCheckIn.place.setText(holderCheckIn.placeName);
			
			final ViewHolderCheckIn checkIn = holderCheckIn;
			
			holderCheckIn.place.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Sends the place id and name from the row with an empty address.
					Intent intent = new Intent(activity, PlaceActivity.class);
					intent.putExtra( "placeId", checkIn.placeId);
					intent.putExtra( "placeName", checkIn.placeName);
					intent.putExtra( "placeAddress", "");
					activity.startActivity(intent);
				}
			});
			
			if(!MainActivity.getCurrentUserId().equals(holderCheckIn.userId))
			{
				holderCheckIn.delete.setVisibility(View.GONE);
			}
			else
			{
				
				holderCheckIn.delete.setVisibility(View.VISIBLE);
				holderCheckIn.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteFeedDialog(checkIn.feedId, checkIn.position);
					}
				});
			}
			break;
			
		// Status row with a picture: like, comment, delete and profile behave as on plain status
		// rows, and tapping the picture opens it full screen.
		case 4:		
			
			ViewHolderStatusImage holderStatusImage;
			if(convertView == null){
				vi = inflater.inflate(R.layout.activity_main_list_row_status_image, parent, false);
				holderStatusImage = new ViewHolderStatusImage();
				holderStatusImage.status = (TextView)vi.findViewById(R.id.activityStatus);
				holderStatusImage.statusLiked = (ImageView)vi.findViewById(R.id.likedStatus);
				holderStatusImage.likeNumber = (TextView)vi.findViewById(R.id.likesNumber);
				holderStatusImage.commentNumber = (TextView)vi.findViewById(R.id.commentNumber);
				holderStatusImage.userImage = (ImageView)vi.findViewById(R.id.userImage);
				holderStatusImage.statusImage = (ImageView)vi.findViewById(R.id.image);
				holderStatusImage.comments = (ImageButton)vi.findViewById(R.id.imageComments);
				holderStatusImage.time = (TextView)vi.findViewById(R.id.time);
				holderStatusImage.delete = (TextView)vi.findViewById(R.id.delete);
				vi.setTag(holderStatusImage);
			}
			else
			{
				holderStatusImage=(ViewHolderStatusImage)vi.getTag();				
			}
			
			
			holderStatusImage.position = position;
			holderStatusImage.timePassed = calculateFriendlyTime(item.get("timestamp"));
			holderStatusImage.userId = item.get("user_id");
			holderStatusImage.statusId = item.get("entity_id");
			holderStatusImage.feedId = item.get("feed_id");
			holderStatusImage.statusText = item.get("entity_value");
			holderStatusImage.subjectName = item.get("subject_name");
			holderStatusImage.userImageUrl = item.get("image");
			holderStatusImage.statusImageUrl = item.get("status_image");
			holderStatusImage.statusType = item.get("entity_type");
			holderStatusImage.commentNumberString = item.get("comment_no");
			holderStatusImage.likeNumberString = item.get("like_no");
			holderStatusImage.isLiked = item.get("status_is_liked");
			holderStatusImage.statusText = item.get("entity_value");
			
			
			holderStatusImage.time.setText(holderStatusImage.timePassed);
			
			final ViewHolderStatusImage image = holderStatusImage;
			holderStatusImage.comments.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.setContentView(R.layout.dialog_status_comment);
					dialog.setTitle("Comment");
					new GetStatusCommentsAndLikesTask(image).execute();
					
				}
			});
			
			
			
			holderStatusImage.commentNumber.setText(holderStatusImage.commentNumberString);
			
			holderStatusImage.likeNumber.setText(holderStatusImage.likeNumberString);		
			
				
			// Uses the same like-state rule as plain status rows.
			if(holderStatusImage.isLiked != null && holderStatusImage.isLiked.equalsIgnoreCase("1"))
			{
				if(holderStatusImage.position == position)
					holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslike);
				liked = true;
			}
			else
			{
				liked = false;
				holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslikenot);
			}
			
			holderStatusImage.statusLiked.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					new PostStatusLikeTask(image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
					
			
			// Status text here is cut to forty characters plus a dot, while plain status rows show
			// entity_value in full.
			holderStatusImage.status.setText(shortenName(holderStatusImage.statusText, 40));
			
			
			holderStatusImage.userImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!MainActivity.getCurrentUserId().equals(image.userId))
					{
						Intent i = new Intent(activity, ProfileActivity.class);
						i.putExtra("user_id", image.userId);
						i.putExtra("distance", "");
						activity.startActivity(i);
					}
					
				}
			}); 
			
			if(!MainActivity.getCurrentUserId().equals(holderStatusImage.userId))
			{
				holderStatusImage.delete.setVisibility(View.GONE);
			}
			else
			{
				
				holderStatusImage.delete.setVisibility(View.VISIBLE);
				holderStatusImage.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDeleteFeedDialog(image.feedId, image.position);
					}
				});
			}
			
			// Opens the picture in an untitled dialog with a transparent background; tapping the
			// picture closes it.
			holderStatusImage.statusImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialogImageFullScreen = new Dialog(activity);
					dialogImageFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogImageFullScreen.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialogImageFullScreen.setContentView(R.layout.dialog_image_full_screen);
					ImageView imageFull = (ImageView)dialogImageFullScreen.findViewById(R.id.imageView);
					imageLoader.displayImage(image.statusImageUrl, imageFull);
					imageFull.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							dialogImageFullScreen.dismiss();
							
						}
					});
					dialogImageFullScreen.show();
				}
			});
			// Both images load asynchronously into the holder's views, which can be recycled for
			// other rows.
			imageLoader.displayImage(holderStatusImage.statusImageUrl, holderStatusImage.statusImage);
			imageLoader.displayImage(holderStatusImage.userImageUrl, holderStatusImage.userImage);
			break;		
		// A recycled view for type 5 is always one of these empty Views, since ListView only
		// returns views of the same type. Type -1 rows are never recycled, so each one gets a new
		// View.
		default:
			// profilelike and unknown types have no row of their own: an empty one
			if (vi == null)
				vi = new View(activity);
			break;
		}
		return vi;
	}
	
	/**
	 * Asks for confirmation before deleting a feed entry. The dialog is kept in a field so that
	 * both buttons dismiss the one currently shown; calling this again replaces it.
	 */
	public void showDeleteFeedDialog(final String feedId, final int position)
	{
		dialogDeleteFeed = new Dialog(activity);			
		dialogDeleteFeed.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 dialogDeleteFeed.setContentView(R.layout.dialog_custom_yes_no);
    	 TextView deleteMessage = (TextView)dialogDeleteFeed.findViewById(R.id.message);
    	 deleteMessage.setText(activity.getResources().getString(R.string.delete_feed_promt));
         Button yes = (Button)dialogDeleteFeed.findViewById(R.id.send);
         yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row's feed id and list position reach the task through its fields rather
				// than through execute arguments.
				DeleteFeedTask task = new DeleteFeedTask(activity);
				task.position = position;
				task.feedId = feedId;
				// The prompt is dismissed before the task starts.
				dialogDeleteFeed.dismiss();
				task.execute();				
			}
		});
         
         Button no = (Button)dialogDeleteFeed.findViewById(R.id.cancel);
         no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDeleteFeed.dismiss();				
			}
		});
         
         dialogDeleteFeed.show();
	}
	
	/**
	 * Loads a status's comments and like state, then shows the comment dialog. The constructors
	 * copy the holder's values when the task is created, so later rebinding of that holder does
	 * not affect the task. onPreExecute shows progress, doInBackground posts and parses, and
	 * onPostExecute builds the dialog; any execute arguments are ignored.
	 */
	public class GetStatusCommentsAndLikesTask extends AsyncTask<String, Void, ArrayList<StatusComments>> {
		String userName;
		String statusText;
	    Boolean isStatus = false;
	    Boolean isStatusImage = false;
	    String feedId;
	    int position;
	    String statusId;
	    String likeNo;
	    String statusType;
	    String userImage;
	    String imageUrl;
	    
	    public GetStatusCommentsAndLikesTask(ViewHolderStatus status) {
	    	this.feedId = status.feedId;
			this.userName = status.subjectName;
			this.statusId = status.statusId;
			this.statusText = status.statusText;
			this.likeNo = status.likeNumberString;
			this.statusType = status.statusType;
			this.userImage = status.userImageUrl;
			this.position = status.position;
			// Marks the task as coming from a plain status; PostCommentTask later receives this
			// flag as the string "true" or "false".
			this.isStatus = true;
		}
	    
	    public GetStatusCommentsAndLikesTask(ViewHolderStatusImage status) {
	    	this.feedId = status.feedId;
			this.userName = status.subjectName;
			this.statusId = status.statusId;
			this.statusText = status.statusText;
			this.likeNo = status.likeNumberString;
			this.userImage = status.userImageUrl;
			this.statusType = status.statusType;
			this.position = status.position;
			// Image rows leave isStatus false, so their comments are posted with "false".
			this.isStatusImage = true;
		}
	    
		@Override
		protected void onPreExecute() {
			 // The progress dialog can be cancelled with back, but no cancel listener is set, so
			 // the request keeps running.
			 progressDialog = new ProgressDialog(activity);  
		     progressDialog.setMessage("Loading");  
		     progressDialog.setCancelable(true);  
		     progressDialog.show();  
		}
		
		@Override
		protected  ArrayList<StatusComments> doInBackground(String... params) {
			
		    	String result= null;
		    	
		    	// Reads the signed-in user from the local database for the request, then closes
		    	// the handler straight away.
		    	AccountSettings currentUser = db.getCurrentUser();
		    	db.close();

				// Any failure here, whether a bad URI, a protocol error, I/O or anything else,
				// returns null, and onPostExecute then shows no dialog.
				try {
			    	HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
			    	HttpClient client = new DefaultHttpClient(httpParameters);
					HttpResponse response;
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "getStatusCommentsAndLikes.php"));

					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("status_id",statusId));
					postParameters.add(new BasicNameValuePair("user_id",currentUser.getUserId()));		
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					response = client.execute(postReq);
	
					//Checking response 
					if (response.getStatusLine().getStatusCode() == 200) {
						result = NetworkUtil.convertStreamToString(response.getEntity().getContent());
			        }
					if(result == null || result=="")
					{
						return null;
					}
				} catch (URISyntaxException e) {
						e.printStackTrace();
						return null;
				} catch (ClientProtocolException e) {
						e.printStackTrace();
						return null;
				} catch (IOException e) {
						e.printStackTrace();
						return null;
				} catch (Exception e) {
						e.printStackTrace();
						return null;
				}
			   
				JSONObject jsonObject;
				try {
					// Expects an object with a "status_comments" array and a "status_likes" array
					// whose first element holds like_number and whose second holds liked_status.
					// For {"status_likes":[{"like_number":"3"},{"liked_status":"0"}], ...} the
					// count becomes "3" and liked becomes false. A missing key or a shorter array
					// throws, and the task returns null.
					jsonObject = new JSONObject(result);
					JSONArray jsonArrComments = jsonObject.getJSONArray("status_comments");			
					JSONArray jsonArrLikes = jsonObject.getJSONArray("status_likes"); 
					// Written on the worker thread and read by onPostExecute; AsyncTask makes
					// these writes visible on the main thread.
					statusLikeNumber = jsonArrLikes.getJSONObject(0).getString("like_number");
					meLikeStatus = jsonArrLikes.getJSONObject(1).getString("liked_status");
					// "0" means not liked; any other value counts as liked.
					if(meLikeStatus.equalsIgnoreCase("0"))
					{
						liked = false;
					}
					else
					{
						liked = true;
					}
					
					ArrayList<StatusComments> list = new ArrayList<StatusComments>();        
					for (int i = 0; i < jsonArrComments.length(); i++) {
						StatusComments comment = StatusComments.fromJson(jsonArrComments.getJSONObject(i));
	        		        
						// Comments without a commenter id are left out of the list.
						if (comment.getCommentUserId() != null) { 				        	 
		        			list.add(comment);
		        		}
					}
					return list;
				} catch (Exception e1) {
		          e1.printStackTrace();
		          return null;
				}
		}
		
		@Override
		protected void onPostExecute(ArrayList<StatusComments> result) {		
			    super.onPostExecute(result);
			    progressDialog.dismiss();
			    
			    
			    // On a null result only the progress dialog is closed. An empty comment list still
			    // opens the dialog.
			    if(result != null)
			    {			
			    	// Each run builds a new dialog and stores it in the shared field, replacing
			    	// the previous reference.
			    	dialog = new Dialog(activity);  
				    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.setContentView(R.layout.dialog_status_comment);
			
					
					TextView fullName = (TextView)dialog.findViewById(R.id.fullName);
					fullName.setText(userName);
					TextView statusTextView= (TextView)dialog.findViewById(R.id.status_text);	 
					statusTextView.setText(statusText);    
					ImageView likedStatusView = (ImageView)dialog.findViewById(R.id.likedStatus);
					ImageView commentThumbImage = (ImageView) dialog.findViewById(R.id.userImage);
					
					imageLoader.displayImage(userImage, commentThumbImage);
					TextView likeNumberView = (TextView)dialog.findViewById(R.id.likeNumber);
					
					// Tapping the like count starts GetStatusLikesTask for this status id.
					likeNumberView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new GetStatusLikesTask(activity).execute(statusId);							
						}
					});
					
					// Shows, for example, "3 likes".
					likeNumberView.setText(statusLikeNumber + " likes");
						
					// Rebuilds the static comment rows that the new LazyAdapterStatusComments
					// below is given.
					postList = new ArrayList<HashMap<String, String>>();
					for(int i = 0 ; i< result.size(); i++)
					{
						HashMap<String, String> map = new HashMap<String, String>();						
						StatusComments comment = result.get(i);
						map.put("user_id", comment.getCommentUserId());
						map.put("image_url", comment.getUserImageUrl());
						map.put("status_text", comment.getCommentText());
						postList.add(map);
					}
					
					// Opening the dialog clears the local notifications of both kinds stored for
					// this status id.
					db.deleteNotificationByNotificationTypeIdAndType(statusId, "statuscomment");
					db.deleteNotificationByNotificationTypeIdAndType(statusId, "statuslike");
					close = (ImageButton)dialog.findViewById(R.id.close);				
					close.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
						}
					});
					listStatusComments = (ListView) dialog.findViewById(R.id.list);
					// The footer is added before setAdapter, because older Android releases reject
					// addFooterView once an adapter is set.
					View footer = activity.getLayoutInflater().inflate(R.layout.dialog_status_comment_footer, null);
					listStatusComments.addFooterView(footer);
					adapterStatusComments = new LazyAdapterStatusComments(activity, postList);
					
					
					// Positions 0 to postList.size()-1 are comments and the footer comes right
					// after. With three comments, for example, a tap at position 3 lands on the
					// footer.
					listStatusComments.setOnItemClickListener(new OnItemClickListener()
		    		{
		    			@Override
		    			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    			{          
		    				// the footer row has no comment behind it
		    				if(position >= postList.size())
		    				{
		    					return;
		    				}
		    		        String user_id = postList.get(position).get("user_id");		        
		    		        Intent intent = new Intent(activity, ProfileActivity.class);  
		    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		        intent.putExtra("user_id",String.valueOf(user_id));	 
		    		        intent.putExtra("distance", "");				
		    		        // Tapping one of the signed-in user's own comments opens nothing.
		    		        if(!user_id.equalsIgnoreCase(MainActivity.getCurrentUserId()))
		    				{
		    		        	activity.startActivityForResult(intent, 0);
		    				}		
		    			}
		    		});
					
					listStatusComments.setAdapter(adapterStatusComments);
					
					// Keep the parent from taking over scroll gestures on the comment list
					listStatusComments.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										v.getParent().requestDisallowInterceptTouchEvent(true);
										return false;
									}
								});
					
					send = (ImageButton)dialog.findViewById(R.id.send);
					
					// Stored in the static field, and the send listener reads its text at the
					// moment of the tap.
					et = (EditText)dialog.findViewById(R.id.comment_text);	
					
					send.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							statusComment = et.getText().toString();     		                                
	     		            // Arguments in order: status id, comment text, row position, isStatus
	     		            // as "true" or "false", and feed id.
	     		            new PostCommentTask(activity).execute(statusId,statusComment, String.valueOf(position), String.valueOf(isStatus),feedId);                                                                        
						}
					});
					
					dialog.show();				           			 		 
			  }
		}
	}

	/**
	 * Toggles the like on a status. It posts status_id, the user id and feed_id to
	 * postStatusLike.php and reads success, code and like_number from the reply. onPostExecute
	 * then updates the icon and count, rewrites the local Feed record and the list entry, and asks
	 * ProfileActivity.adapter to redraw. The holder is kept so its views can be updated after the
	 * reply.
	 */
	public class PostStatusLikeTask extends AsyncTask<String, Void, Boolean> {
		
	    String likeNo;
	    
	    String feedId = null;
	    int mPosition;
	    Boolean isStatusImage = false;
	    Boolean isStatus = false;
	    private ViewHolderStatus holderStatus;
	    private ViewHolderStatusImage holderStatusImage;
	    String statusId;
	    /**
	     * Separate from the adapter's field of the same name; only this task's onPostExecute reads
	     * it.
	     */
	    Boolean liked = false;
	    public PostStatusLikeTask(ViewHolderStatus h) {
			this.holderStatus = h;
			// The position at tap time. onPostExecute compares it with the holder's current
			// position and skips the update if the view has since been rebound to another row.
			this.mPosition = h.position;
			this.feedId = h.feedId;
			this.statusId = h.statusId;
			this.isStatus = true;
		}
	    
	    public PostStatusLikeTask(ViewHolderStatusImage h) {
			this.mPosition = h.position;
			this.holderStatusImage = h;
			this.feedId = h.feedId;
			this.statusId = h.statusId;
			this.isStatusImage = true;
		}

		@Override
		protected void onPreExecute() {
			 progressDialog = new ProgressDialog(activity);  
		     progressDialog.setMessage("Sending");  
		     progressDialog.setCancelable(true);  
		     progressDialog.show();  
		}
		
		@Override
		protected  Boolean doInBackground(String... params) {
			
		    	String result= null;
		    	Boolean likePosted = false;
		    	// Reads the user id from the local database before the request and then closes the
		    	// handler.
		    	AccountSettings user = db.getCurrentUser();
		    	db.close();
				try {
			    	HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
			    	HttpClient client = new DefaultHttpClient(httpParameters);
					HttpResponse response;
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postStatusLike.php"));

					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("status_id",statusId));
					postParameters.add(new BasicNameValuePair("user_id",user.getUserId()));
					postParameters.add(new BasicNameValuePair("feed_id",feedId));
					
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					response = client.execute(postReq);
	
					//Checking response 
					if (response.getStatusLine().getStatusCode() == 200) {
						result = NetworkUtil.convertStreamToString(response.getEntity().getContent());
			        }
				} catch (URISyntaxException e) {
						e.printStackTrace();
						likePosted = false;
				} catch (ClientProtocolException e) {
						e.printStackTrace();
						likePosted = false;
				} catch (IOException e) {
						e.printStackTrace();
						likePosted = false;
				} catch (Exception e) {
						e.printStackTrace();
						return false;
				}
				if(result == null || result=="")
				{
					return false;
				}
									
					      

		          JSONObject jsonObject = null;
		          try {
		        	// A reply of {"success":"1","code":"1","like_number":"4"} gives true, liked
		        	// true and count "4". Code 0 means the like was removed, and success other
		        	// than 1 gives false. Values go through parseInt, so non-numeric text throws
		        	// and the task returns false.
		        	jsonObject = new JSONObject(result);
		      		
		      		int success = Integer.parseInt(jsonObject.getString("success"));
		      		int code = Integer.parseInt(jsonObject.getString("code"));
		      		// like_number is read before success is checked, so a reply without it fails
		      		// even when success is 1.
		      		likeNo = jsonObject.getString("like_number");
		      		if(success == 1)
		      		{		      			
		      			likePosted = true;
		      			if(code == 1)
		      			{
		      				liked = true;
		      			}
		      			else
		      			{
		      				liked = false;
		      			}
		      		}
		      						      			
		      		return likePosted;
		      	} catch (Exception e1) {
		          e1.printStackTrace();
		          return false;
		      	}
		}
	
	/**
	 * A false result only closes the progress dialog. On success, and only while the holder still
	 * shows the captured position, the row is updated from the local feed record and the server's
	 * count.
	 */
	@Override
	protected void onPostExecute(Boolean result) {		
		 super.onPostExecute(result);
		 progressDialog.dismiss();
		 // The signed-in user's id becomes the object_id of the rewritten row and feed record.
		 AccountSettings u = db.getCurrentUser();
		 
		 if(result)
		 {
			 if(isStatus)
			 {
				 if(holderStatus.position == mPosition)
				 {					 
					 holderStatus.likeNumber.setText(likeNo);
					 // The replacement map copies the stored feed's fields, except like_no, which
					 // comes from the server reply, and object_id, which is the current user's id.
					 final Feed feed = db.getFeedByFeedId(feedId);
					 HashMap<String, String> map = new HashMap<String, String>();
					 map.put("feed_id", feed.getFeedId());
					 map.put("entity_id", feed.getEntityId());
					 map.put("entity_type", feed.getEntityType());
					 map.put("entity_value", feed.getEntityValue());
					 map.put("user_id", feed.getUserId());
					 map.put("subject_name", feed.getSubjectName());
					 map.put("object_name", feed.getObjectName());
					 map.put("object_id", u.getUserId());
					 map.put("comment_no", feed.getCommentNo());
					 map.put("like_no", likeNo);
					 map.put("image", feed.getUserImage());
					 map.put("status_image", feed.getStatusImage());
					 map.put("timestamp", feed.getTimestamp());
					 // The like state decides both the icon and status_is_liked, so the next bind
					 // of this position draws the same state.
					 if(liked)
					 {
						 holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslike);
						 feed.setIsLikedStatus("1");
						 map.put("status_is_liked", "1");
					 }
					 else
					 {
						 holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslikenot);
						 feed.setIsLikedStatus("0");
						 map.put("status_is_liked", "0");
					 }
					 // Most of these setters write back the value just read. The fields that
					 // actually change are the like count, the liked flag and the object id.
					 feed.setLikeNo(String.valueOf(likeNo));
					 feed.setFeedId(feed.getFeedId());
					 feed.setEntityId(feed.getEntityId());
					 feed.setEntityValue(feed.getEntityValue());
					 feed.setEntityType(feed.getEntityType());
					 feed.setUserId(feed.getUserId());
					 feed.setSubjectName(feed.getSubjectName());
					 feed.setObjectId(u.getUserId());
					 feed.setObjectName(feed.getObjectName());
					 feed.setUserImage(feed.getUserImage());
					 feed.setStatusImage(feed.getStatusImage());
					 feed.setTimestamp(feed.getTimestamp());
					 feed.setLikeNo(feed.getLikeNo());
					 // Saves the changed record and closes the handler.
					 db.updateFeedByFeedId(feed);
					 db.close();
					 // Replaces the row at the captured position, then redraws through
					 // ProfileActivity's static adapter rather than through this instance.
					 data.set(mPosition, map);
					ProfileActivity.adapter.notifyDataSetChanged();
				 }
			 }
			 else if(isStatusImage)
			 {
				 // Same update for image status rows, which also record the new state in the
				 // holder's isLiked.
				 if(holderStatusImage.position == mPosition)
				 {					
					 holderStatusImage.likeNumber.setText(likeNo);
					 final Feed feed = db.getFeedByFeedId(feedId);
					 HashMap<String, String> map = new HashMap<String, String>();
					 map.put("feed_id", feed.getFeedId());
					 map.put("entity_id", feed.getEntityId());
					 map.put("entity_type", feed.getEntityType());
					 map.put("entity_value", feed.getEntityValue());
					 map.put("user_id", feed.getUserId());
					 map.put("subject_name", feed.getSubjectName());
					 map.put("object_name", feed.getObjectName());
					 map.put("object_id", u.getUserId());
					 map.put("comment_no", feed.getCommentNo());
					 map.put("like_no", likeNo);
					 map.put("image", feed.getUserImage());
					 map.put("status_image", feed.getStatusImage());
					 map.put("timestamp", feed.getTimestamp());
					 if(liked)
					 {
						 holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslike);
						 feed.setIsLikedStatus("1");
						 holderStatusImage.isLiked = "1";
						 map.put("status_is_liked", "1");
					 }
					 else
					 {
						 holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslikenot);
						 feed.setIsLikedStatus("0");
						 holderStatusImage.isLiked = "0";
						 map.put("status_is_liked", "0");
					 }
					 feed.setLikeNo(String.valueOf(likeNo));
					 feed.setFeedId(feed.getFeedId());
					 feed.setEntityId(feed.getEntityId());
					 feed.setEntityValue(feed.getEntityValue());
					 feed.setEntityType(feed.getEntityType());
					 feed.setUserId(feed.getUserId());
					 feed.setSubjectName(feed.getSubjectName());
					 feed.setObjectId(u.getUserId());
					 feed.setObjectName(feed.getObjectName());
					 feed.setUserImage(feed.getUserImage());
					 feed.setStatusImage(feed.getStatusImage());
					 feed.setTimestamp(feed.getTimestamp());
					 feed.setLikeNo(feed.getLikeNo());
					 db.updateFeedByFeedId(feed);
					 db.close();
					 data.set(mPosition, map);
					ProfileActivity.adapter.notifyDataSetChanged();
				 }
			 }
		 }
		}
    }
	
	
	
	/**
	 * Cuts names longer than charLimit to charLimit characters and adds a dot. With a limit of 10,
	 * a 14-character name becomes 11 characters; a name of exactly 10 is left as it is.
	 */
	private String shortenName(String name, int charLimit)
	{
		String newName;
		if (name.length() > charLimit)
		{
			newName = name.substring(0, charLimit);
			newName = newName + ".";
		}
		else
			newName = name;
		
		return newName;
	}
	
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" string, read in the device's default time zone, into the
	 * elapsed time from now. A parse failure or null input leaves zero and gives "0m ago".
	 */
	private String calculateFriendlyTime(String time)
	{
		long miliseconds = 0;
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date parsedDate = dateFormat.parse(time);
			// Timestamp wraps the same millisecond value, so the difference equals that of the
			// parsed Date.
			Timestamp timestamp = new Timestamp(parsedDate.getTime());
			Date dateNow = new Date();
			miliseconds = dateNow.getTime() - timestamp.getTime();
		}
		catch(Exception e){}
		// Integer division truncates at each step: 119 seconds is 1 minute, 90 minutes gives "1h
		// ago", 59 minutes gives "59m ago", and 1,500 minutes (25 hours) gives "1d ago".
		long minutes = miliseconds / 1000 / 60;
		
		long hours = minutes/60;		
		long days = hours/24;
		
		String timePassed;
		
		if (minutes < 60)
			timePassed = String.valueOf(minutes) + "m ago";
		else if (hours < 24)
				timePassed = String.valueOf(hours) + "h ago";
			else
				timePassed = String.valueOf(days) + "d ago"; 
		
		return timePassed;
	}

	/**
	 * No row is selectable as a list item, so taps reach only the listeners set on views inside
	 * the row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
