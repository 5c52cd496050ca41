/*
 * Shows a fixed popup over the game activity: a background image, two text labels from string
 * resources and a close button. It follows the same build-then-remove pattern as the notice popup,
 * but uses no scaling and no web page. The constructor adds an empty, centered 600x450 frame and
 * stores itself in the static notice field. getAnnouncements() fills the frame on the UI thread,
 * and removeWebView() takes the views out and clears resumeFlag. m_webView is never assigned in
 * this class.
 */
package xmhq.xiyougame.resumepanel;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import xmhq.xiyougame.uc.R;
import xmhq.xiyougame.uc.xiyougame;

public class ResumePanel 
{
	/**
	 * This class never sets it to true; it is only cleared, by removeWebView().
	 */
	public static boolean resumeFlag = false;
	
	TextView            m_label1;
	TextView            m_label2;
	Button 				m_backButton;
	ImageView			m_imageView;// 背景图片
	ImageView			m_title;
	
	FrameLayout         m_webLayout;//顶层布局
	LinearLayout		m_topLayout;
	
	WebView             m_webView;
	
	//便于外部引用
	public static ResumePanel notice;
	
	public ResumePanel()
	{
		notice = this;
		m_webLayout = new FrameLayout(xiyougame.actInstance);
		// Unlike the notice popup, these sizes are raw pixels and are not multiplied by the
		// activity's scale factors.
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(600, 450);
        lytp.gravity = Gravity.CENTER;
        xiyougame.actInstance.addContentView(m_webLayout, lytp);
	}
	
	public static final ResumePanel rtnNotice()
	{
		return notice;
	}
	
	//请求公告
	public void getAnnouncements()
	{
		xiyougame.actInstance.runOnUiThread(new Runnable()
		{
			@SuppressLint("NewApi")
			public void run()
			{	
				m_label1 = new TextView(xiyougame.actInstance);
				m_label1.setText(R.string.explain);
				m_label1.setGravity(Gravity.CENTER);
				
				m_label2 = new TextView(xiyougame.actInstance);
				m_label2.setText(R.string.explain2);
				m_label2.setGravity(Gravity.CENTER);

				m_imageView = new ImageView(xiyougame.actInstance);
				m_imageView.setImageResource(R.drawable.background2);
				m_imageView.setScaleType(ScaleType.FIT_XY);
				
				m_topLayout = new LinearLayout(xiyougame.actInstance);
				m_topLayout.setOrientation(LinearLayout.VERTICAL);
				m_topLayout.setGravity(Gravity.CENTER);
				
				m_backButton = new Button(xiyougame.actInstance);
				m_backButton.setBackgroundResource(R.drawable.enter);
				// Replaced by the wrap_content params below, so these 50x67 values do not carry
				// into the final layout.
				m_backButton.setLayoutParams(new ViewGroup.LayoutParams(50, 67));
				// Scaling both axes by 0.4 shrinks the drawn button to 40 percent but does not
				// change the space the layout gives it.
				m_backButton.setScaleX(0.4f);
				m_backButton.setScaleY(0.4f);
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
			     
			    // The background is added first so the label column is drawn over it.
			    m_webLayout.addView(m_imageView);
			    m_topLayout.addView(m_label1);
			    m_topLayout.addView(m_label2);
			    m_topLayout.addView(m_backButton);
			    m_webLayout.addView(m_topLayout);
			}
		});
	}
	
	//移除视图
	public void removeWebView()
	{
		if(m_webLayout!=null)
		{
			// Removing the column detaches the labels and button along with it; the later
			// per-child removals only empty the column itself.
			if(m_topLayout!=null)
			{
				m_webLayout.removeView(m_topLayout);
				m_topLayout.destroyDrawingCache();
			}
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
			if(m_backButton!=null)
			{
				m_topLayout.removeView(m_backButton);
				m_backButton.destroyDrawingCache();
			}
			if(m_label1!=null)
			{
				m_topLayout.removeView(m_label1);
				m_label1.destroyDrawingCache();
			}
			if(m_label2!=null)
			{
				m_topLayout.removeView(m_label2);
				m_label2.destroyDrawingCache();
			}
		}
		// Cleared even if the views were never built.
		resumeFlag = false;
	}
	
}
