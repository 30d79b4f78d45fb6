package com.syderix.whatsappstatusdownloader.utility;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer
{
	
	public BasePageTransformer()
	{
	}
	
	@Override
	public void transformPage(View page, float position)
	{
		// Order matters. Each frame first undoes the previous frame's changes, then the subclass
		// animates, then extras are applied on top.
		resetViewState(page, position);
		animatePage(page, position);
		applyExtras(page,position);
	}
	
	
	protected boolean shouldFade()
	{
		return true;
	}
	
	/**
	 * Should be implemented to handle transformations of the view pager pages
	 * with additional actions
	 *
	 * @param page     The page who's position has changed
	 * @param position The position of the page
	 */
	protected abstract void animatePage(View page, float position);
	
	
	protected boolean isHorizontallyFixed()
	{
		return false;
	}
	
	protected void resetViewState(View page, float position)
	{
		// A translationX of -width*position cancels the pager's scroll and pins the page. For
		// example, width 1080 at position 0.5 gives -540. When isHorizontallyFixed returns true
		// the factor is 0, so pages slide normally.
		float parallaxFactor = isHorizontallyFixed() ? 0 : 1;
		
		final float width = page.getWidth();
		final float translateX = width * position;
		
		//Resets the page
		page.setRotationX(0);
		page.setRotationY(0);
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setPivotX(0);
		page.setPivotY(0);
		page.setTranslationY(0);
		page.setTranslationX(-translateX * parallaxFactor);
		
		// Pages at exactly -1 or 1, or beyond, get alpha 0.
		if (shouldFade())
		{
			//Hides pages that are off-screen
			page.setAlpha(position > -1f && position < 1f ? 1 : 0);
		}
		else
			page.setAlpha(1f);

	}
	
	
	protected void applyExtras(View page,float position)
	{
	
	}
}
