/*
 * Plays the TransitionAnim enter and exit animations when the about screen pauses, and pauses and
 * resumes the shared SessionTracker with the screen.
 */
package kr.co.sysavan.bodlebookiap;

import kr.co.sysavan.sspabout.AboutActivity;

public class AboutView extends AboutActivity 
{
	@Override
	protected void onPause() 
	{
		this.overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim);
		
		super.onPause();
		
		SessionTracker.getInstance().pause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		SessionTracker.getInstance().resume();
	}
}
