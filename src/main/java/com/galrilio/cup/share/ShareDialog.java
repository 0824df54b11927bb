/*
 * Shows a borderless dialog with a three-cell grid of share targets and a cancel text, and passes
 * a tapped cell to the matching ShareUtils method. The constructor keeps the caller's Bundle and
 * loads the three labels. onCreate then copies the title, URL, content and image URL out of that
 * Bundle, builds the grid from the parallel iconId and iconName arrays, and wires both listeners.
 * The grid position picks the target, so iconId, iconName and the switch cases must stay in the
 * same order. The context must be an Activity, because every share call casts it.
 */
package com.galrilio.cup.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilio.cup.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialog extends Dialog{
	private GridView share_icon_gv;
	private TextView cancel;
	/**
	 * Entry i here, entry i in iconName and switch case i all describe the same target; a fourth
	 * target needs a larger iconName array and a new case.
	 */
	private int[] iconId= {R.drawable.webchat_sns_icon, R.drawable.qzone_sns_icon,R.drawable.weibo_sns_icon };
	private String[] iconName=new String[3];
	private Bundle myBundle;
	private String  shareContent;
	/**分享标题*/
	private String  shareTitle;
	/**分享链接*/
	private String  shareURL;
	private String imageURL;
	private Context context; 

	public ShareDialog(Context context,int themeResId,Bundle bundle) {
		super(context, themeResId);	
		this.context=context;
		myBundle=bundle;
		iconName[0]=context.getString(R.string.share_hint1);
		iconName[1]=context.getString(R.string.share_hint2);
		iconName[2]=context.getString(R.string.share_hint3);
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a null Bundle the four share fields stay null and are handed to ShareUtils as null.
		if(myBundle!=null){
			shareTitle=myBundle.getString("shareTitle");
			shareURL=myBundle.getString("shareURL");
			shareContent=myBundle.getString("shareContent");
			imageURL=myBundle.getString("imageURL");
		}
		// requestFeature has to come before setContentView, because the framework rejects window
		// features once content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.share_dialog);
		share_icon_gv=(GridView)findViewById(R.id.share_icon_gv);
		cancel=(TextView)findViewById(R.id.tv_cancel);//取消按钮
		cancel.setOnClickListener(new myClickListener());
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();  
		// The loop is bounded by iconId.length, so iconName must have at least as many entries, or
		// iconName[i] throws.
		for(int i=0;i<iconId.length;i++){
			  HashMap<String, Object> map = new HashMap<String, Object>();  
			  map.put("ItemImage", iconId[i]);//添加圖像資源的ID  
			  map.put("ItemText", iconName[i]);//按序號做ItemText  
			  lstImageItem.add(map);  
					  
		}
		SimpleAdapter saImageItems = new SimpleAdapter(context,
                										lstImageItem,
                									  R.layout.item_share_icon,
                									  new String[] {"ItemImage","ItemText"},  
                									  new int[] {R.id.ItemImage,R.id.ItemText});  			 
		share_icon_gv.setAdapter(saImageItems);
		share_icon_gv.setOnItemClickListener(new ItemClickListener());
	}
    
	class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, // The AdapterView where the click happened
                                View view, // The view within the AdapterView that was clicked
                                int pos, // The position of the view in the adapter
                                long id // The row id of the item that was clicked
        ) {
            	switch (pos) {
				case 0:			
					ShareUtils.shareWithWXCircle((Activity)context, shareURL, shareContent, shareTitle, imageURL);
					break;
				case 1:
				    // The QZone share starts only if either package name resolves on the device;
				    // otherwise a toast is shown and nothing is posted.
				    if(isAppInstalled(context, "com.tencent.mobileqq") || isAppInstalled(context, "com.qzone"))
				        ShareUtils.shareWithQzone((Activity)context, shareTitle, shareContent, shareURL, imageURL);
				    else
                        Toast.makeText(context,context.getResources().getString(R.string.share_hint4), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					ShareUtils.shareWithSina((Activity)context, shareURL, shareContent, shareTitle, imageURL);
					break;
				default:
					break;
				}
            	// This runs after every case, including the toast branch and unknown positions, so
            	// any tap on the grid closes the dialog.
            	dismiss();
            }
    }   
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception becomes false; any package that is found gives true.
	 */
	private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

	class myClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			dismiss();
		}
		
	}
}
