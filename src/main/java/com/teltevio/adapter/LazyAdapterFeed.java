/*
 * Builds the rows of a feed list from a shared list of string maps, one map per feed entry, and
 * handles the actions a user can take on them. getItemViewType maps each row's "entity_type" to a
 * layout. getView inflates or recycles that layout, caches its widgets in a holder, copies the
 * row's fields into it, and attaches listeners that open profiles or places, ask before deleting,
 * load comments or send a like. The two inner AsyncTasks call the web API off the UI thread. Back
 * on the UI thread they update the row views, the local database, the static data list and
 * MainActivity.adapter. They share the progressDialog and dialog fields, replacing each on every
 * run.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Many fields are static, so every instance and both inner tasks read and write the same lists,
 * views and row map.
 */
public class LazyAdapterFeed extends BaseAdapter {

    private Activity activity;
    /**
     * Reassigned by every constructor call, so all instances use the inflater of the activity
     * passed in last.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    public static LazyAdapterStatusComments adapterStatusComments;
    public static LazyAdapterStatusLikes adapterStatusLikes;
    /**
     * The list is held by reference and is static. Creating another adapter replaces it for all
     * instances. PostStatusLikeTask writes rebuilt rows back into it by index.
     */
    public static ArrayList<HashMap<String, String>> data;
    DatabaseHandler db;
	ProgressDialog progressDialog;
	/**
	 * The row last read by getItemViewType or getView. Each call overwrites it, so it only
	 * describes the row currently being bound.
	 */
	public static HashMap<String, String> item = new HashMap<String, String>();
	Dialog dialog;
	Dialog dialogDeleteFeed;
	TimeZone tz = TimeZone.getDefault();
	String timeZone = tz.getID();
	public static ListView listStatusLikes;
	public static ArrayList<HashMap<String, String>> postList;
	public static ArrayList<HashMap<String, String>> likesList;
	public static EditText et;
	ImageButton send , close;
	/**
	 * Set when a comment is sent from the dialog built by GetStatusCommentsAndLikesTask.
	 */
	String statusComment = null;
	String entityType = null;
	/**
	 * Filled in the background by GetStatusCommentsAndLikesTask from the server reply, then read
	 * in its onPostExecute.
	 */
	String statusLikeNumber = null;
	String statusId = null;
	/**
	 * Raw like flag for the current user from the comments request: "0" means not liked.
	 */
	String meLikeStatus = null;
	ListView listStatusComments;
	/**
	 * Written by getView while binding status rows and by GetStatusCommentsAndLikesTask.
	 * PostStatusLikeTask has its own field of the same name, which hides this one inside the task.
	 */
	Boolean liked = false;
	String feedId; 
	String userId = null;


	/**
	 * Keeps the caller's list itself rather than a copy. Later changes to it, including those
	 * PostStatusLikeTask makes, show up in the list after notifyDataSetChanged.
	 */
	public LazyAdapterFeed(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the image loader's process-wide shared instance, so all adapters share one image
		// cache and loading queue.
		imageLoader=ImageLoader.getInstance();
	      // The handler is created with the activity as its context. The background tasks close it
	      // after each read and write.
	      db = new DatabaseHandler(a);


	}

	
	/**
	 * Matches "entity_type" without regard to case. For example, "StatusImage" gives 4 and
	 * "checkin" gives 3. A row with no entity_type keeps the default 0 and is drawn as a plain
	 * status. Unknown types give -1 and fall to getView's default branch. Calling this also
	 * overwrites the static item field.
	 */
	public int getItemViewType(int position) {
	
		item = data.get(position);
		int vt = 0;
		if(item.get("entity_type") != null){
			
			if (item.get("entity_type").equalsIgnoreCase("status")) {
				vt = 0;
			} else if(item.get("entity_type").equalsIgnoreCase("statuscomment")){
				vt = 1;
			} else if(item.get("entity_type").equalsIgnoreCase("statuslike")){
				vt = 2;
			} else if(item.get("entity_type").equalsIgnoreCase("checkin")){
				vt = 3;
			} else if(item.get("entity_type").equalsIgnoreCase("statusimage")){
				vt = 4;
			} else if(item.get("entity_type").equalsIgnoreCase("profilelike")){
				vt = 5;
			} else{
				vt = -1;
			}
		}
		return vt;
	}

	/**
	 * Six layout kinds, numbered 0 to 5 by getItemViewType. ListView only passes a recycled view
	 * back for a row of the same kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	
	public int getItemTypeCount() {
		return 6;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * No row can be selected or clicked as a list item. Everything the user can do goes through
	 * listeners on the widgets inside each row.
	 */
	@Override
	public boolean isEnabled(int pos) {
		return false;
	}


	/**
	 * Returns the position boxed as an Integer, not the row's map. Code that needs a row's fields
	 * reads data.get(position) instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Each case follows the same pattern. It inflates and caches widgets only when convertView is
	 * null, and otherwise reuses the holder stored in the view's tag. It then copies the current
	 * row into the holder, sets texts and images, and replaces the listeners. Every case is
	 * wrapped in a catch-all, so a missing field or a null name leaves that row partly bound
	 * instead of stopping the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		View vi = convertView;
	
		item = data.get(position);
         
           // A new Dialog is made on every bind and captured by the comment listeners, which only
           // set its layout and title. The dialog the user actually sees is built and shown by
           // GetStatusCommentsAndLikesTask.
           final Dialog dialog=new Dialog(activity);
		ViewHolderStatus holderStatus = null;
		ViewHolderCheckIn holderCheckIn = null;
		ViewHolderStatusImage holderStatusImage = null;
		ViewHolderStatusComment holderStatusComment = null;
		ViewHolderLike holderLike = null;

		// Also reassigns item to the same row as the line above, so the two stay consistent.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			
	 
			try {
				if (vi == null) {
					// Inflates against parent so the layout params resolve, but does not attach.
					// ListView attaches the returned view itself.
					vi = inflater.inflate(R.layout.activity_main_list_row_status, parent, false);
					holderStatus = new ViewHolderStatus();
					holderStatus.statusLiked = (ImageView) vi.findViewById(R.id.likedStatus);
					holderStatus.likeNumber = (TextView) vi.findViewById(R.id.likesNumber);
					holderStatus.commentNumber = (TextView) vi.findViewById(R.id.commentNumber);
					holderStatus.userName = (TextView) vi.findViewById(R.id.activityUser);
					holderStatus.comments = (ImageButton) vi.findViewById(R.id.comments_ico);
					holderStatus.time = (TextView) vi.findViewById(R.id.time);
					holderStatus.status = (TextView) vi.findViewById(R.id.activityStatus);
					holderStatus.delete = (TextView) vi.findViewById(R.id.delete);
					holderStatus.userImage = (ImageView) vi.findViewById(R.id.userImage);
					vi.setTag(holderStatus);
				} else {
					holderStatus = (ViewHolderStatus) vi.getTag();
				}
				// The holder stays with the recycled view. Listeners that capture this final alias
				// therefore read whatever row was bound last, which is the row the user sees when
				// they tap.
				final ViewHolderStatus status = holderStatus;
				//calculate friendly time
				holderStatus.position = position;
				// For example, a timestamp 90 minutes old gives "1h ago". See
				// calculateFriendlyTime.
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
				//set data
				holderStatus.time.setText(holderStatus.timePassed);
				holderStatus.userName.setText(holderStatus.subjectName);
				holderStatus.commentNumber.setText(holderStatus.commentNumberString);
				holderStatus.likeNumber.setText(holderStatus.likeNumberString);
				holderStatus.status.setText(holderStatus.entityValue);

				 
				// The comments icon and the comment count both run the same request, which opens
				// the comments dialog for this status.
				holderStatus.comments.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
					        	   dialog.setContentView(R.layout.dialog_status_comment);
					        	   dialog.setTitle("Comment");

					        	new GetStatusCommentsAndLikesTask(status).execute();
								
							}
						});
				
				holderStatus.commentNumber.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
					        	   dialog.setContentView(R.layout.dialog_status_comment);
					        	   dialog.setTitle("Comment");

					        	new GetStatusCommentsAndLikesTask(status).execute();
								
							}
						});
		
				 // Only the string "1", in any case, counts as liked. Null or any other value
				 // shows the not-liked drawable. The drawable has to be set in both branches
				 // because the view may be recycled from a row with the other state.
				 if(holderStatus.isLiked != null && holderStatus.isLiked.equalsIgnoreCase("1") ) {
					 if(holderStatus.position == position) {
						 holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslike);
						 liked = true;
					 }
				 }  else {
						liked = false;
					holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslikenot);
				}
			 
				holderStatus.statusLiked.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Runs on the shared thread pool rather than the default serial AsyncTask
						// queue, so a like request does not wait behind other tasks.
						new PostStatusLikeTask(status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
				
				// Opens ProfileActivity with an empty distance for other users. Tapping your own
				// avatar does nothing.
				holderStatus.userImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( !MainActivity.getCurrentUserId().equals(status.userId)) {
				    		Intent myIntent = new Intent(activity, ProfileActivity.class);
					  		myIntent.putExtra("user_id", status.userId);
					  		myIntent.putExtra("distance", "");
					  		activity.startActivity(myIntent);
				    	}						
					}
				});
				
				// The delete link shows only on the current user's own statuses, compared by
				// user_id. The listener is attached only in that branch.
				if(!MainActivity.getCurrentUserId().equals(holderStatus.userId) ) { //display option to delete feed
					holderStatus.delete.setVisibility(View.GONE);
				} else {
					holderStatus.delete.setVisibility(View.VISIBLE);
					holderStatus.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDeleteFeedDialog(status.feedId, status.position);
						}
					});
				}
				
				// Starts loading the avatar into the view without waiting for it. A recycled view
				// shows its new URL once loaded.
				imageLoader.displayImage(holderStatus.userImageUrl, holderStatus.userImage);

				 
			} catch(Exception e) {
				 
			}
			break;
		case 1: 
			try {
				if (vi == null) {
					vi = inflater.inflate(R.layout.activity_main_list_row_statuscomment, parent, false);
					holderStatusComment = new ViewHolderStatusComment();
					holderStatusComment.owner = (TextView) vi.findViewById(R.id.statusOwner);
					holderStatusComment.userImage = (ImageView) vi.findViewById(R.id.userImage);
					holderStatusComment.time = (TextView) vi.findViewById(R.id.time);
					holderStatusComment.delete = (TextView) vi.findViewById(R.id.delete);
					vi.setTag(holderStatusComment);
				} else
					holderStatusComment = (ViewHolderStatusComment) vi.getTag();
				
				final ViewHolderStatusComment comment = holderStatusComment;
				holderStatusComment.position = position;
				holderStatusComment.feedId = item.get("feed_id");
				// Unlike the other widgets, this one is looked up on every bind rather than cached
				// once at inflate time.
				holderStatusComment.userName = (TextView) vi.findViewById(R.id.activityUser);								
				holderStatusComment.objectId = item.get("object_id");
				holderStatusComment.userImageUrl = item.get("image");				
				// A missing or unparsable timestamp shows as "0m ago". See calculateFriendlyTime.
				holderStatusComment.timePassed = calculateFriendlyTime(item.get("timestamp"));
				holderStatusComment.objectName = item.get("object_name");
				holderStatusComment.subjectName = item.get("subject_name");
				//set data
				holderStatusComment.userName.setText(shortenName(holderStatusComment.subjectName, 10));
				imageLoader.displayImage(holderStatusComment.userImageUrl, holderStatusComment.userImage);
				holderStatusComment.time.setText(holderStatusComment.timePassed);
				// Shows the status owner's name with "'s status", for example "Sam's status".
				holderStatusComment.owner.setText(holderStatusComment.objectName + "'s status");
				
				holderStatusComment.owner.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the feed id, the kind "statuscomment" and the avatar URL to the
						// task that loads and shows that single feed entry.
						new GetFeedDataByFeedIdTask(activity).execute(comment.feedId, "statuscomment", comment.userImageUrl);
					}
				});
			 
				
				// For comment rows the delete link depends on object_id, the owner of the
				// commented status, not on the person who commented.
				if(!MainActivity.getCurrentUserId().equals(holderStatusComment.objectId) ) { //display option to delete feed
					holderStatusComment.delete.setVisibility(View.GONE);
				} else {
					holderStatusComment.delete.setVisibility(View.VISIBLE);
					holderStatusComment.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDeleteFeedDialog(comment.feedId, comment.position);
						}
					});
				}
			} catch(Exception e) {
				 
			}
			break;
		case 2: 
			try {
				if (vi == null) {
					vi = inflater.inflate(R.layout.activity_main_list_row_status_profile_like, parent, false);
					holderLike = new ViewHolderLike();
					holderLike.userName = (TextView) vi.findViewById(R.id.activityUser);
					holderLike.owner = (TextView) vi.findViewById(R.id.statusOwner);
					holderLike.userImage = (ImageView) vi.findViewById(R.id.userImage);
					holderLike.delete = (TextView) vi.findViewById(R.id.delete);
					vi.setTag(holderLike);
				} else
					holderLike = (ViewHolderLike) vi.getTag();
				
				// Captured by the listeners below. Like the other holders, it reflects the row
				// bound most recently.
				final ViewHolderLike like = holderLike;
				holderLike.position = position;
				holderLike.feedId = item.get("feed_id");
				holderLike.subjectName = item.get("subject_name");
				holderLike.userName.setText(shortenName(holderLike.subjectName, 10));
				holderLike.ownerName = item.get("object_name");
				holderLike.userImageUrl = item.get("image");
				holderLike.objectId = item.get("object_id");
				holderLike.userId = item.get("user_id");
				// Looked up on each bind instead of at inflate time, as with userName in comment
				// rows.
				holderLike.time = (TextView) vi.findViewById(R.id.time);
				holderLike.timePassed = calculateFriendlyTime(item.get("timestamp"));
				imageLoader.displayImage(holderLike.userImageUrl, holderLike.userImage);
				holderLike.owner.setText(holderLike.ownerName + "'s status");
				holderLike.time.setText(holderLike.timePassed);
				holderLike.owner.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same call as for comment rows, but tagged "statuslike".
						new GetFeedDataByFeedIdTask(activity).execute(like.feedId, "statuslike", like.userImageUrl);
					}
				});
				// As with comment rows, only the owner of the liked status (object_id) sees the
				// delete link.
				if(!MainActivity.getCurrentUserId().equals(holderLike.objectId) ) { //display option to delete feed
					holderLike.delete.setVisibility(View.GONE);
				} else {
					holderLike.delete.setVisibility(View.VISIBLE);
					holderLike.delete.setVisibility(View.VISIBLE);
					holderLike.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDeleteFeedDialog(like.feedId, like.position);
						}
					});
				}
				
				
				// Opens the liker's profile unless the liker is the current user.
				holderLike.userImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( !MainActivity.getCurrentUserId().equals(like.userId)) {
				    		Intent myIntent = new Intent(activity, ProfileActivity.class);
					  		myIntent.putExtra("user_id", like.userId);
					  		myIntent.putExtra("distance", "");
					  		activity.startActivity(myIntent);
				    	}						
					}
				});
				
			} catch(Exception e) {
				 
			}
			break;
		case 3: 
			try {
				if (vi == null) {
					vi = inflater.inflate(R.layout.activity_main_list_row_checkin, parent, false);
					holderCheckIn = new ViewHolderCheckIn();
					holderCheckIn.userName = (TextView) vi.findViewById(R.id.activityUser);
					holderCheckIn.place = (TextView) vi.findViewById(R.id.place);
					holderCheckIn.userImage = (ImageView) vi.findViewById(R.id.userImage);
					holderCheckIn.time = (TextView) vi.findViewById(R.id.time);
					holderCheckIn.delete = (TextView) vi.findViewById(R.id.delete);
					vi.setTag(holderCheckIn);
				} else
					holderCheckIn = (ViewHolderCheckIn) vi.getTag();
				
				// For check-ins, object_id and object_name hold the place, and user_id holds the
				// person who checked in.
				final ViewHolderCheckIn in = holderCheckIn;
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
				// Opens PlaceActivity with the place id and name. The address extra is sent empty.
				holderCheckIn.place.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		       			Intent myIntent = new Intent(activity, PlaceActivity.class);
		   				myIntent.putExtra("placeId", in.placeId);
		   				myIntent.putExtra("placeName", in.placeName); 
		   				myIntent.putExtra("placeAddress", ""); 
		   				activity.startActivity(myIntent);
					}
				});
				
				holderCheckIn.userImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				    	if( !MainActivity.getCurrentUserId().equals(in.userId)) {
				    		Intent myIntent = new Intent(activity, ProfileActivity.class);
					  		myIntent.putExtra("user_id", in.userId);
					  		myIntent.putExtra("distance", "");
					  		activity.startActivity(myIntent);
				    	}						
					}
				});
				
				// Check-ins can be deleted only by the user who made them.
				if(!MainActivity.getCurrentUserId().equals(holderCheckIn.userId) ) { //display option to delete feed
					holderCheckIn.delete.setVisibility(View.GONE);
				} else {
					holderCheckIn.delete.setVisibility(View.VISIBLE);
					holderCheckIn.delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDeleteFeedDialog(in.feedId, in.position);
						}
					});
				}
				
						
			} catch(Exception e) {
				 
			}
			break;
		case 4: 
			try {
				if (vi == null) {
					vi = inflater.inflate(R.layout.activity_main_list_row_status_image, parent, false);
					holderStatusImage = new ViewHolderStatusImage();
					holderStatusImage.status = (TextView) vi.findViewById(R.id.activityStatus);
					holderStatusImage.statusLiked = (ImageView) vi.findViewById(R.id.likedStatus);
					holderStatusImage.likeNumber = (TextView) vi.findViewById(R.id.likesNumber);
					holderStatusImage.commentNumber = (TextView) vi.findViewById(R.id.commentNumber);
					holderStatusImage.userImage = (ImageView) vi.findViewById(R.id.userImage);
					holderStatusImage.statusImage = (ImageView) vi.findViewById(R.id.image);
					holderStatusImage.comments = (ImageButton) vi.findViewById(R.id.imageComments);
					holderStatusImage.time = (TextView) vi.findViewById(R.id.time);
					holderStatusImage.delete = (TextView) vi.findViewById(R.id.delete);
					vi.setTag(holderStatusImage);
				} else
					holderStatusImage = (ViewHolderStatusImage) vi.getTag();
				
				// Shared by the comment, like, avatar, delete and full-screen listeners below.
				final ViewHolderStatusImage image  = holderStatusImage;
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
				  
				holderStatusImage.comments.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
					        	   dialog.setContentView(R.layout.dialog_status_comment);
					        	   dialog.setTitle("Comment");

					        	new GetStatusCommentsAndLikesTask(image).execute();
								
							}
						});
				
				holderStatusImage.commentNumber.setText(holderStatusImage.commentNumberString);			
				holderStatusImage.likeNumber.setText(holderStatusImage.likeNumberString);
				 // The inner position check only guards the drawable. The shared liked flag is set
				 // to true whenever the row's flag is "1".
				 if(holderStatusImage.isLiked != null && holderStatusImage.isLiked.equalsIgnoreCase("1") ) {	 
					 if(holderStatusImage.position == position)
						 holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslike);
					 liked = true;
					 } else {
						 liked = false;
						 holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslikenot);			 
				 }
				 holderStatusImage.statusLiked.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new PostStatusLikeTask(image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
				 // Captions longer than 40 characters are cut to 40 and given a trailing dot.
				 holderStatusImage.status.setText(shortenName(holderStatusImage.statusText, 40));
				 holderStatusImage.userImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if( !MainActivity.getCurrentUserId().equals(image.userId)) {
				    		Intent myIntent = new Intent(activity, ProfileActivity.class);
					  		myIntent.putExtra("user_id", image.userId);
					  		myIntent.putExtra("distance", "");
					  		activity.startActivity(myIntent);
				    	}						
					}
				});
				 if(!MainActivity.getCurrentUserId().equals(holderStatusImage.userId) ) { //display option to delete feed
						holderStatusImage.delete.setVisibility(View.GONE);
					} else {
						holderStatusImage.delete.setVisibility(View.VISIBLE);
						holderStatusImage.delete.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showDeleteFeedDialog(image.feedId, image.position);
							}
						});
					}
				 
				 // Each tap builds a new titleless dialog with a transparent window and loads the
				 // full image into it. Tapping the image closes it.
				 holderStatusImage.statusImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Dialog dialogImageFullScreen=new Dialog(activity);
						dialogImageFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogImageFullScreen.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialogImageFullScreen.setContentView(R.layout.dialog_image_full_screen);
 						ImageView imageFull = (ImageView)dialogImageFullScreen.findViewById(R.id.imageView);
 						imageLoader.displayImage(image.statusImageUrl, imageFull);
 						 imageFull.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialogImageFullScreen.dismiss();
							} 
						});
						dialogImageFullScreen.show();
					}
				});
				 
				 // The status picture and the avatar are loaded separately, each into its own
				 // view.
				 imageLoader.displayImage(holderStatusImage.statusImageUrl, holderStatusImage.statusImage);
				 imageLoader.displayImage(holderStatusImage.userImageUrl, holderStatusImage.userImage);
				 
					
				} catch(Exception e) {
					 
				}
			break;

		default:
			// profilelike and unknown types have no row of their own: an empty one
			if (vi == null)
				vi = new View(activity);
			break;
		}
		
		return vi;
	}

	/**
	 * Stores the dialog in a field so its button listeners can dismiss it. Opening another prompt
	 * replaces the reference. The dialog's "send" button acts as yes, and it passes the feed id
	 * and row position to DeleteFeedTask through public fields before execute. Pressing no only
	 * closes the prompt.
	 */
	public void showDeleteFeedDialog(final String feedId, final int position) {
		dialogDeleteFeed=new Dialog(activity);
		dialogDeleteFeed.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDeleteFeed.setContentView(R.layout.dialog_custom_yes_no);

		
		TextView deleteMessage = (TextView)dialogDeleteFeed.findViewById(R.id.message);
		deleteMessage.setText(activity.getResources().getString(R.string.delete_feed_promt));
		
		Button yes = (Button)dialogDeleteFeed.findViewById(R.id.send);
		
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteFeedTask task = new DeleteFeedTask(activity);
				task.position = position;
				task.feedId = feedId;
				// The prompt closes before the task starts, so it is already gone while the delete
				// request runs.
				dialogDeleteFeed.dismiss();
				task.execute();
			}
		});
		
		Button no = (Button)dialogDeleteFeed.findViewById(R.id.cancel);
	       
        no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDeleteFeed.dismiss();
				
			}
		});
        
        dialogDeleteFeed.show();
	}
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" time into a short "m ago", "h ago" or "d ago" text.
	 * @param createdAt the time to compare with now
	 * @return the friendly time text
	 */
			
	private String calculateFriendlyTime(String createdAt) {
		// Stays 0 if parsing fails, for example on a null or badly formatted string, so such rows
		// read "0m ago".
		long ago = 0;
		
		try {
	        // The pattern has no zone, so the text is read in the device's default time zone.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date = sdf.parse(createdAt);
	        Timestamp timeStampDate = new Timestamp(date.getTime());
	       
	    
	        // The Timestamp and Date wrappers only carry the millisecond values. ago is now minus
	        // the parsed time, in milliseconds.
	        Timestamp t1 = new java.sql.Timestamp(new java.util.Date().getTime());
	        java.util.Date dt1 = new java.util.Date(t1.getTime());
	        java.util.Date dt2 = new java.util.Date(timeStampDate.getTime());
	        ago = dt1.getTime() - dt2.getTime();
		} catch(Exception e) {
	        
	    }
	  
		// Integer division truncates. For example, 5,400,000 ms gives 90 minutes, 1 hour and 0
		// days, which prints "1h ago". 30 hours gives 1800 minutes and 30 hours but 1 day, which
		// prints "1d ago". A time in the future makes ago negative and prints a negative number of
		// minutes.
		long minutes = (ago / 1000) / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		String timePassed;
		
		if(minutes < 60) {
			timePassed = String.valueOf(minutes) + "m ago";
		} else if(hours < 24){
			timePassed = String.valueOf(hours) + "h ago";		 
		} else {
			timePassed = String.valueOf(days) + "d ago";
		}
		
		return timePassed;
	}
	
	/**
	 * Keeps the first charLimit characters and appends ".". Text at or under the limit is returned
	 * unchanged, and a null name throws. For example, with a limit of 10, "abcdefghijkl" becomes
	 * "abcdefghij.".
	 */
	private String shortenName(String name, int charLimit) {
		String newName = null;
		
		if(name.length() > charLimit){
			newName = name.substring(0, charLimit);
			newName = newName + ".";
		} else {
			newName = name;
		}
		
		return newName;
	}
	
	/**
	 * Built once per inflated status row and stored as its tag. It holds the widget references and
	 * the string fields of the row bound last, which the listeners and both tasks read.
	 */
	private static class ViewHolderStatus {
	 	public int position;
		public TextView userName;
		public TextView status;
		public TextView time;
		public ImageView statusLiked;
		public TextView likeNumber;
	 	public TextView commentNumber;
	 	public ImageView userImage;
	 	public ImageView comments;
	 	public String statusType;
	 	public String timePassed;
	 	public String subjectName;
	 	public String userImageUrl;
	 	public String entityValue;
	 	public String isLiked;
	 	public String statusText;
	 	public String commentNumberString;
	 	public String likeNumberString;
	 	public String statusId;
	 	public String objectId;
	 	public String feedId;
	 	public String userId;
	 	public TextView delete;
	}
	
	/**
	 * Same role as ViewHolderStatus for status rows that carry a picture. It adds the picture view
	 * and its URL.
	 */
	private static class  ViewHolderStatusImage {
	 	public int position;
		public TextView status;
		public TextView time;
		public ImageView statusLiked;
		public TextView likeNumber;
	 	public TextView commentNumber;
	 	public ImageView userImage;
	 	public ImageView statusImage;
	 	public ImageView comments;
	 	public String statusType;
	 	public String timePassed;
	 	public String subjectName;
	 	public String userImageUrl;
	 	public String statusImageUrl;
	 	public String isLiked;
	 	public String statusText;
	 	public String commentNumberString;
	 	public String likeNumberString;
	 	public String statusId;
	 	public String feedId;
	 	public String userId;
	 	public TextView delete;
	}
	
	/**
	 * Holder for check-in rows. The place fields come from object_id and object_name.
	 */
	private static class ViewHolderCheckIn {
	 	public int position;
	 	
		public TextView userName;
		public TextView status;
		public TextView time;
		public TextView place;
	 	public ImageView userImage;
	 	public String timePassed;
		public String placeId;
		public String placeName;
	 	public String subjectName;
	 	public String userId;
	 	public String userImageUrl;
	 	public String feedId;
	 	public TextView delete;

	}
	
	/**
	 * Holder for status-like rows. objectId decides who may delete the entry, and userId is the
	 * liker.
	 */
	private static class ViewHolderLike {
	 	public int position;
	 	 
		public TextView userName;
		public TextView owner;
		public TextView time;
	  	public ImageView userImage;
	 	public String timePassed; 
	  	public String subjectName;
	  	public String ownerName;
	  	public String userImageUrl;
	  	public String objectId;
	  	public String userId;
	  	public String feedId;
	  	public TextView delete;
	}
	
	/**
	 * Holder for status-comment rows. objectId decides who may delete the entry.
	 */
	private static class ViewHolderStatusComment {
	 	public int position;
	 	
		public TextView userName;
		public TextView owner;
		public TextView time;
	  	public ImageView userImage;
	 	public String timePassed; 
	  	public String subjectName;
	  	public String feedId;
	  	
	  	public String userImageUrl;
	  	public String objectId;
	  	public String objectName;
	  	public TextView delete;
	}
	
	/**
	 * Sends a like toggle for one status and applies the server's answer. It copies the holder's
	 * position, feed id and status id when constructed, so the request uses the row that was
	 * tapped even if the holder is rebound while the request is running.
	 */
	public class PostStatusLikeTask extends AsyncTask<String, Void,  Boolean> {
		
		String likeNo;
		int mPosition;
		private ViewHolderStatus holderStatus;
		private ViewHolderStatusImage holderStatusImage;
		String feedId = null;
		/**
		 * Exactly one of these two flags is set, by whichever constructor ran. It picks which
		 * holder onPostExecute updates.
		 */
		Boolean isStatusImage = false;
		Boolean isStatus = false;
		String statusId;
		/**
		 * The state reported by the server. It hides the adapter's field of the same name.
		 */
		Boolean liked = false;
		
		public PostStatusLikeTask(ViewHolderStatus h) {
			
			this.holderStatus = h;
			this.mPosition = h.position;
			feedId = h.feedId;
			statusId = h.statusId;
			isStatus = true;
		}
		public PostStatusLikeTask(ViewHolderStatusImage h) {
			this.mPosition = h.position;
			holderStatusImage = h;
			feedId = h.feedId;
			statusId = h.statusId;
			isStatusImage = true;
		}
		@Override
		protected void onPreExecute() {
	 
			// Stored in the shared field, which onPostExecute dismisses when the task finishes.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Sending");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		@Override
		protected Boolean doInBackground(String ...arg) {
	 
			String response = null;

			//get user data from local database
			AccountSettings user = db.getCurrentUser();
			db.close();
			Boolean result = false;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// The connect and read timeouts come from Constants. A timeout raises an
				// IOException, which makes the task report failure.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost postReq =  new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "postStatusLike.php"));
				//Post data
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("status_id", statusId));
				postParameters.add(new BasicNameValuePair("user_id", user.getUserId() ));
				postParameters.add(new BasicNameValuePair("feed_id", feedId ));
			    // The three values are sent as a UTF-8 form body.
			    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
			    postReq.setEntity(formEntity);
			    HttpResponse httpResponse = client.execute(postReq);
	
				// Only an HTTP 200 body is read. Any other status leaves response null, so the
				// task returns false.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
				// Closes the client's connections once the body has been read, before the JSON is
				// parsed.
				client.getConnectionManager().shutdown();
				if (response == null || response == "") {
					return result;
				} 	
				JSONObject jsonObject = new JSONObject(response);
				// success and code come as strings and are parsed to int. A missing key or a
				// non-number throws and is caught below, leaving result false. The like count is
				// read even when success is not 1.
				int success = Integer.parseInt(jsonObject.getString("success"));	
				int code = Integer.parseInt(jsonObject.getString("code"));	
				likeNo = jsonObject.getString("like_number");
				if(success == 1) {//status liked correctly
					result = true;
					// code 1 means the status is now liked. Any other code means it is now
					// unliked.
					if(code == 1) {
						liked = true;
					} else
						liked = false;
				}
				 
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			} catch(Exception e) {
	
				e.printStackTrace();
			
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
	 
			super.onPostExecute(result);
			progressDialog.dismiss();
			 
			if(result == true) {
				
				if(isStatus) {
					// Recycling may have moved this holder to another row while the request ran.
					// If it did, neither the views nor the data are touched.
					if(holderStatus.position == mPosition) {
						holderStatus.likeNumber.setText(likeNo);
 			
						// The row map is rebuilt from the stored feed entry plus the server's new
						// count and like flag, so the list matches what is saved.
						Feed feed = db.getFeedByFeedId(feedId);
						
						
						HashMap<String, String> map = new HashMap<String, String>();
						
						map.put("feed_id", feed.getFeedId());
						map.put("entity_id", feed.getEntityId());
						map.put("entity_type", feed.getEntityType());
				 		map.put("entity_value", feed.getEntityValue());
						map.put("user_id", feed.getUserId());
						map.put("subject_name", feed.getSubjectName());
						map.put("object_name", feed.getObjectName());
						map.put("object_id", feed.getObjectId());
						map.put("comment_no", feed.getCommentNo());
						map.put("like_no", likeNo);
						map.put("image", feed.getUserImage());
						map.put("status_image", feed.getStatusImage());
						map.put("timestamp", feed.getTimestamp());
					 
			
						
						if(liked == true) {
							holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslike);
							feed.setIsLikedStatus("1");
							map.put("status_is_liked", "1");
						} else {
							holderStatus.statusLiked.setBackgroundResource(R.drawable.statuslikenot);
							feed.setIsLikedStatus("0");
							map.put("status_is_liked", "0");
						}
							feed.setLikeNo(String.valueOf(likeNo));
	
						feed.setFeedId(feed.getFeedId());
						feed.setEntityId(feed.getEntityId());
						feed.setEntityValue(feed.getEntityValue());
						feed.setEntityType(feed.getEntityType());
						feed.setUserId(feed.getUserId());
						feed.setSubjectName(feed.getSubjectName());
						feed.setObjectId(feed.getObjectId());
						feed.setObjectName(feed.getObjectName());
						feed.setUserImage(feed.getUserImage());
						feed.setStatusImage(feed.getStatusImage());
						feed.setTimestamp(feed.getTimestamp());
						feed.setLikeNo(feed.getLikeNo());
					 
				
						// The like state and count are saved locally first, then the row in data
						// is replaced at the recorded index. mPosition must still be inside the
						// list.
						db.updateFeedByFeedId(feed);
						db.close();
						data.set(mPosition, map);
						// Redraws through the adapter that MainActivity holds in a static field.
						// That adapter's getView then binds the rebuilt map.
						MainActivity.adapter.notifyDataSetChanged();
					}
				} else if(isStatusImage){
					
					// Same update as the plain status branch, except the holder's isLiked is also
					// set so later taps see the new state.
					if(holderStatusImage.position == mPosition) {
						holderStatusImage.likeNumber.setText(likeNo);
 			
						Feed feed = db.getFeedByFeedId(feedId);
						
						
						HashMap<String, String> map = new HashMap<String, String>();
						
						map.put("feed_id", feed.getFeedId());
						map.put("entity_id", feed.getEntityId());
						map.put("entity_type", feed.getEntityType());
				 		map.put("entity_value", feed.getEntityValue());
						map.put("user_id", feed.getUserId());
						map.put("subject_name", feed.getSubjectName());
						map.put("object_name", feed.getObjectName());
						map.put("object_id", feed.getObjectId());
						map.put("comment_no", feed.getCommentNo());
						map.put("like_no", likeNo);
						map.put("image", feed.getUserImage());
						map.put("status_image", feed.getStatusImage());
						map.put("timestamp", feed.getTimestamp());
					 
			
						
						if(liked == true) {
							holderStatusImage.statusLiked.setBackgroundResource(R.drawable.statuslike);
							feed.setIsLikedStatus("1");
							holderStatusImage.isLiked = "1";
							map.put("status_is_liked", "1");
						} else {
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
						feed.setObjectId(feed.getObjectId());
						feed.setObjectName(feed.getObjectName());
						feed.setUserImage(feed.getUserImage());
						feed.setStatusImage(feed.getStatusImage());
						feed.setTimestamp(feed.getTimestamp());
						feed.setLikeNo(feed.getLikeNo());
					 
				
						db.updateFeedByFeedId(feed);
						db.close();
						data.set(mPosition, map);
						MainActivity.adapter.notifyDataSetChanged();
					}
				}
		   
			}
		}
}
	
	/**
	 * Loads a status's comments, like count, author name and the current user's like flag. On
	 * success it builds and shows the comment dialog with a comment list, a footer and a send box.
	 * It copies the tapped holder's fields when constructed.
	 */
	public class GetStatusCommentsAndLikesTask extends AsyncTask<String, Void,  ArrayList<StatusComments>> {
		
		String userName;
		String statusText;
		String statusType;
		String likeNo;
		String statusId;
		String userImage;
		String imageUrl;
		String usersName;
		String feedId;
		Boolean isStatus = false;
		Boolean isStatusImage = false;
		int position;
		
		public GetStatusCommentsAndLikesTask(ViewHolderStatus holderStatus) {
			
			this.feedId = holderStatus.feedId;
			this.userName = holderStatus.subjectName;
			this.statusId = holderStatus.statusId;
			this.statusText = holderStatus.statusText;
			this.likeNo = holderStatus.likeNumberString;
			this.statusType = holderStatus.statusType;
			this.userImage = holderStatus.userImageUrl;
			this.position = holderStatus.position;
			isStatus = true;
		}
		public GetStatusCommentsAndLikesTask(ViewHolderStatusImage holderStatusImage) {
		
			this.feedId = holderStatusImage.feedId;
			this.userName = holderStatusImage.subjectName;
			this.statusId = holderStatusImage.statusId;
			this.statusText = holderStatusImage.statusText;
			this.likeNo = holderStatusImage.likeNumberString;
			this.userImage = holderStatusImage.userImageUrl;
			this.statusType = holderStatusImage.statusType;
			this.position = holderStatusImage.position;
			isStatusImage = true;
		}
		@Override
		protected void onPreExecute() {
	 
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("Loading");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		@Override
		protected ArrayList<StatusComments> doInBackground(String ...arg) {
	 
			String response = null;

			// Stays null on any failure, and onPostExecute then shows nothing.
			ArrayList<StatusComments> result = null;
			//get user data from local database
			AccountSettings ud = db.getCurrentUser();
			db.close();
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost postReq =  new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "getStatusCommentsAndLikes.php"));
				//Post data
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("status_id", statusId));
				postParameters.add(new BasicNameValuePair("user_id", ud.getUserId()));
			    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
			    postReq.setEntity(formEntity);
			    HttpResponse httpResponse = client.execute(postReq);
	
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
				// No body means nothing to show, so the task returns null.
				if (response == null || response == "") {
					return null;
				} 	
			    JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArrComments = jsonObject.getJSONArray("status_comments");
				JSONArray jsonArrData = jsonObject.getJSONArray("status_data");
				JSONArray jsonArrLikes = jsonObject.getJSONArray("status_likes");
				// The likes array is read by index: entry 0 holds the count and entry 1 the
				// current user's flag. The first entry of the status data holds the author's name.
				// A missing entry throws, is caught, and gives null.
				statusLikeNumber = jsonArrLikes.getJSONObject(0).getString("like_number");
				usersName = jsonArrData.getJSONObject(0).getString("full_name");
				meLikeStatus = jsonArrLikes.getJSONObject(1).getString("liked_status");
				// "0" means not liked. Any other value, such as "1", counts as liked.
				if(meLikeStatus.equalsIgnoreCase("0")) {
					liked = false;	
				} else {
					liked = true;
				}
				 
				result = new ArrayList<StatusComments>();
				for (int i=0; i < jsonArrComments.length();i++) {
		    	  // Create comment object from json element
		    	  StatusComments e = StatusComments.fromJson(jsonArrComments.getJSONObject(i));
		    	  // Comments without a commenter id are dropped and never reach the list.
		    	  if(e.getCommentUserId() != null)
		    		  result.add(e);
				}
	   			 
				} catch(Exception e) {
	
				e.printStackTrace();
				return null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(ArrayList<StatusComments> result) {
	 
			super.onPostExecute(result);
			progressDialog.dismiss();
			 
			if(result != null) { 

			
				// Replaces the shared dialog field. The close button's listener dismisses whatever
				// dialog the field refers to when it is pressed.
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_status_comment);
				
				TextView fullName = (TextView)dialog.findViewById(R.id.fullName);
				fullName.setText(usersName);
				
				TextView ct = (TextView)dialog.findViewById(R.id.status_text);
				ct.setText(statusText);
			
				ImageView likedStatusView = (ImageView) dialog.findViewById(R.id.likedStatus);
				
								
				ImageView commentThumbImage = (ImageView)dialog.findViewById(R.id.userImage);
				
				imageLoader.displayImage(userImage, commentThumbImage);
				TextView ln = (TextView)dialog.findViewById(R.id.likeNumber);
				ln.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Tapping the like count asks GetStatusLikesTask to fetch the
								// likers for this status id.
								new GetStatusLikesTask(activity).execute(statusId);
								
							}
						});
				ln.setText(statusLikeNumber + " likes");
	
			    // Static and rebuilt on each run. The comments adapter and the item-click listener
			    // both read this same list.
			    postList = new ArrayList<HashMap<String, String>>();
			    for(int i =0; i < result.size(); i++ )
		        {
					HashMap<String, String> map = new HashMap<String, String>();
					StatusComments e = result.get(i);
					map.put("user_id", e.getCommentUserId());
					map.put("image_url", e.getUserImageUrl());
					map.put("status_text", e.getCommentText());
            	    
		            postList.add(map);
		        }
			    //delete notification for the commented status
			    db.deleteNotificationByNotificationTypeIdAndType(statusId, "statuscomment");
			    db.deleteNotificationByNotificationTypeIdAndType(statusId, "statuslike");
				
	      	    close = (ImageButton)dialog.findViewById(R.id.close);
	      	    close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}); 
	      	   
	     	    listStatusComments = (ListView)dialog.findViewById(R.id.list);
	      	   // The footer is added before setAdapter. Older Android versions reject adding a
	      	   // footer after an adapter is set.
	      	   View footer = activity.getLayoutInflater().inflate(R.layout.dialog_status_comment_footer, null);

	      	 // Add footer to the Listview
	      	 listStatusComments.addFooterView(footer);
	    	  
	      	  adapterStatusComments = new LazyAdapterStatusComments(activity, postList);
	          listStatusComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the footer row has no comment behind it
					if(position >= postList.size()) {
						return;
					}
			    	String user_id = postList.get(position).get("user_id");
	            	Intent intent = new Intent(activity, ProfileActivity.class);
			    	// The intent is started from the activity, and the new-task flag is set on it.
			    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	intent.putExtra("user_id", String.valueOf(user_id));
			    	intent.putExtra("distance", "");
			    	// Tapping your own comment does not open a profile.
			    	if(!user_id.equalsIgnoreCase(MainActivity.getCurrentUserId())) {
			    		activity.startActivityForResult(intent, 0);
			    	}
			    
				}
			 

			 	});
	          listStatusComments.setAdapter(adapterStatusComments);
	          //for scrollview inside a listview
	          listStatusComments.setOnTouchListener(new View.OnTouchListener() {
	              // Setting on Touch Listener for handling the touch inside ScrollView
	              @Override
	              public boolean onTouch(View v, MotionEvent event) {
	              // Disallow the touch request for parent scroll on touch of child view
	              v.getParent().requestDisallowInterceptTouchEvent(true);
	              // Returning false leaves the touch unhandled here, so the list still scrolls
	              // itself while the parent is told not to intercept.
	              return false;
	              }
	              });
	          
			  send = (ImageButton)dialog.findViewById(R.id.send);
			  et = (EditText)dialog.findViewById(R.id.comment_text);
			  send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					statusComment = et.getText().toString();
					// Sends, as strings and in this order, the status id, the typed text, the row
					// position, "true" or "false" for a plain status, and the feed id.
					new PostCommentTask(activity).execute(statusId, statusComment, String.valueOf(position), String.valueOf(isStatus), feedId);
				}
			});
	    	  dialog.show();
	    	  
				 
			}
		}
}
	
}
