/*
 * Builds an announcement popup over the game activity: a web page loaded from the test or release
 * URL, framed by a background image, a title image and a close button. The constructor adds an
 * empty, centered frame to the activity, sized 600x450 and multiplied by the activity's fScaleX
 * and fScaleY, and registers itself in the static notice field. getAnnouncements() fills that
 * frame on the UI thread and marks the notice as shown. removeWebView(), which the button
 * triggers, removes the views and clears that mark, and getAnnouncementsState() reports it.
 */
package xmhq.xiyougame.notice;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import xmhq.xiyougame.uc.R;
import xmhq.xiyougame.uc.xiyougame;
import xmhq.xiyougame.uc.xiyougameConfig;

@SuppressLint("NewApi")
public class GameNotice 
{
	WebView             m_webView;
	Button 				m_backButton;
	ImageView			m_imageView;// 背景图片
	ImageView			m_title;
	
	FrameLayout         m_webLayout;//顶层布局
	LinearLayout		m_topLayout;
	
	/**
	 * Set before the UI work is posted, so getAnnouncementsState() returns true even before the
	 * views exist.
	 */
	boolean 			m_bIsShowNotice = false;
	
	//便于外部引用
	public static GameNotice notice;
	
	public GameNotice()
	{
		// The most recently constructed instance is the one rtnNotice() returns.
		notice = this;
		m_webLayout = new FrameLayout(xiyougame.actInstance);
		// Example: with fScaleX 1.5 and fScaleY 2, the frame is 900 by 900 pixels.
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams((int)(600*xiyougame.actInstance.fScaleX), (int)(450*xiyougame.actInstance.fScaleY));
        lytp.gravity = Gravity.CENTER;
        xiyougame.actInstance.addContentView(m_webLayout, lytp);
	}
	
	public static final GameNotice rtnNotice()
	{
		return notice;
	}
	
	//请求公告
	public void getAnnouncements()
	{
		// The flag changes at once on the caller's thread, while the view building below runs
		// later on the UI thread.
		m_bIsShowNotice = true;
		xiyougame.actInstance.runOnUiThread(new Runnable()
		{
			@SuppressLint("NewApi")
			public void run()
			{
				 // Each call builds a fresh set of views and stores them in the fields, which
				 // removeWebView() later reads.
				 m_webView = new WebView(xiyougame.actInstance);
			     WebSettings webSettings = m_webView.getSettings();
			     webSettings.setJavaScriptEnabled(true);
			     webSettings.setSupportZoom(false);//设置是否支持变焦
			     webSettings.setBuiltInZoomControls(false);
			     m_webView.loadUrl(xiyougameConfig.TEST_MODEL ? xiyougameConfig.TEST_URL_NOTICE : xiyougameConfig.RELEASE_URL_NOTICE);
			     m_webView.requestFocus();//得到焦点
			     m_webView.setLayoutParams(new ViewGroup.LayoutParams((int)(550*xiyougame.actInstance.fScaleX), (int)(313*xiyougame.actInstance.fScaleY)));
			     m_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			     m_webView.setBackgroundColor(0xff281f1a);
			     m_webView.setHorizontalScrollBarEnabled(false);
			     
				m_imageView = new ImageView(xiyougame.actInstance);
				m_imageView.setImageResource(R.drawable.background);
				m_imageView.setScaleType(ScaleType.FIT_XY);
				
				m_title = new ImageView(xiyougame.actInstance);
				m_title.setImageResource(R.drawable.title);
				m_title.setLayoutParams(new ViewGroup.LayoutParams((int)(200*xiyougame.actInstance.fScaleX), (int)(70*xiyougame.actInstance.fScaleY)));
				
				m_topLayout = new LinearLayout(xiyougame.actInstance);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.setGravity(Gravity.CENTER);
				
				m_backButton = new Button(xiyougame.actInstance);
				m_backButton.setBackgroundResource(R.drawable.enter);
				m_backButton.setLayoutParams(new ViewGroup.LayoutParams((int)(50*xiyougame.actInstance.fScaleX), (int)(67*xiyougame.actInstance.fScaleY)));
				m_backButton.setScaleX(0.4f);
				// These params replace the 50x67 ones set just above, so the button ends up sized
				// by wrap_content.
				LinearLayout.LayoutParams lypt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    lypt.gravity = Gravity.CENTER;
			    m_backButton.setLayoutParams(lypt);
			    m_backButton.setOnClickListener(new OnClickListener()
			    {
					@Override
					public void onClick(View v) 
					{
						removeWebView();
					}
				 });
			     
			    // The image is added first so the vertical column, added later, is drawn on top of
			    // it in the FrameLayout.
			    m_webLayout.addView(m_imageView);
			    m_topLayout.addView(m_title);
			    m_topLayout.addView(m_webView);
			    m_topLayout.addView(m_backButton);
			    m_webLayout.addView(m_topLayout);
			}
		});
	}
	
	//移除视图
	public void removeWebView()
	{
		// Each view is checked for null on its own, so views that were never built are skipped.
		if(m_webLayout!=null)
		{
			if(m_imageView!=null)
			{
				m_webLayout.removeView(m_imageView);
				m_imageView.destroyDrawingCache();
			}
			if(m_topLayout!=null)
			{
				m_webLayout.removeView(m_topLayout);
				m_topLayout.destroyDrawingCache();
			}
			if(m_webView!=null)
			{
				// Only the WebView is destroyed; the other views just drop their drawing caches
				// after being removed.
				m_topLayout.removeView(m_webView);
				m_webView.destroy();
			}
			if(m_backButton!=null)
			{
				m_topLayout.removeView(m_backButton);
				m_backButton.destroyDrawingCache();
			}
			if(m_title!=null)
			{
				m_topLayout.removeView(m_title);
				m_title.destroyDrawingCache();
			}
		}
		// Cleared even when m_webLayout is null.
		m_bIsShowNotice = false;
	}
	
	//得到公告显示状态
	public boolean getAnnouncementsState()
	{
		return m_bIsShowNotice;
	}
}
