/*
 * Lists the messages of one conversation as chat bubbles. getItemViewType sorts each row map from
 * the shared static list into a right-hand or left-hand kind, and getView inflates and fills the
 * matching layout. The static flag GCMNotificationIntentService.isNotification changes both the
 * sorting and which picture a left row shows. The constructor sets up the shared ImageLoader and
 * reads the current user's thumbnail once from the local database. Right rows show that thumbnail,
 * and tapping a left row opens a profile.
 */
package com.teltevio.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gcm.GCMNotificationIntentService;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.gui.notifications.NotificationMessageActivity;
import com.teltevio.model.AccountSettings;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterMessages extends BaseAdapter {
    
    private Activity activity;
    /**
     * Static, so every instance shares one list and each new adapter replaces the list read by all
     * of them; rows are maps keyed by author_id, object_id, notification_text and user_image.
     */
    public static ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    ProgressDialog progressDialog;
    public ImageLoader imageLoader; 
    /**
     * Scratch slot overwritten on every getItemViewType call; only that method uses it.
     */
    HashMap<String, String> item;
    
    DatabaseHandler db;
    AccountSettings currentUser;
    String currentUserId;
    String currentUserImg;
    /**
     * TYPE_1 rows use the right-hand layout with ViewHolderRight, TYPE_2 rows the left-hand layout
     * with ViewHolderLeft.
     */
    public static final int TYPE_1 = 0;
	public static final int TYPE_2 = 1;
    
	 public int getItemTypeCount() {
			return 2;
		}
	 
		/**
		 * Two view types make the list hand back a convertView only for a row of the same kind,
		 * which is what keeps the tag casts in getView valid.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			item = null;
			int type = TYPE_1;
			item = data.get(position);
			
			// In notification mode a row with a non-empty author_id goes right, and a row whose
			// author_id is missing or empty goes left.
			if(GCMNotificationIntentService.isNotification){
			String authorId=item.get("author_id");
			
			if(authorId!=null && !authorId.equalsIgnoreCase("")){
				type = TYPE_1;
			}else{
				type = TYPE_2;
			}
			}else{
				// Otherwise a row goes right when author_id equals the current user id ignoring
				// case and left when it differs; with no author_id it stays TYPE_1. For example,
				// with current user 42, author 42 gives TYPE_1 and author 7 gives TYPE_2.
				String authorId=item.get("author_id");
				String userid=MainActivity.getCurrentUserId();
				if((item.get("author_id"))!= null ){
				if(authorId.equalsIgnoreCase(userid)){
					type = TYPE_1;
				}else{
					type = TYPE_2;
				}}
				
				}
			return type;
		}
	 
    public LazyAdapterMessages(Activity a, ArrayList<HashMap<String, String>> d) {

        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();		
		
		// The disc cache limit is 100 * 1024 * 1024 = 104,857,600 bytes, and the weak memory cache
		// lets cached bitmaps be reclaimed by the garbage collector.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(a.getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache())
		.discCacheSize(100 * 1024 * 1024).build();
		
		// Hands the configuration to the process-wide ImageLoader singleton; imageLoader then
		// refers to that same instance.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		
		
		db = new DatabaseHandler(a);
   		// Read once here, so right-hand rows keep this thumbnail for the adapter's lifetime even
   		// if the stored picture changes.
   		currentUser = db.getCurrentUser();
   		currentUserImg = currentUser.getSlikaThumb();
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
   
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
    	
    	int type = 0;
        HashMap<String, String> messHash = new HashMap<String, String>();
    	// The type is recomputed from the row so it agrees with the kind of convertView the list
    	// passed in for this position.
    	type = getItemViewType(position);
    	messHash = data.get(position);
    	
    	switch (type) {
		case TYPE_1:
					ViewHolderRight viewHolder1;
					
			        if (convertView == null) {
			          vi = inflater.inflate(R.layout.dialog_message_list_row_right, parent, false);
			          viewHolder1 = new ViewHolderRight();
			          
			          viewHolder1.message = (TextView)vi.findViewById(R.id.message);
			          viewHolder1.thumbImage = (ImageView)vi.findViewById(R.id.image_url);
			          
			          viewHolder1.type = TYPE_1;
			          
			          vi.setTag(viewHolder1);
			        } else {
			        	viewHolder1 = (ViewHolderRight) vi.getTag();
			        	
			        	}
			        
			        viewHolder1.position = position;
			        
			        viewHolder1.messageText = messHash.get("notification_text");
			        viewHolder1.message.setText(viewHolder1.messageText);
			        
		            // Right rows ignore the row's own image fields and always show the current
		            // user's thumbnail.
		            viewHolder1. imageUrl = currentUserImg;
		            imageLoader.displayImage(viewHolder1.imageUrl, viewHolder1.thumbImage);

		            
	        
		            break;
		            
		case TYPE_2 :
			        ViewHolderLeft viewHolder2;
			        // object_id is captured as final for the click listener below; it names the
			        // user whose profile a tap opens.
			        final String authorId = messHash.get("object_id");
			        
			        if (convertView == null) {
			          vi = inflater.inflate(R.layout.dialog_message_list_row_left, parent, false);
			          viewHolder2 = new ViewHolderLeft();
			          
			          viewHolder2.message = (TextView)vi.findViewById(R.id.message);
			          viewHolder2.thumbImage = (ImageView)vi.findViewById(R.id.image_url);
			          
			          viewHolder2.type = TYPE_2;
			          
			          vi.setTag(viewHolder2);
			        } else {
			        	viewHolder2 = (ViewHolderLeft) vi.getTag();
			        	
			        	}
			        
			        viewHolder2.position = position;
			        
			        viewHolder2.messageText = messHash.get("notification_text");
			        viewHolder2.message.setText(viewHolder2.messageText);
			        
			        
			        // Left-row picture: in notification mode it is always the row's user_image.
			        // Otherwise it is user_image when object_id differs from the current user id;
			        // when they match, it is NotificationMessageActivity.userImage if that is set,
			        // else user_image.
			        AccountSettings user = db.getCurrentUser();
			        if(GCMNotificationIntentService.isNotification){
			        	viewHolder2.imageUrl = messHash.get("user_image");
			           	imageLoader.displayImage(viewHolder2.imageUrl, viewHolder2.thumbImage);
			        }else{
				        	if(!messHash.get("object_id").equalsIgnoreCase(user.getUserId())){
					        	viewHolder2.imageUrl = messHash.get("user_image");
					           	imageLoader.displayImage(viewHolder2.imageUrl, viewHolder2.thumbImage);
					        }else{
					        	String img = NotificationMessageActivity.userImage;
						        if(img != null){
						        	viewHolder2.imageUrl = img;
						        	imageLoader.displayImage(viewHolder2.imageUrl, viewHolder2.thumbImage);
						        }else{
						    		viewHolder2.imageUrl = messHash.get("user_image");
							        imageLoader.displayImage(viewHolder2.imageUrl, viewHolder2.thumbImage);
						        }
					        }
			        }
			        
			        // A fresh listener is set on every bind, so a recycled view opens the profile
			        // for the row it now shows; an empty or missing object_id makes the tap do
			        // nothing.
			        vi.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View v) {
	                    	
	                    	if(authorId != null && !authorId.equalsIgnoreCase("")){
	                    	Intent ipg = new Intent(activity, ProfileActivity.class);
	     					ipg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     					ipg.putExtra("user_id",String.valueOf(authorId));
	     					ipg.putExtra("distance","");
	     					activity.startActivityForResult(ipg, 0);
	                    	}
	                    }
	                });
			       
					break;

	
		} 
        
        return vi;
    }
    
    private static class ViewHolderRight {
    	public String imageUrl;
    	public TextView message;
    	public String messageText;
    	public ImageView thumbImage;
    	public int position;
    	public int type;
    }
    private static class ViewHolderLeft {
    	public String imageUrl;
    	public TextView message;
    	public String messageText;
    	public ImageView thumbImage;
    	public int position;
    	public int type;
    }
 
}
