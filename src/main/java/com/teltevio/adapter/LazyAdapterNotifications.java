/*
 * Shows the notification feed. Each row map from the list given to the constructor is drawn into
 * one shared row layout. The row's type picks the icon and its text fills the description. getView
 * reuses a recycled view when the list offers one and looks up both child views on every bind.
 */
package com.teltevio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterNotifications extends BaseAdapter {
    
	DatabaseHandler db;
    private Activity activity;
    /**
     * Held by reference; each row is read through the keys type and text.
     */
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    ProgressDialog progressDialog;
    
    //comments
    EditText et;
    String statusComment;
    String statusId;
    Dialog dialog;
    ListView listStatusComments;
    ImageButton close;
    ImageButton send;
    ArrayList<HashMap<String, String>> likesList;
    ArrayList<HashMap<String, String>> postList;
    
    /**
     * Overwritten on every getView call, so they hold only the most recently bound row's values.
     */
    String notificationType, notificationText;
    
    public LazyAdapterNotifications(Activity a, ArrayList<HashMap<String, String>> d) {
    	db = new DatabaseHandler(a);
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
        // Inflated with a null parent, so the row root's layout parameters are not resolved
        // against the ListView.
        if(convertView==null)
            vi = inflater.inflate(R.layout.dialog_notifications_list_row, null);
        
        // Looked up on every bind because no holder is stored on the view.
        ImageView image = (ImageView)vi.findViewById(R.id.image);
        TextView notificationDescription = (TextView)vi.findViewById(R.id.notification_description);
       
        HashMap<String, String> notifications = new HashMap<String, String>();
        notifications = data.get(position);
       
        // Every row needs a type value, because the chain below calls equalsIgnoreCase on it
        // directly.
        notificationType = notifications.get("type");
        notificationText = notifications.get("text");
        
        // Matching ignores case. An unrecognised type shows no icon.
        if(notificationType.equalsIgnoreCase("statuscomment")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationcomment));
        }else if(notificationType.equalsIgnoreCase("friend")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationfriend));
        }else if(notificationType.equalsIgnoreCase("friend_accepted")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationfriendacc));
        }else if(notificationType.equalsIgnoreCase("meet")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationmeet));
        }else if(notificationType.equalsIgnoreCase("message")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationmessage));
        }else if(notificationType.equalsIgnoreCase("statuslike")){
        	// statuslike and profilelike map to the same notificationlike icon.
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationlike));
        }else if(notificationType.equalsIgnoreCase("profilelike")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationlike));
        }else if(notificationType.equalsIgnoreCase("hot")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationhot));
        }else if(notificationType.equalsIgnoreCase("drink")){
        	image.setImageDrawable(activity.getResources().getDrawable(R.drawable.notificationdrink));
        }else{
        	// Clearing the drawable matters because a recycled view may still carry the previous
        	// row's icon.
        	image.setImageDrawable(null);
        }
       
        if(notificationText != null)
        	notificationDescription.setText(notifications.get("text")); 
        else
        	notificationDescription.setText(notifications.get("text"));
    
        return vi;
    }
    
	    
}
