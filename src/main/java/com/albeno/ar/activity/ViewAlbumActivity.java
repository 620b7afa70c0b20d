/*
 * Opens the system image picker as soon as it is created, turns the picked image's URI into a file
 * path, and hands that path to HomeActivity before finishing. onCreate fires the pick request with
 * code 2001, and onActivityResult receives the answer. onStart and onStop each log a page action
 * timed in milliseconds since the application's start time.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.sdk.util.Logger;

public class ViewAlbumActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The code 2001 is checked again in onActivityResult and is also passed on to HomeActivity
		// as the album state.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2001);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EyegicUserLog.getInstance().saveActionPage(
				System.currentTimeMillis() - ((IdseeARApplication)getApplication()).getStartTime(),
				"8",
				"0");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        EyegicUserLog.getInstance().saveActionPage(
                System.currentTimeMillis() - ((IdseeARApplication)getApplication()).getStartTime(),
                "8",
                "1");
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.LOGD("ViewAlbumActivity onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode);

		// Any non-OK result, such as backing out of the picker, takes the else branch and tells
		// HomeActivity the pick was canceled. An OK result with a code other than 2001 starts
		// nothing and does not finish.
		if(resultCode == RESULT_OK) {
			if (requestCode == 2001) {
				Uri uri = data.getData();
				String file = "";
				Logger.LOGD("ViewAlbumActivity onActivityForResult " + uri.toString());
				Cursor cursor = null;
				try {
					if (uri != null) {
						// Document-provider URIs carry an id like "image:42". The part after the
						// colon, 42, is matched against the _ID column of the external images
						// table to read the file path.
						if ("com.android.providers.media.documents".equalsIgnoreCase(uri.getAuthority())) {
							String type = DocumentsContract.getDocumentId(uri).split(":")[0];
							String selection = MediaStore.Video.Media._ID + "=?";
							String[] selectionArgs = { DocumentsContract.getDocumentId(uri).split(":")[1] };
							String[] projection = { MediaStore.Video.Media.DATA };

							cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
							
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									file = cursor.getString(columnIndex);
								} else {
									file = "";
								}
							} else {
								file = "";
							}
						} else if ("content".equalsIgnoreCase(uri.getScheme())) {
							String[] projection = { MediaStore.Images.Media.DATA };
							cursor = getContentResolver().query(uri, projection, null, null, null);
							
							if (cursor != null) {
								if (cursor.moveToFirst()) {
									int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									file = cursor.getString(columnIndex);
								} else {
									file = "";
								}
							}
						} else {
							if (uri.toString().substring(0, 7).equals("file://")) {
								file = uri.toString().substring(7);
							} else {
								file = "";
							}
						}
					}
					Logger.LOGD("ViewAlbumActivity onActivityForResult file=" + file);
					Intent intent = new Intent(this, HomeActivity.class);
					intent.putExtra("album_is_album", true);
					intent.putExtra("album_app_state", 2001);
					intent.putExtra("album_pic_path", file);
					intent.putExtra("album_canceled", false);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					finish();
				}
			}
		} else {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("album_is_album", true);
			intent.putExtra("album_canceled", true);
			startActivity(intent);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
