/*
 * Drives the picture editor screen: onCreate clears ImageProcessor, a pick fills it with a scaled
 * copy of the chosen picture, and the edit buttons queue commands whose results come back through
 * onProcessStart and onProcessEnd. Save makes the preview the saved bitmap, and UploadImageTask
 * posts it as a JPEG to uploadImage.php. On success the task stores the returned URL on the local
 * account, or for status pictures records the image id, and finishes with RESULT_OK. On failure it
 * shows a toast and keeps the screen open.
 */
package com.teltevio.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;
import com.splunk.mint.Mint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Picks a picture, edits it (rotate, mirror, blur, emboss) through ImageProcessor and uploads it as the
 * status picture, the profile picture or the cover (extra image_type: status, profile or cover).
 * For status it sets MainActivity.statusImageId and returns RESULT_OK with extra image_height.
 */
public class MenuActivity extends Activity implements View.OnClickListener, ImageProcessorListener {

	static final int PICK_IMAGE = 1;

	/**
	 * Longest side, in pixels, that a picked picture is scaled down to.
	 */
	static final int MAX_SIZE = 1024;

	/**
	 * Local store of the logged-in account; the upload reads the user id from it and writes new
	 * picture URLs back.
	 */
	DatabaseHandler db = new DatabaseHandler(this);

	String imageType;

	ImageView imageView;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_menu);

		imageType = getIntent().getStringExtra("image_type");
		imageView = (ImageView) findViewById(R.id.editorImage);
		// The processor is shared and outlives this screen, so it is cleared first; otherwise a
		// picture from an earlier session would pass the null check in onClick and could be edited
		// or uploaded.
		ImageProcessor.getInstance().setBitmap(null);

		for (int id : new int[] { R.id.pickImage, R.id.rotateImage, R.id.mirrorImage, R.id.blurImage,
				R.id.embossImage, R.id.saveImage, R.id.cancelImage }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ImageProcessor processor = ImageProcessor.getInstance();

		if (id == R.id.pickImage) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		} else if (id == R.id.cancelImage) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (processor.getBitmap() == null) {
			// Reached for any edit or save id while no picture is loaded, so the branches below
			// always have a bitmap to work on.
			Toast.makeText(this, "Pick a picture first", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.rotateImage) {
			processor.runCommand(new RotateCommand(90), this);
		} else if (id == R.id.mirrorImage) {
			processor.runCommand(new MirrorCommand(), this);
		} else if (id == R.id.blurImage) {
			processor.runCommand(new GaussianBlurCommand(), this);
		} else if (id == R.id.embossImage) {
			processor.runCommand(new EmbossCommand(), this);
		} else if (id == R.id.saveImage) {
			processor.save();
			new UploadImageTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream is = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data it cannot decode; the getWidth call below
				// then throws, and the catch shows the toast.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// Large camera pictures are scaled down so that the filters and the upload stay small
				float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
				// Example: 4000 x 3000 gives a scale of 0.256 and a 1024 x 768 copy, while 800 x
				// 600 gives 1.28 and the picture is kept as is.
				if (scale < 1)
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
							Math.round(bitmap.getHeight() * scale), true);
				ImageProcessor.getInstance().setBitmap(bitmap);
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "The picture could not be read", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onProcessStart() {
		// The dialog is not cancelable, so it covers the buttons while a command runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onProcessEnd(Bitmap bitmap) {
		progressDialog.dismiss();
		imageView.setImageBitmap(bitmap);
	}

	public class UploadImageTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Only set for status uploads; for profile and cover it stays null and is returned as a
		 * null extra.
		 */
		String imageHeight;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MenuActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads the preview, which save() has just made the saved bitmap too. It is
				// compressed to JPEG at quality 90, then Base64-encoded into an ordinary form
				// field.
				ImageProcessor.getInstance().getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, bytes);
				AccountSettings user = db.getCurrentUser();

				HttpClient client = NetworkUtil.getDefaultHttpClient();
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "uploadImage.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("user_id", user.getUserId()));
				postParameters.add(new BasicNameValuePair("image_type", imageType));
				postParameters.add(new BasicNameValuePair("image", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)));
				postReq.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
				HttpResponse httpResponse = client.execute(postReq);
				// Any non-200 status, or a success value other than 1, reports failure without
				// touching local state.
				if (httpResponse.getStatusLine().getStatusCode() != 200)
					return false;

				JSONObject jObj = new JSONObject(NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent()));
				if (jObj.getInt("success") != 1)
					return false;

				String imageUrl = jObj.getString("image_url");
				// status stores the id for MainActivity to use. profile writes the URL as both
				// picture and thumbnail. Any other type is treated as the cover and saved to the
				// local account.
				if (imageType.equals("status")) {
					MainActivity.statusImageId = jObj.getString("image_id");
					imageHeight = jObj.getString("image_height");
				} else {
					if (imageType.equals("profile")) {
						user.setSlika(imageUrl);
						user.setSlikaThumb(imageUrl);
					} else {
						user.setCover(imageUrl);
					}
					db.updateAccountData(user);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// RESULT_OK closes the editor with the height extra; on failure the screen stays open
			// so the user can retry the save.
			if (result) {
				Intent data = new Intent();
				data.putExtra("image_height", imageHeight);
				setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(MenuActivity.this, R.string.connection_error_try_again, Toast.LENGTH_LONG).show();
			}
		}
	}
}
