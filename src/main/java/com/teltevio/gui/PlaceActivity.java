/*
 * Shows a place: the name and address come from the extras, with the address looked up in the
 * local place store when the extra is empty. A list of the place's entities comes from
 * GetPlaceARDataTask, and an anonymous subclass of that task copies the entries of the static
 * placesAr into the rows of a SimpleAdapter when the task ends.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.splunk.mint.Mint;
import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.model.PlaceArData;
import com.teltevio.task.GetPlaceARDataTask;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaceActivity extends Activity {

	public static ArrayList<PlaceArData> placesAr;

	ArrayList<HashMap<String, String>> entities = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_place);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).build());

		((TextView) findViewById(R.id.place_name)).setText(getIntent().getStringExtra("placeName"));
		String address = getIntent().getStringExtra("placeAddress");
		if (address.isEmpty()) // feed rows send no address; the places synced into the store have it
			address = new DatabaseHandler(this).getPlaceByPlaceId(getIntent().getStringExtra("placeId")).getAddress();
		((TextView) findViewById(R.id.address)).setText(address);

		adapter = new SimpleAdapter(this, entities, android.R.layout.activity_list_item,
				new String[] {"image", "name"}, new int[] {android.R.id.icon, android.R.id.text1}) {
			// Without this override SimpleAdapter would treat the string as a resource id or URI;
			// here it is loaded as a URL through ImageLoader.
			@Override
			public void setViewImage(ImageView v, String url) {
				ImageLoader.getInstance().displayImage(url, v);
			}
		};
		((ListView) findViewById(R.id.list)).setAdapter(adapter);

		// Reset to an empty list just before the task runs, so entries from an earlier place never
		// carry over into these rows.
		placesAr = new ArrayList<PlaceArData>();
		new GetPlaceARDataTask(this) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs whether or not the task succeeded; each entry becomes a row with its name
				// and image URL.
				for (PlaceArData p : placesAr) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", p.getEntityName());
					map.put("image", p.getEntityImage());
					entities.add(map);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute(getIntent().getStringExtra("placeId"));
	}
}
