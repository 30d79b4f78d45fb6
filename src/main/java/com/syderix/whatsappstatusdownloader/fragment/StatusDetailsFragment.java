package com.syderix.whatsappstatusdownloader.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.d.b.b_2;
import com.a.a.e_2;
import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.activity.StatusDetails;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.PlaybackControl;
import com.devbrackets.android.exomedia.a.b;
import com.devbrackets.android.exomedia.a.c;
import com.devbrackets.android.exomedia.a.d;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.File;

/**
 * One page of the details screen. It shows a single status as an image or a video and exposes
 * playback control to its host.
 */
public class StatusDetailsFragment extends Fragment implements PlaybackControl
{
	private ImageView imageView;
	private VideoView videoView;
	private StatusFile status;

	public static String ARG_MODEL = "model";
	private View leftClickView;
	private View rightClickView;
	
	public static StatusDetailsFragment newInstance(StatusFile status)
	{
		Bundle args = new Bundle();
		args.putSerializable(ARG_MODEL, status);
		StatusDetailsFragment fragment = new StatusDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * Does nothing unless videoView exists and d() returns true.
	 */
	public void pausePlayback()
	{
		if (videoView != null && videoView.d())
		{
			videoView.f();
			videoView.c();
		}
	}
	
	
	public void loadVideo()
	{
		// The video view is visible only for non-image statuses, so image pages ignore this call.
		if (videoView != null && videoView.getVisibility() == View.VISIBLE)
		{
			videoView.setVideoURI(Uri.fromFile(new File(status.filePath)));

			videoView.setOnPreparedListener(
					  new d()
					  {
						  @Override
						  public void a()
						  {
							  videoView.e();
						  }
					  }
			);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_status_details, container, false);
		status = (StatusFile) getArguments().getSerializable(ARG_MODEL);
		
		imageView = rootView.findViewById(R.id.imgStatus);
		videoView = rootView.findViewById(R.id.video_view);
		leftClickView = rootView.findViewById(R.id.clickLeft);
		rightClickView = rootView.findViewById(R.id.clickRight);
		
		// Both views start hidden, and exactly one is shown below according to fileType.
		imageView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		
		// file type 1 is an image, anything else is played as video
		if (status.fileType == 1)
		{
			imageView.setVisibility(View.VISIBLE);
			e_2.a(getActivity())
					  .a(Uri.fromFile(new File(status.filePath)))
					  .a(b_2.NONE)
					  .a(imageView);
		}
		else
		{
			videoView.setVisibility(View.VISIBLE);
			videoView.c();
			videoView.setMeasureBasedOnAspectRatioEnabled(true);
			videoView.setScaleType(com.devbrackets.android.exomedia.core.video.a.b.FIT_CENTER);
			
			
			videoView.setOnCompletionListener(new b()
			{
				@Override
				public void a()
				{
					// nothing to do when playback completes
				}
			});
			
			
			videoView.setOnErrorListener(new c()
			{
				@Override
				public boolean a(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			});
		}
		
		// The host activity must be StatusDetails; any other host makes these casts throw.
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
		// videoView is null only if onCreateView never ran.
		if (videoView != null)
		{
			videoView.a();
		}
	}
	
	
	/**
	 * Set only when onPause finds d() true on a visible video, and cleared once onResume has
	 * called e().
	 */
	private boolean wasPlaying = false;
	
	@Override
	public void onPause()
	{
		
		if (videoView.getVisibility() == View.VISIBLE)
		{
			
			if (videoView.d())
			{
				videoView.f();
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
				videoView.e();
				wasPlaying=false;
			}
		}
		super.onResume();
	}
}
