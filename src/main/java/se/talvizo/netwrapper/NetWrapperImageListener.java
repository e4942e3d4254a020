package se.talvizo.netwrapper;

import android.content.Context;
import android.graphics.Bitmap;

/**
*    Shall be implemented by classes that want to receive the results of image downloads.
**/


public interface NetWrapperImageListener
{
	/**
	 * imageView is typed as Object, so an implementation must cast it to its own view type before
	 * using it.
	 */
	public void imageDownloaded(Context context, Object imageView, Bitmap image);
	public void imageDownloadError(NetWrapper.NetWrapperError errorCode, Object imageView, String errorText);
}


//===================================================================================================
// END - interface NetWrapperImageListener
//===================================================================================================
