/*
 * Lets a host pause or load a page's video without knowing the fragment class.
 */
package com.syderix.whatsappstatusdownloader.utility;

public interface PlaybackControl
{
	void pausePlayback();
	
	void loadVideo();
}
