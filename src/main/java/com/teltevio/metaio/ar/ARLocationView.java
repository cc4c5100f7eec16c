/*
 * Shows nearby users as location-based AR points of interest on the camera view, with a radar,
 * floating name and distance annotations, and a profile dialog on touch. onCreate starts
 * AssetsExtracter. When asset extraction finishes, it reads nearby users from the local database,
 * starts one thumbnail download per user and queues loadContents on the render thread, which
 * places one POI geometry per user. The annotation callback turns each POI into a billboard built
 * from the user's stored thumbnail. Touching an annotation opens a reused dialog whose like,
 * friend and colour widgets are filled from the server by GetUserARTask, and AddFriendTask
 * advances the locally stored request status. usersNear and geosList share indexes, which is how a
 * touched geometry is mapped back to its user.
 */
package com.teltevio.metaio.ar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.UsersNearByActivity;
import com.teltevio.gui.notifications.NotificationMessageActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Friends;
import com.teltevio.model.Request;
import com.teltevio.model.User;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;
import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.sdk.ARELInterpreterAndroidJava;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.AnnotatedGeometriesGroupCallback;
import com.metaio.sdk.jni.EGEOMETRY_FOCUS_STATE;
import com.metaio.sdk.jni.IAnnotatedGeometriesGroup;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IRadar;
import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.LLACoordinate;
import com.metaio.sdk.jni.Rotation;
import com.metaio.sdk.jni.SensorValues;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import fr.castorflex.android.flipimageview.library.FlipImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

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

public class ARLocationView extends ARViewActivity {

	/**
	 * Created once in loadContents; its non-null value is also the guard that stops loadContents
	 * from building the scene twice.
	 */
	private IAnnotatedGeometriesGroup mAnnotatedGeometriesGroup;
	private MyAnnotatedGeometriesGroupCallback mAnnotatedGeometriesGroupCallback;

	ProgressDialog progressDialog;

	ImageLoader imageLoader;

	/**
	 * Directory for downloaded thumbnails: the app's external files dir when storage is mounted,
	 * otherwise the internal files dir, chosen in onCreate.
	 */
	File path;

	Context context = this;
	private AssetsExtracter mTask;
	DatabaseHandler db = new DatabaseHandler(this);
	/**
	 * Null until AssetsExtracter finishes, and loadContents does nothing while it is null.
	 * Position i holds the user whose POI sits at position i of geosList.
	 */
	ArrayList<User> usersNear;
	private IRadar mRadar;
	ArrayList<Bitmap> thumbnailsList = null;
	/**
	 * Filled in the same order as usersNear, so an index into one list gives the matching entry of
	 * the other; onGeometryTouched relies on this, and onDrawFrame rotates every entry each frame.
	 */
	ArrayList<IGeometry> geosList = new ArrayList<IGeometry>();

	TextView likeNumber;
	TextView friendNumber;

	ImageView profileLike;

	ImageView addFriend;
	ImageView message;

	FlipImageView color;
	FlipImageView messageflip;
	LinearLayout goToProf;

	/**
	 * One dialog, created in onCreate and refilled with dialog_ar on every touch, so the widget
	 * fields below always point at the views of the latest layout.
	 */
	Dialog dialog;

	/**
	 * User shown in the profile dialog; set from the touched POI, and it keeps the previous user
	 * if no POI matches the touch.
	 */
	User userDialog = new User();
	/**
	 * Written by the annotation callback while it looks up the user for a geometry; when several
	 * users match, the last match wins.
	 */
	User selectedUser = new User();

	/**
	 * Friends of the user shown in the dialog, cleared and refilled by each GetUserARTask; its
	 * size is the displayed friend count.
	 */
	ArrayList<Friends> friends = new ArrayList<Friends>();
	/**
	 * Colour string from the server, mapped to a drawable in setUI; a null value leaves the colour
	 * widget unchanged.
	 */
	String currentColor;

	Boolean isFriend = false;

	String userCurrentPlaceId;;

	/**
	 * Sets up crash reporting, the image loader, the thumbnail directory and the reused dialog,
	 * then starts asset extraction; scene content is only created later by loadContents.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		// Create global configuration and initialize ImageLoader with this
		// configuration
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.NONE).build();
		// The disk cache holds 100 * 1024 * 1024 = 104,857,600 bytes, and the weak memory cache
		// lets the garbage collector reclaim decoded images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		String state;
		state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = getExternalFilesDir(null);
		} else {
			// Load another directory, probably local memory
			path = getFilesDir();

		}

		// Asset extraction runs off the main thread, and its onPostExecute loads the users and
		// triggers loadContents, so the scene stays empty until it finishes.
		mTask = new AssetsExtracter();
		mTask.execute(0);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Switches the SDK to GPS tracking, so geometries are placed by latitude and longitude.
		boolean result = metaioSDK.setTrackingConfiguration("GPS", false);
		MetaioDebug.log("Tracking data loaded: " + result);
	}

	/**
	 * Builds the AR scene. It creates the annotation group and its callback, sets render and
	 * clipping limits, creates the radar, and adds one POI geometry per user to both the group and
	 * the radar, with the user's id as userData. The guard makes any call before AssetsExtracter
	 * sets usersNear, or after the scene exists, a no-op. A lat or lng that is not a number, or
	 * any other exception, lands in the catch and finishes the activity.
	 */
	@Override
	protected void loadContents() {
		// The users and assets come from AssetsExtracter, which loads the contents once it is done
		if (usersNear == null || mAnnotatedGeometriesGroup != null) {
			return;
		}
		mAnnotatedGeometriesGroup = metaioSDK.createAnnotatedGeometriesGroup();
		mAnnotatedGeometriesGroupCallback = new MyAnnotatedGeometriesGroupCallback();
		mAnnotatedGeometriesGroup
				.registerCallback(mAnnotatedGeometriesGroupCallback);

		// Increase render distances
		metaioSDK.setLLAObjectRenderingLimits(5, 200);
		metaioSDK.setRendererClippingPlaneLimits(10, 220000);

		// Create radar
		try {
			mRadar = metaioSDK.createRadar();
			mRadar.setBackgroundTexture(AssetsManager.getAssetPathAsFile(
					getApplicationContext(),
					"TutorialLocationBasedAR/Assets/radar.png"));
			mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(
					getApplicationContext(),
					"TutorialLocationBasedAR/Assets/yellow.png"));
			// Anchors the radar to the top-left corner of the screen.
			mRadar.setRelativeToScreen(IGeometry.ANCHOR_TL);

			int i = 0;
			for (final User user : usersNear) {

				// Place a POI geometry at the user's coordinates
				LLACoordinate location = new LLACoordinate(
						Float.parseFloat(user.getLat()),
						Float.parseFloat(user.getLng()), 0, 0);
				IGeometry mUserGeo = createPOIGeometry(location);
				// Inserting at i keeps geosList aligned with usersNear; this loop is the only
				// place that adds to it.
				geosList.add(i, mUserGeo);
				// The user id becomes the group's userData, which loadUpdatedAnnotation casts back
				// to String to find the user.
				mAnnotatedGeometriesGroup.addGeometry(mUserGeo,
						user.getUserId());
				mRadar.add(mUserGeo);
				i++;
			}

		} catch (Exception e) {
			Log.d("loadContents()", "" + e.getLocalizedMessage());
			finish();
		}
	}

	/**
	 * The touched geometry is compared against each POI's annotation, so a touch on a billboard
	 * selects its user. Work on SDK objects runs on the render thread via queueEvent. The dialog
	 * is then built on the UI thread via runOnUiThread, after the matching user has been stored in
	 * userDialog.
	 */
	@Override
	protected void onGeometryTouched(final IGeometry geometry) {
		MetaioDebug.log("Geometry selected: " + geometry);

		mSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Highlight the selected POI on the radar
				mRadar.setObjectsDefaultTexture(AssetsManager.getAssetPathAsFile(
						getApplicationContext(), 
						"TutorialLocationBasedAR/Assets/yellow.png"));;
				// Resetting the default texture first and then giving the touched geometry the red
				// texture leaves only the latest selection highlighted.
				mRadar.setObjectTexture(geometry, AssetsManager.getAssetPathAsFile(
						getApplicationContext(), 
						"TutorialLocationBasedAR/Assets/red.png"));

				mAnnotatedGeometriesGroup.setSelectedGeometry(geometry);
				
				int i = 0;
				// Finds the POI whose annotation is the touched geometry and takes the user at the
				// same index. For example, a touch on the annotation of geosList[2] opens
				// usersNear[2]. If nothing matches, userDialog keeps its previous user.
				for (final IGeometry geo : geosList) {
					if (geometry.equals(mAnnotatedGeometriesGroup
							.getAnnotationForGeometry(geo))) {
						userDialog = usersNear.get(i);
					}
					i++;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Setting the layout again replaces the views, so the fields assigned
						// below must be rebound before GetUserARTask writes to them in its
						// onPostExecute.
						dialog.setContentView(R.layout.dialog_ar);

				        String userName = userDialog.getImePrezime();
				        String about = userDialog.getAbout();

				        TextView nameSurname=(TextView)dialog.findViewById(R.id.nameSurname);
				        nameSurname.setText(userName);
				        TextView userInfo=(TextView)dialog.findViewById(R.id.userInfo);
				        userInfo.setText(about);

				        color = (FlipImageView)dialog.findViewById(R.id.setmuvanje);
				        addFriend = (ImageView)dialog.findViewById(R.id.addfriend_flip);
				        message = (ImageView)dialog.findViewById(R.id.message);

				        likeNumber = (TextView)dialog.findViewById(R.id.profileLikeNumber);
				        profileLike=(ImageView)dialog.findViewById(R.id.profileLike);
				        friendNumber = (TextView)dialog.findViewById(R.id.friendNumber);

				        imageLoader.displayImage(userDialog.getSlika(),
				        		(ImageView)dialog.findViewById(R.id.profileImage));

				        
				        // The empty second argument becomes the user's distance in GetUserARTask.
				        // Its result fills the like count, friend count, colour and add-friend
				        // icon through setUI.
				        new GetUserARTask().execute(userDialog.getUserId(), "");

				        addFriend.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								final Dialog dialogFriend = new Dialog(ARLocationView.this);
								dialogFriend.setContentView(R.layout.dialog_custom_yes_no);
								dialogFriend.setTitle(R.string.add_friend_title);

								TextView message = (TextView) dialogFriend
										.findViewById(R.id.message);

								Button cancel = (Button) dialogFriend
										.findViewById(R.id.cancel);
								Button set = (Button) dialogFriend
										.findViewById(R.id.send);

								// The dialog text depends on the locally stored request status for
								// this user. "1" shows the remove-friend text, "2" says a request
								// is already sent, and anything else asks whether to add.
								Request reqDb = db.getRequestByFriendId(userDialog.getUserId());
								final String requestStatus = reqDb.getRequestStatus();

								if ("1".equalsIgnoreCase(requestStatus)) {
									message.setText(R.string.add_friend_remove_friend);
								} else if ("2".equalsIgnoreCase(requestStatus)) {
									message.setText(R.string.add_friend_request_sent);
								} else {
									message.setText(R.string.add_friend_question);
								}

								set.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v) {

										// With status "2" the confirm button only closes the
										// dialog; otherwise AddFriendTask sends the request and
										// later advances the stored status.
										if (!"2".equalsIgnoreCase(requestStatus)) {
											new AddFriendTask().execute(new String[] {
													userDialog.getUserId()});
										}
										dialogFriend.dismiss();
									}
								});
								cancel.setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v) {

										dialogFriend.dismiss();
									}
								});
								dialogFriend.show();

							}
						});

				        message.setOnClickListener(new View.OnClickListener()
				        {

							@Override
							public void onClick(View v) {
								Intent in = new Intent(ARLocationView.this, NotificationMessageActivity.class);
								// An empty notification id is passed along with the profile id, so
								// the message screen opens for this user without a linked
								// notification.
								in.putExtra("notification_id", "");
								in.putExtra("profile_id", userDialog.getUserId());
								
				    			startActivity(in);
							}
						});

						// UI operations
						try {
							// Exceptions from show are caught and ignored, so a failure to display
							// leaves the AR view running without the dialog.
							dialog.show();
						} catch (Exception e) {

						}
					}
				});
			}
		});
	}

	/**
	 * Advances the locally stored request status after a successful add-friend call: "0" becomes
	 * "2" and "1" becomes "0". Any other value, including "2", is left as is. Only friendId and
	 * status are set on the Request passed to the update.
	 */
	public void changeFriendRequestStatus(String userId) {
		Request reqDb = db
				.getRequestByFriendId(userId);
		String requestStatus = reqDb
				.getRequestStatus();
		if (requestStatus.equalsIgnoreCase("0")) {
			Request request = new Request();
			request.setFriendId(reqDb.getFriendId());
			request.setRequestStatus("2");
			db.updateRequestByFriendId(request);
		} else if (requestStatus.equalsIgnoreCase("1")) {
			Request request = new Request();
			request.setFriendId(reqDb.getFriendId());
			request.setRequestStatus("0");
			db.updateRequestByFriendId(request);
		}
	}

	/**
	 * Refreshes the colour widget from currentColor and the add-friend icon from the stored
	 * request status for userId. The tags record the chosen state. The colour tag is "green",
	 * "yellow" or "red", or "none" for any other non-null value. The add-friend tag is "true" only
	 * for status "1". Both callers run on the UI thread after the dialog views are bound.
	 */
	private void setUI(String userId) {
		if (currentColor != null) {
			if (currentColor.equalsIgnoreCase("green")) {
				color.setBackgroundResource(R.drawable.setzelena);
				color.setFlippedDrawable(getResources().getDrawable(
						R.drawable.setzelena));
				color.setTag("green");
			} else if (currentColor.equalsIgnoreCase("yellow")) {
				color.setBackgroundResource(R.drawable.setnarandzasta);
				color.setFlippedDrawable(getResources().getDrawable(
						R.drawable.setnarandzasta));
				color.setTag("yellow");
			} else if (currentColor.equalsIgnoreCase("red")) {
				color.setBackgroundResource(R.drawable.setcrvena);
				color.setFlippedDrawable(getResources().getDrawable(
						R.drawable.setcrvena));
				color.setTag("red");
			} else {
				color.setBackgroundResource(R.drawable.setmuvanje);
				color.setFlippedDrawable(getResources().getDrawable(
						R.drawable.setmuvanje));
				color.setTag("none");
			}
		}

		Request reqDb = db.getRequestByFriendId(userId);
		String requestStatus = reqDb.getRequestStatus();

		if (requestStatus.equalsIgnoreCase("1")) {
			addFriend.setBackgroundResource(R.drawable.addfriend2);
			addFriend.setTag("true");
		} else if (requestStatus.equalsIgnoreCase("2")) {
			addFriend.setBackgroundResource(R.drawable.addfriendsent);
			addFriend.setTag("false");
		} else {
			addFriend.setBackgroundResource(R.drawable.addfriend);
			addFriend.setTag("false");
		}
	}

	/**
	 * Turns every POI toward the device heading before the base class renders the frame. The
	 * heading comes from the third row of the attitude rotation matrix, read in x and y. For a row
	 * of (1, 0, z), atan2 gives 0, so heading is -π/2 and the z rotation is +π/2. Without attitude
	 * data, heading stays 0. The rotation also carries a fixed π/2 about x.
	 */
	@Override
	public void onDrawFrame() {

		if (metaioSDK != null && mSensors != null) {

			// Get sensor values
			SensorValues sensorValues = mSensors.getSensorValues();

			float heading = 0.0f;
			if (sensorValues.hasAttitude()) {
				float m[] = new float[9];
				sensorValues.getAttitude().getRotationMatrix(m);
				Vector3d v = new Vector3d(m[6], m[7], m[8]);
				v.normalize();
				heading = (float) (-Math.atan2(v.getY(), v.getX()) - Math.PI / 2.0);
			}

			// Create rotation that is the heading rotated by 90 degrees
			Rotation rot = new Rotation((float) (Math.PI / 2.0), 0.0f, -heading);
			// Apply the rotation to all POI geometries
			for (IGeometry geo : geosList) {
				geo.setRotation(rot);
			}

		}
		super.onDrawFrame();
	}

	public void onButtonClick(View v) {
		Toast.makeText(getApplicationContext(), "3", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected int getGUILayout() {
		return R.layout.activity_ar;
	}

	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		return null;
	}

	/**
	 * Loads the bundled POI model at the given coordinate, with scale 100 and LLA limits enabled.
	 * If the asset file cannot be found, it logs an error and returns null.
	 */
	private IGeometry createPOIGeometry(LLACoordinate lla) {
		IGeometry geometry = null;

		// get the filepath to the POI asset shipped inside the .apk file
		File path = AssetsManager.getAssetPathAsFile(getApplicationContext(),
				"TutorialLocationBasedAR/Assets/ExamplePOI.obj");
		if (path != null) {
			// load 3D geometry
			geometry = metaioSDK.createGeometry(path);
			// set geometry properties
			geometry.setTranslationLLA(lla);
			geometry.setLLALimitsEnabled(true);
			geometry.setScale(100);
		} else {
			MetaioDebug.log(Log.ERROR, "Missing files for POI geometry");
		}

		return geometry;
	}

	/**
	 * Falls back to "jpeg" whenever splitting fileName yields fewer than two parts, or fileName is
	 * null.
	 */
	private String getExtension(String fileName) {
		String extension;
		try {

			String filenameArray[] = fileName.split(".");
			extension = filenameArray[1];
			Log.d("exten", "0:" + filenameArray[0] + " 1" + filenameArray[1]);
		} catch (Exception e) {
			extension = "" + "jpeg";
		}
		return extension;
	}

	/**
	 * Reads the image bounds first, then decodes with a power-of-two inSampleSize that brings both
	 * sides under 1024. For example, 3000x2000 halves to 1500x1000 (scale 2), then to 750x500
	 * (scale 4), so inSampleSize is 4. A missing file or an IO error returns null, and the
	 * descriptor is closed in finally when it was opened.
	 */
	public Bitmap decodeUri(Uri selectedImage) {

		ParcelFileDescriptor parcelFD = null;
		Bitmap bit = null;

		try {

			// Decode image size
			parcelFD = getContentResolver().openFileDescriptor(selectedImage,
					"r");
			FileDescriptor imageSource = parcelFD.getFileDescriptor();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(imageSource, null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 1024;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bit = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {

			try {

				if (parcelFD != null)
					parcelFD.close();

			} catch (IOException e) {

			}
		}
		return bit;
	}

	/**
	 * Returns DCIM/userimages under the app's external files dir, creating it when absent. A
	 * failed mkdirs is only logged, and the directory is still returned.
	 */
	public File getStorageDir() {
		File dir = new File(
				getExternalFilesDir(Environment.DIRECTORY_DCIM),
				"userimages");
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e("create dir", "Directory not created");
			}
		}
		return dir;
	}

	/**
	 * Extracts the app's assets in the background. On success, onPostExecute runs on the UI
	 * thread: it loads nearby users, records where each thumbnail will be saved and queues
	 * loadContents on the render thread. On failure, it shows the unsupported-device message and
	 * closes the activity.
	 */
	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				AssetsManager.extractAllAssets(getApplicationContext(), false);
			} catch (IOException e) {
				MetaioDebug.printStackTrace(Log.ERROR, e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {

				// The query is called with 50. A null result starts no downloads, and loadContents
				// then returns early.
				usersNear = db.getXUsersNearBy(50);
				// Download each user's thumbnail and store its local path

				if (usersNear != null) {
					for (final User user : usersNear) {

						// Downloads run in parallel and may finish after the annotation callback
						// reads the file. A thumbnail not yet on disk makes that callback return
						// no annotation for the POI.
						new getImageFromUrlToFileTask().execute(
								user.getSlika(), user.getUserId());
						// loadUpdatedAnnotation later decodes this stored path, so it is set on
						// the user, and saved to the database, before loadContents is queued.
						user.setImagePhonePath(path
								+ "/thumb_" + user.getUserId() + "." + getExtension(user
										.getSlika()));
						db.updateNearByUserByUserId(user);
						

					}

				}
				// loadContents works on SDK objects, so it is queued on the GL surface's thread
				// instead of being called here.
				mSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						loadContents();
					}
				});

			} else {
				Toast.makeText(ARLocationView.this.getApplicationContext(),
						R.string.ar_device_not_supported, Toast.LENGTH_LONG)
						.show();
				finish();
			}
		}
	}

	/**
	 * Builds the billboard shown over each POI from the user's name, thumbnail and distance.
	 * inOutCachedBitmaps and inOutCachedAnnotationBackgroundIndex are passed to the SDK image
	 * builder on every call and read back afterwards, so the background and star bitmaps it
	 * produces carry over between calls. textureHash likewise receives the name of the latest
	 * texture.
	 */
	final class MyAnnotatedGeometriesGroupCallback extends
			AnnotatedGeometriesGroupCallback {
		Bitmap mAnnotationBackground;
		int mAnnotationBackgroundIndex;
		Bitmap mEmptyStarImage;
		Bitmap mFullStarImage;
		// Hash of the most recently loaded annotation texture
		String[] textureHash = new String[1];
		ImageStruct texture;
		/**
		 * Filled from the fields when the callback is constructed, while those fields are still
		 * null; from then on the arrays, not the fields, carry the cached bitmaps between calls.
		 */
		Bitmap[] inOutCachedBitmaps = { mAnnotationBackground, mEmptyStarImage,
				mFullStarImage };
		int[] inOutCachedAnnotationBackgroundIndex = { mAnnotationBackgroundIndex, };

		TextPaint mPaint; // The paint object to be used for rendering text

		Lock geometryLock;

		public MyAnnotatedGeometriesGroupCallback() {

			mPaint = new TextPaint();
			mPaint.setFilterBitmap(true);
			mPaint.setAntiAlias(true);
		}

		/**
		 * A null userData gives no annotation, and an existing annotation is returned as is, so
		 * each POI's billboard is built only once. Otherwise the user id in userData selects the
		 * user (case-insensitive, last match wins). The distance is measured from the device
		 * location, the thumbnail is decoded, and the SDK renders these into a texture that
		 * becomes an image geometry.
		 */
		@Override
		public IGeometry loadUpdatedAnnotation(IGeometry geometry,
				Object userData, IGeometry existingAnnotation) {
			// Return existing annotation if isn't any changes
			if (userData == null) {
				return null;
			} else if (existingAnnotation != null) {
				return existingAnnotation;
			}

			String userId = (String) userData;
			for (User userG : usersNear) {
				if (userG.getUserId().equalsIgnoreCase(userId)) {
					selectedUser = userG;
				}
			}

			String title = selectedUser.getImePrezime();

			Bitmap bitmap = null;
			LLACoordinate location = geometry.getTranslationLLA();
			float distance = (float) MetaioCloudUtils
					.getDistanceBetweenTwoCoordinates(location,
							mSensors.getLocation());
			IGeometry resultGeometry = null;

			try {
				// Load the image if there is any
				File image = new File(selectedUser.getImagePhonePath());
				// first decode image dimensions only

				BitmapFactory.Options o = new BitmapFactory.Options();

				o.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(image.getPath(), o);

				// decodeFile leaves outWidth and outHeight at -1 when the file is missing or is
				// not an image; in that case no annotation is returned for this POI.
				if (!(o.outWidth != -1 && o.outHeight != -1)) {
					return null;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(image.getPath(), options);
			} catch (OutOfMemoryError e) {
				try {BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
			    bitmap = BitmapFactory.decodeFile(selectedUser.getImagePhonePath(), options);
			   } catch (Exception s ) {
				  bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			   }
			}

			try {
				texture = ARELInterpreterAndroidJava
						.getAnnotationImageForPOI(title, title, distance,
								"", bitmap, null,
								metaioSDK.getRenderSize(), ARLocationView.this,
								mPaint, inOutCachedBitmaps,
								inOutCachedAnnotationBackgroundIndex,
								textureHash);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The bitmap is recycled once the texture has been produced, so it must not be
				// used after this point.
				if (bitmap != null) {
					bitmap.recycle();
				}
			}

			// Update cached pointers for mAnnotationBackground, mEmptyStarImage
			// and mFullStarImage
			mAnnotationBackground = inOutCachedBitmaps[0];
			mEmptyStarImage = inOutCachedBitmaps[1];
			mFullStarImage = inOutCachedBitmaps[2];
			mAnnotationBackgroundIndex = inOutCachedAnnotationBackgroundIndex[0];

			if (texture != null) {
				if (geometryLock != null) {
					geometryLock.lock();
				}

				// Create 2D image geometry for annotation billboard
				try {
					// The hash filled in by getAnnotationImageForPOI names the texture of the new
					// image geometry.
					resultGeometry = metaioSDK.createGeometryFromImage(
							textureHash[0], texture, true, false);
				} finally {
					if (geometryLock != null) {
						geometryLock.unlock();
					}
				}
			}

			return resultGeometry;
		}

		/**
		 * Only logs; userData is the user id string set in loadContents.
		 */
		@Override
		public void onFocusStateChanged(IGeometry geometry, Object userData,
				EGEOMETRY_FOCUS_STATE oldState, EGEOMETRY_FOCUS_STATE newState) {
			// Log the focus change
			MetaioDebug.log("onFocusStateChanged for " + ((String) userData)
					+ ", " + oldState + "->" + newState);
		}

	}

	/**
	 * The callback is unregistered from the group before it is deleted, so the group cannot call
	 * into a deleted callback. The base onDestroy runs before
	 * UsersNearByActivity.finishActivity().
	 */
	@Override
	protected void onDestroy() {
		if (mAnnotatedGeometriesGroup != null) {
			mAnnotatedGeometriesGroup.registerCallback(null);
		}

		if (mAnnotatedGeometriesGroupCallback != null) {
			mAnnotatedGeometriesGroupCallback.delete();
			mAnnotatedGeometriesGroupCallback = null;
		}
		
		super.onDestroy();
		UsersNearByActivity.finishActivity();
	}

	/**
	 * Decodes the image at urls[0] into a bitmap in the background and sets it on bmImage on the
	 * UI thread. Any failure substitutes the launcher icon and logs the error.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap imgWeb = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				imgWeb = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				imgWeb = BitmapFactory.decodeResource(ARLocationView.this
						.getResources(), R.drawable.ic_launcher);
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}
			return imgWeb;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

	/**
	 * args[0] is the image URL and args[1] the user id. It streams the response body in 1 KB
	 * chunks into a thumb_ file under path. It reports success only when the byte count equals
	 * Content-Length: 20,480 bytes against a length of 20480 gives true. When the server sends no
	 * length, getContentLength returns -1 and the result is false. A false result shows a
	 * connection-error toast on the UI thread.
	 */
	public class getImageFromUrlToFileTask extends
			AsyncTask<String, Void, Boolean> {
		public File file;
		InputStream is;

		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... args) {
			try {
				URL url = new URL(args[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				// connect
				urlConnection.connect();

				file = new File(path, "/thumb_" + args[1] + "."
						+ getExtension(args[1]));
				if (file.createNewFile()) {
					file.createNewFile();
				}

				FileOutputStream fileOutput = new FileOutputStream(file);

				InputStream inputStream = urlConnection.getInputStream();
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
				}

				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();

				if (downloadedSize == totalSize) {
					return true;
				} else

				{
					return false;
				}
			}

			catch (MalformedURLException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (!result) {
				Toast.makeText(getApplicationContext(),
						R.string.connection_error_try_again, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * args[0] is the profile id and args[1] the distance text. It posts friend_id and the
	 * signed-in user's id to getUser.php. From the JSON it reads user_data[0],
	 * profile_likes[0].like_number, profile_likes[1].liked_status, friends and
	 * is_friend[0].is_friend. The is_friend value is written to the local request table, updating
	 * an existing row or inserting a new one; this row is what the add-friend dialog and setUI
	 * read. onPostExecute then fills the dialog.
	 */
	public class GetUserARTask extends
			AsyncTask<String, Void, User> {

		User user = new User();
		String likeNo = null;
		Boolean liked = false;
		String meLikedStatus = null;
		String friendId;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected User doInBackground(String... args) {

			String response = null;
			friendId = args[0];

			try {

				try {

					AccountSettings cUser = db.getCurrentUser();

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters,
							Constants.SOCKET_TIMEOUT);

					HttpClient client = new DefaultHttpClient(httpParameters);

					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "getUser.php"));

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("friend_id",
							friendId));
					postParameters.add(new BasicNameValuePair("user_id", cUser
							.getUserId()));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters);

					postReq.setEntity(formEntity);

					// Execute HTTP Post Request
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						response = NetworkUtil.convertStreamToString(httpResponse
								.getEntity().getContent());
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();

				} catch (ClientProtocolException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				}

				// Without a 200 response body, parsing is skipped and the User created for the
				// field is returned; onPostExecute treats a null id as a failure.
				if (response != null && !response.equals("")) {

					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArrUserData = jsonObject
							.getJSONArray("user_data");

					JSONArray jsonArrLikes = jsonObject
							.getJSONArray("profile_likes");

					JSONArray jsonArrFriends = jsonObject.getJSONArray("friends");
					JSONArray jsonArrIsFriend = jsonObject.getJSONArray("is_friend");

					friends.clear();

					user = User.fromJson(jsonArrUserData.getJSONObject(0));

					userCurrentPlaceId = user.getPlaceId();

					for (int i = 0; i < jsonArrFriends.length(); i++) {
						Friends friend = Friends.fromJson(jsonArrFriends
								.getJSONObject(i));
						friends.add(friend);
					}

					likeNo = jsonArrLikes.getJSONObject(0).getString(
							"like_number");
					meLikedStatus = jsonArrLikes.getJSONObject(1).getString(
							"liked_status");

					// Any liked_status other than "0" counts as liked.
					if (meLikedStatus.equalsIgnoreCase("0")) {
						liked = false;
					} else {
						liked = true;
					}

					String isFr = jsonArrIsFriend.getJSONObject(0).getString("is_friend");

					// Provjeriti trenutno stanje zahtjeva i insertat novo
					Request reqDb = db.getRequestByFriendId(args[0]);

					// An existing stored row is recognised by its non-null friend id.
					if (reqDb.getFriendId() != null) {
						Request request = new Request();
						request.setFriendId(args[0]);
						request.setRequestStatus(isFr);
						db.updateRequestByFriendId(request);
					} else {

						Request request = new Request();
						request.setFriendId(args[0]);
						request.setRequestStatus(isFr);
						db.addRequest(request);
					}
					
					user.setDistance(args[1]);

					return user;

				}

			} catch (Exception e) {
				finish();
				return null;
			}

			return user;

		}

		@Override
		protected void onPostExecute(User user) {
			super.onPostExecute(user);

			// A null result, or a user without an id, shows a connection-error toast and closes
			// the activity.
			if (user != null && user.getUserId() != null) {

				likeNumber.setText(likeNo);

				if (liked) {
					profileLike.setBackgroundResource(R.drawable.icolikes);
				} else {
					profileLike.setBackgroundResource(R.drawable.icolikesnot);
				}

				currentColor = user.getColor();

				int friendNo = friends.size();

				friendNumber.setText(String.valueOf(friendNo));

				// friendId is the id passed to this task, so setUI reads the request row just
				// written in doInBackground.
				setUI(friendId);

			} else {
				Toast.makeText(getApplicationContext(),
						R.string.connection_error_try_again, Toast.LENGTH_LONG)
						.show();
				finish();
			}
		}
	}

	/**
	 * args[0] is the friend id. It posts this id, with the signed-in user's id, to addFriend.php,
	 * keeps the server's success flag in success and returns the server's message. Connection and
	 * other errors return the connection-error text instead. An empty return, as when the server
	 * answers without a 200 body, shows nothing.
	 */
	public class AddFriendTask extends
			AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;
		int success;
		int code;
		User user = new User();
		String friendId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ARLocationView.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String response = null;
			AccountSettings user = db.getCurrentUser();

			String myId = user.getUserId();

			progressDialog.show();

			String req = "";

			friendId = args[0];

			try {

				try {

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters,
							Constants.SOCKET_TIMEOUT);

					HttpClient client = new DefaultHttpClient(httpParameters);

					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "addFriend.php"));

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("friend_id",
							args[0]));
					postParameters.add(new BasicNameValuePair("user_id", myId));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters, "UTF-8");

					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						response = NetworkUtil.convertStreamToString(httpResponse
								.getEntity().getContent());
					}

					if (response != null && response != "") {
						JSONObject jsonObject = new JSONObject(response);
						success = Integer.parseInt(jsonObject.getString("success"));
						req = jsonObject.getString("message");
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);

				} catch (IOException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);

				}

			} catch (Exception e) {
				req = getResources().getString(R.string.connection_error_try_again);
			}

			return req;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (!result.equalsIgnoreCase("")) {

				final Dialog dialog = new Dialog(ARLocationView.this);
				dialog.setContentView(R.layout.dialog_custom_yes);
				dialog.setTitle("Friend");

				// Only a reported success moves the local status. For example, "1" becomes "0"
				// here, and the friend and their feed rows are then deleted below; "0" becomes
				// "2".
				if (success == 1) {
					changeFriendRequestStatus(friendId);
				}

				Request request = db.getRequestByFriendId(friendId);

				if (success == 1 && request.getRequestStatus() != null) {
					if (request.getRequestStatus().equalsIgnoreCase("0")) {
						db.deleteFriendById(friendId);
						db.deleteFeedsByUserId(friendId);
					}
				}

				TextView message = (TextView) dialog
						.findViewById(R.id.message);

				Button set = (Button) dialog
						.findViewById(R.id.ok);

				message.setText(result);

				set.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
				dialog.show();

				// Refreshes the add-friend icon in the profile dialog to match the new status.
				setUI(friendId);

			}

		}

	}

}
