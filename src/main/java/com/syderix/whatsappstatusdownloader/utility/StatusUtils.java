/*
 * Static helpers for the status screens. They locate the recent-status folder and the app's
 * saved-status folder on external storage, and list and classify files by the MIME type guessed
 * from their names. They copy a status into the saved folder and register it with the media
 * scanner, delete a file together with its MediaStore row, and share files or open another app
 * through intents. Helpers without a Context argument use AppController.getInstance, so the
 * Application must already have been created. A single static Toast is reused, so each new message
 * replaces the one currently showing.
 */
package com.syderix.whatsappstatusdownloader.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.controller.AppController;
import com.syderix.whatsappstatusdownloader.model.StatusFile;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public final class StatusUtils
{
	private static Toast toast;
	
	/**
	 * Resolves the borderless ripple attribute on Lollipop and later, and the plain selectable
	 * background before that. It returns 0 when the theme defines neither.
	 */
	public static int getSelectableBackgroundCompat(Context context)
	{
		int selectableItemBackground;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			selectableItemBackground = R.attr.selectableItemBackgroundBorderless;
		}
		else
		{
			selectableItemBackground = R.attr.selectableItemBackground;
		}
		
		int[] attrs = new int[]{selectableItemBackground};
		TypedArray ta = context.obtainStyledAttributes(attrs);
		int res = ta.getResourceId(0, 0);
		ta.recycle();
		return res;
	}
	
	
	/**
	 * Same lookup as getSelectableBackgroundCompat, but always uses the bounded
	 * selectableItemBackground.
	 */
	public static int getSelectableBackground(Context context)
	{
		int selectableItemBackground = R.attr.selectableItemBackground;
		int[] attrs = new int[]{selectableItemBackground};
		TypedArray ta = context.obtainStyledAttributes(attrs);
		int res = ta.getResourceId(0, 0);
		ta.recycle();
		return res;
	}
	
	public static File getStatusDirectory()
	{
		File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Status Downloader" + File.separator);
		// Creates the folder on first use. It returns null only when the folder is missing and
		// mkdirs fails, and callers must handle that null.
		if (!myFile.exists() && !myFile.isDirectory())
			if (!myFile.mkdirs())
				return null;
		return myFile;
	}
	
	static com.google.android.gms.ads.InterstitialAd interstitialAd = null;
	public static int clickCount = 0;
	
	/**
	 * Replaces the contents of out, and a missing, unmade or unreadable folder leaves it empty.
	 * Files whose names give no image or video MIME type are skipped, and index is always 1.
	 */
	public static void loadStatuses(int statusType, ArrayList<StatusFile> out)
	{
		out.clear();
		File file;
		// type 5 lists the WhatsApp statuses, any other type the saved ones
		if (statusType == 5)
			file = getWhatsAppStatusDirectory();
		else
			file = getStatusDirectory();
		
		if (file == null || !file.exists() || !file.isDirectory())
		{
			return;
		}
		ArrayList<File> mFiles = new ArrayList<>();
		File[] found;
		
		if (statusType == 5)
		{
			final long now = System.currentTimeMillis();
			// keep only files modified within the last day
			FileFilter fileFilter = new FileFilter()
			{
				@Override
				public boolean accept(File file)
				{
					// now is captured once before listing, so every file is compared with the same
					// instant.
					return (now - file.lastModified() <= 86400000L);
				}
			};
			found = file.listFiles(fileFilter);
		}
		else
			found = file.listFiles();
		// listFiles gives null when the folder can't be read
		if (found != null)
			mFiles.addAll(Arrays.asList(found));
		
		// Sorts newest first by last-modified time.
		Collections.sort(mFiles, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		
		for (int i = 0; i < mFiles.size(); i++)
		{
			File inFile = mFiles.get(i);
			
			if (inFile.getAbsolutePath() != null && inFile.getAbsolutePath().length() > 0)
			{
				
				if (isImage(inFile.getAbsolutePath()))
				{
					// fileType 1 marks an image and 2 a video; these are the codes
					// StatusDetailsFragment branches on.
					out.add(new StatusFile(1, inFile.getAbsolutePath(), inFile.getName(), 1));
				}
				else if (isVideo(inFile.getAbsolutePath()))
				{
					out.add(new StatusFile(2, inFile.getAbsolutePath(), inFile.getName(), 1));
				}
			}
		}
	}
	
	public static boolean isImage(String uri)
	{
		// The guess comes from the name's extension only. For a path ending in .jpg it gives
		// image/jpeg, so isImage is true; for an unknown extension it gives null, so both isImage
		// and isVideo return false.
		String mimeType = URLConnection.guessContentTypeFromName(uri);
		return mimeType != null && mimeType.startsWith("image");
	}
	
	public static boolean isVideo(String uri)
	{
		String mimeType = URLConnection.guessContentTypeFromName(uri);
		return mimeType != null && mimeType.startsWith("video");
	}
	
	private static boolean shareInProgress = false;
	
	/**
	 * The flag blocks further calls for one second after a share starts, so a double tap opens
	 * only one chooser. The reset is posted to a Handler on the calling thread's Looper.
	 */
	public static void shareFile(Context context, String filePath)
	{
		if (!shareInProgress)
		{
			shareInProgress = true;
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					StatusUtils.shareInProgress = false;
				}
			}, 1000);
			
			
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			if (isVideo(filePath))
				share.setType("video/*");
			else
				share.setType("image/*");
			
			// The authority is the package name plus .provider and must match a FileProvider
			// registered with that authority. The read grant lets the receiving app open the
			// content URI.
			Uri uri = FileProvider.getUriForFile(context
					  , context.getApplicationContext().getPackageName() + ".provider"
					  , new File(filePath));
			share.putExtra(Intent.EXTRA_SUBJECT, "WhatsApp Status Downloader");
			share.putExtra(Intent.EXTRA_TITLE, "Status Downloader App ");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try
			{
				context.startActivity(Intent.createChooser(share, "Choose one..."));
			}
			catch (Exception e)
			{
				showToast(context, "Not any app to handle this action");
			}
		}
	}
	
	public static boolean isAlreadySaved(String fileName)
	{
		boolean fileExists = false;
		try
		{
			// Looks for the name directly inside the saved folder; any exception counts as not
			// saved.
			File file = new File(getStatusDirectory() + File.separator + fileName);
			Log.d("myFile", file.getAbsolutePath());
			fileExists = file.exists();
		}
		catch (Exception e)
		{
		}
		return fileExists;
	}
	
	public static void showToast(Context context, String message)
	{
		// Cancelling the previous toast makes the new message appear at once instead of waiting in
		// a queue behind it.
		if (toast != null)
		{
			toast.cancel();
		}
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static File getWhatsAppStatusDirectory()
	{
		// Unlike getStatusDirectory, this never creates the folder; loadStatuses checks that it
		// exists before listing it.
		return new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses");
	}
	
	public static void openWhatsApp(Context context)
	{
		try
		{
			// getLaunchIntentForPackage returns null when the package has no launch intent, so
			// startActivity then fails and the catch block shows the install message.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showToast(context, "Install WhatsApp first");
		}
	}
	
	/**
	 * Returns true even when the file is absent or delete() fails, and false only when an
	 * exception is thrown. The MediaStore images or video row is removed by path so galleries stop
	 * listing the file.
	 */
	public static boolean deleteFile(String filePath)
	{
		boolean isSuccess = true;
		try
		{
			File file = new File(filePath);
			if (file.exists())
			{
				file.delete();
				AppController.getInstance().getContentResolver().delete(isVideo(filePath) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/*
	 * IllegalArgumentException if f is not a field.
	 IllegalAccessException if f is not accessible.
	 NullPointerException if the specified object is null and the field is an instance field.
	 ExceptionInInitializerError if the initialization provoked by this method fails.
	 */
	static public String getDeviceInfo()
	{
		// Builds a string such as "android : 8.0.0 : O". The name of every public
		// Build.VERSION_CODES field whose int value equals SDK_INT is appended, so if several
		// names share that value, all of them appear.
		StringBuilder builder = new StringBuilder();
		builder.append("android : ").append(Build.VERSION.RELEASE);
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields)
		{
			String fieldName = field.getName();
			int fieldValue = -1;
			
			try
			{
				// The fields are static, so the object argument is ignored. A field that cannot be
				// read as an int keeps -1 and never matches.
				fieldValue = field.getInt(new Object());
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (NullPointerException e)
			{
			}
			if (fieldValue == Build.VERSION.SDK_INT)
			{
				builder.append(" : ").append(fieldName);
			}
		}
		return builder.toString();
	}
	
	public static void scanMedia(File file)
	{
		Log.d("filePath:::", "" + file.getAbsolutePath());
		// Registers the file with the media scanner so gallery apps can list it.
		MediaScannerConnection.scanFile(AppController.getInstance(), new String[]{file.getAbsolutePath()},
				  null,
				  new MediaScannerConnection.OnScanCompletedListener()
				  {
					  public void onScanCompleted(String path, Uri uri)
					  {
						  // nothing to do once the file is scanned
					  }
				  }
		);
	}
	
	
	public static boolean copyToStatusDirectory(String srcPath)
	{
		boolean isSuccess = true;
		try
		{
			// copyFileToDirectory keeps the source file name, so the scan path here and
			// isAlreadySaved can rebuild the target path from that name alone. Any exception,
			// including one from a null target folder, makes the result false.
			FileUtils.copyFileToDirectory(new File(srcPath), getStatusDirectory());
			scanMedia(new File(getStatusDirectory() + File.separator + new File(srcPath).getName()));
		}
		catch (Exception e)
		{
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}
}
