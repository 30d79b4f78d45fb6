/*
 * Fragment that shows one StatusFile full screen: an image through Glide, or a video through an
 * ExoMedia VideoView, chosen by fileType. The StatusFile goes into the argument Bundle in
 * newInstance and is read back in onCreateView. Video is not loaded when the view is created. The
 * host calls loadVideo, declared in PlaybackControl, to set the URI and start once prepared, and
 * calls pausePlayback to stop it. Tap strips on the left and right call the StatusDetails
 * activity's page navigation. onPause and onResume share the wasPlaying flag so that only a
 * running video is restarted.
 */
package com.syderix.whatsappstatusdownloader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.activity.StatusDetails;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.PlaybackControl;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;

public class StatusDetailsFragment extends Fragment implements PlaybackControl
{
	private ImageView imageView;
	private VideoView videoView;
	private StatusFile status;

	/**
	 * Bundle key written by newInstance and read back in onCreateView.
	 */
	public static String ARG_MODEL = "model";
	private View leftClickView;
	private View rightClickView;
	
	public static StatusDetailsFragment newInstance(StatusFile status)
	{
		Bundle args = new Bundle();
		// Stored as a Serializable so the model lives in the fragment arguments and is available
		// again if the fragment is recreated.
		args.putSerializable(ARG_MODEL, status);
		StatusDetailsFragment fragment = new StatusDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * Does nothing unless videoView exists and isPlaying() returns true.
	 */
	public void pausePlayback()
	{
		if (videoView != null && videoView.isPlaying())
		{
			videoView.pause();
			videoView.stopPlayback();
		}
	}
	
	
	public void loadVideo()
	{
		// Only the video branch of onCreateView makes videoView visible, so this does nothing for
		// an image status. It also does nothing when called before onCreateView, while videoView
		// is still null.
		if (videoView != null && videoView.getVisibility() == View.VISIBLE)
		{
			videoView.setVideoURI(Uri.fromFile(new File(status.filePath)));

			// Starting waits for onPrepared, so playback begins only after the player has prepared
			// the URI set above.
			videoView.setOnPreparedListener(
					  new OnPreparedListener()
					  {
						  @Override
						  public void onPrepared()
						  {
							  videoView.start();
						  }
					  }
			);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_status_details, container, false);
		// Precondition: the fragment must be built through newInstance, because the arguments
		// Bundle is read here without a null check.
		status = (StatusFile) getArguments().getSerializable(ARG_MODEL);
		
		imageView = rootView.findViewById(R.id.imgStatus);
		videoView = rootView.findViewById(R.id.video_view);
		leftClickView = rootView.findViewById(R.id.clickLeft);
		rightClickView = rootView.findViewById(R.id.clickRight);
		
		// Both views start hidden and exactly one is shown below; loadVideo, onPause and onResume
		// all test that visibility.
		imageView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		
		// file type 1 is an image, anything else is played as video
		if (status.fileType == 1)
		{
			imageView.setVisibility(View.VISIBLE);
			Glide.with(getActivity())
					  .load(Uri.fromFile(new File(status.filePath)))
					  .diskCacheStrategy(DiskCacheStrategy.NONE)
					  .into(imageView);
		}
		else
		{
			videoView.setVisibility(View.VISIBLE);
			// No URI is set here; the video is only loaded when the host calls loadVideo.
			videoView.stopPlayback();
			videoView.setMeasureBasedOnAspectRatioEnabled(true);
			videoView.setScaleType(com.devbrackets.android.exomedia.core.video.scale.ScaleType.FIT_CENTER);
			
			
			videoView.setOnCompletionListener(new OnCompletionListener()
			{
				@Override
				public void onCompletion()
				{
					// nothing to do when playback completes
				}
			});
			
			
			videoView.setOnErrorListener(new OnErrorListener()
			{
				@Override
				public boolean onError(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			});
		}
		
		// Both listeners cast the host to StatusDetails. The right strip shows the next page and
		// the left strip the previous one.
		rightClickView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((StatusDetails) getActivity()).showNextPage();
			}
		});
		
		leftClickView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((StatusDetails) getActivity()).showPreviousPage();
			}
		});
		
		return rootView;
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (videoView != null)
		{
			videoView.release();
		}
	}
	
	
	/**
	 * Set only when onPause finds isPlaying() true on a visible video, and cleared once onResume
	 * has called start().
	 */
	private boolean wasPlaying = false;
	
	@Override
	public void onPause()
	{
		
		if (videoView.getVisibility() == View.VISIBLE)
		{
			
			// wasPlaying is set only when the video was actually running, so onResume never starts
			// a video the user had left paused.
			if (videoView.isPlaying())
			{
				videoView.pause();
				wasPlaying = true;
			}
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if (videoView.getVisibility() == View.VISIBLE)
		{
			if(wasPlaying)
			{
				videoView.start();
				wasPlaying=false;
			}
		}
		super.onResume();
	}
}
