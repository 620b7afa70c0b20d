/*
 * Shows a borderless dialog holding one image, whose URL comes from the fragment arguments under
 * "activity_img_bmp". onCreateView tries an HTTP load first and falls back to a cached file named
 * by the URL's MD5 in the app cache directory. It then sizes the ImageView to the screen width
 * minus 200 pixels, keeping the bitmap's aspect ratio. Tapping the image has the host HomeActivity
 * open its activity web view and then closes the dialog; the close button only dismisses.
 */
package com.albeno.ar.frag;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.Logger;

import java.io.File;

public class ActivityImgDialogFragment extends DialogFragment implements View.OnClickListener {

	private IdseeARApplication app;
	
	private Context context;
	
	private int screenWidth;

	private int screenHeight;
	
	private ImageView imageView;
	
	private ImageButton closeButton;

	public ActivityImgDialogFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.LOGD("ActivityImgDialogFragment onCreatView");
		View view = inflater.inflate(R.layout.dlg_activity_img, container, false);
		// The window feature is requested here because DialogFragment attaches the dialog content
		// after onCreateView returns, and the platform requires features to be requested before
		// content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window background leaves only the inflated layout visible around the
		// image.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Neither back nor an outside touch closes the dialog, so the only ways out are the two
		// click cases in onClick.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		imageView = (ImageView) view.findViewById(R.id.iv_activity_img_img);
		closeButton = (ImageButton) view.findViewById(R.id.ib_activity_close);
		imageView.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		app = (IdseeARApplication) getActivity().getApplication();
		context = app.getApplicationContext();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		Bundle bundle = getArguments();
		if(bundle != null){
			// A missing key yields the empty default rather than null, so the MD5 call and the log
			// below always receive a non-null string.
			String str = bundle.getString("activity_img_bmp", "");
	        Bitmap bmp = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(str);
	        if( bmp == null ) {
	        	// Hashing the URL maps each URL to one fixed cache file name.
	        	String cacheName = HDARStringUtil.getMD5(str);
	        	String imgPath = HDARConstants.APP_CACHE_DIRECTORY + File.separator + cacheName;
	        	bmp = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(imgPath);
	        }
	        
	        Logger.LOGD("ActivityImgDialogFragment onCreateView str=" + str + ",bmp=" + bmp);

	        if(bmp != null){
	        	int bHeight = bmp.getHeight();
	        	int bWidth = bmp.getWidth();
	        	
	        	int targetWdith = screenWidth - 200;
	        	// Height keeps the bitmap's aspect ratio, for example a 1080-pixel screen gives a
	        	// width of 880, and an 800x600 bitmap then gives 880*600/800 = 660.
	        	int targetHeight = (int) (targetWdith * bHeight / bWidth);
	        	
	        	Logger.LOGD("ActivityImgDialogFragment onCreateView bHeight=" + bHeight + ",bWidth=" + bWidth + ",targetWdith=" + targetWdith);
	        	
	        	Logger.LOGD("ActivityImgDialogFragment mScreenWidth=" + screenWidth + ",targetWidth=" + targetWdith + ",targetHeight=" + targetHeight);
	        	
	        	// The cast requires the image's parent in dlg_activity_img to be a RelativeLayout.
	        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
	        	params.width = targetWdith;
	        	params.height = targetHeight;
	        	
	            imageView.setLayoutParams(params);
	        	imageView.setImageBitmap(bmp);
	        }
		}
			
		
		return view;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		  case R.id.ib_activity_close:
			  dismiss();
			  break;
		  case R.id.iv_activity_img_img:
			  ((HomeActivity)getActivity()).initActivityWebView();
			  dismiss();
			  break;
			  
		}
	}
}
