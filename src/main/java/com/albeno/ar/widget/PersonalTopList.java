/*
 * Shows one set of personal details as a header block: a name, a profile line, a phone row and an
 * address row, plus a list title below them. The constructor inflates the layout and caches its
 * child views. updatePersonalTopInfo then copies the non-empty fields of an ISARPersonalInfo into
 * those views and keeps the address text and coordinates in fields that callers read back through
 * the getters. The screen-position and height helpers give real values only after the view has
 * been laid out.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.sdk.model.ISARPersonalInfo;

/**
 * 得到的个人信息的View
 *
 */
public class PersonalTopList extends RelativeLayout {

	/**
	 * The inflated root, which holds every cached child view; updateTopListRl shows or hides this
	 * root rather than the outer layout.
	 */
	private LinearLayout topListLayout;

	private ImageView calcAuthorImage;
	private ImageView titleBgImage;

	private TextView authorNameText;
    private TextView authorDetailText;
	private TextView telDetailText;
	private TextView addrDetailText;
	private TextView listTitleText;
	private RelativeLayout   telLayout;
	private RelativeLayout   addrLayout;
	private RelativeLayout   titleLayout;
	
    /** 个人信息的经纬度 */
    private double lat;
    private double lng;
    /** 个人信息的地址  */
    private String locName;
    
    private int selectedIndex = 0;

	public PersonalTopList(Context context) {
		super(context);
		initView(context);
	}

	public PersonalTopList(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}

	public void initView(Context context) {
	    LayoutParams paramRl     = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //设置整个页面
		topListLayout   = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.inc_personal_top_list, null);
		// The layout is inflated without a parent, so it must be added here before the lookups
		// below: findViewById searches only this view's descendants and would return null
		// otherwise.
		addView(topListLayout, paramRl);
		
		authorNameText  = (TextView) findViewById(R.id.tv_personal_top_author_name);
		authorDetailText  = (TextView) findViewById(R.id.tv_personal_top_author_detail);
		telDetailText   = (TextView) findViewById(R.id.tv_personal_tel_detail);
		addrDetailText  = (TextView) findViewById(R.id.tv_personal_addr_detail);
		telLayout       = (RelativeLayout) findViewById(R.id.rl_personal_tel);
		addrLayout      = (RelativeLayout) findViewById(R.id.rl_personal_addr);
		listTitleText   = (TextView) findViewById(R.id.tv_personal_list_title);
		calcAuthorImage = (ImageView) findViewById(R.id.iv_personal_calc_author);
		titleBgImage	= (ImageView) findViewById(R.id.iv_personal_top_title_bg);
		titleLayout		= (RelativeLayout) findViewById(R.id.rl_personal_list_title);
	}


	/**
	 * strRes is a string resource id, not literal text.
	 */
	public void updateTopListTitle(int strRes) {
	    listTitleText.setText(strRes);
	}

	/**
	 * flag is a View visibility constant such as VISIBLE or GONE.
	 */
	public void updateTopListRl(int flag) {
	    topListLayout.setVisibility(flag);
	}

	/**
	 * 
	 * @param personalInfo 个人信息 
	 */
	public void updatePersonalTopInfo(ISARPersonalInfo personalInfo) {
		// personalInfo must not be null. Each block is filled and made visible only when its value
		// is non-empty; an empty value leaves that view as it was, so a view shown by an earlier
		// call stays shown with its old text.
		if(!TextUtils.isEmpty(personalInfo.getmBrand())) {
		    authorNameText.setText(personalInfo.getmBrand());
		    authorNameText.setVisibility(VISIBLE);
		}

		if(!TextUtils.isEmpty(personalInfo.getmBrandProfile())) {
		    authorDetailText.setText(personalInfo.getmBrandProfile());
		    authorDetailText.setVisibility(VISIBLE);
		}

		if(!TextUtils.isEmpty(personalInfo.getmPhone())) {
		    telDetailText.setText(personalInfo.getmPhone());
		    telLayout.setVisibility(VISIBLE);
		}

		if(!TextUtils.isEmpty(personalInfo.getmAddress())) {
		    addrDetailText.setText(personalInfo.getmAddress());
		    addrLayout.setVisibility(VISIBLE);
		    // The stored location name and coordinates change only together with a non-empty
		    // address, so otherwise the values from an earlier call remain, or null and 0.0 at
		    // first.
		    setmLocName(personalInfo.getmAddress());
            setmLat(personalInfo.getmLatitude());
            setmLng(personalInfo.getmLongitude());
		}
        invalidate();
	}
	
    /**
     * 获得作者的地址的Y轴
     * @return
     */
    public int getAddressDetailIvY() {
        // getLocationOnScreen fills x then y, so index 1 is the screen y of the address text's top
        // edge.
        int[] location = new int[2];  
        addrDetailText.getLocationOnScreen(location);
        return location[1];
    }
    
	/**
	 * 得到整个PersonalTopList的高度，便于滑动
	 * @return
	 */
	public int getPersonalTopListHeight() {
	    // Uses the current heights, so the result is 0 until both views have been laid out.
	    return titleBgImage.getHeight() + titleLayout.getHeight();
	}
	
	/**
	 * 获得计算作者的Y轴
	 * @return
	 */
	public int getPersonalTopCalcIvY() {
	    // Same screen y lookup as getAddressDetailIvY, applied to the calc author image.
	    int[] location = new int[2];  
	    calcAuthorImage.getLocationOnScreen(location);
	    return location[1];
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public TextView getPersonalTelDetail() {
		return telDetailText;
	}
	
	public TextView getPersonalAddrDetail() {
		return addrDetailText;
	}

    public double getmLat() {
        return lat;
    }

    public double getmLng() {
        return lng;
    }

    public String getmLocName() {
        return locName;
    }

    public void setmLat(double lat) {
        this.lat = lat;
    }

    public void setmLng(double lng) {
        this.lng = lng;
    }

    public void setmLocName(String locName) {
        this.locName = locName;
    }
}
