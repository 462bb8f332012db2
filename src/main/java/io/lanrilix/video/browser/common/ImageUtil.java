package io.lanrilix.video.browser.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 이미지 관련 유틸클래스
 */
public class ImageUtil {
	
    public static void recycleImageView(ImageView imageView) {
    	if(imageView == null) {
    		return;
    	}
    	
		// Only a BitmapDrawable is recycled; any other drawable type is just cleared from the view.
		BitmapDrawable drawable = null;
    	if (imageView.getDrawable() instanceof BitmapDrawable)
    		drawable = ((BitmapDrawable) imageView.getDrawable());
    	// The view is cleared before recycling so it never draws a recycled bitmap.
    	imageView.setImageDrawable(null);

    	if (drawable == null)
    		return;

    	Bitmap bitmap = drawable.getBitmap();
    	if (bitmap == null) {
    		return;
    	}

    	bitmap.recycle();
    }	
	
	public static Bitmap resizeBitmap(String filepath) {
		return resizeBitmap(filepath, -1, -1);
	}
	
	/**
	 * 비트맵 리사이즈
	 * @param filepath
	 * @param reqMaxWidth
	 * @param reqMaxHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(String filepath, int reqMaxWidth,
			int reqMaxHeight) {
		// Any non-positive bound means no resizing, and the file is decoded at full size.
		if (reqMaxWidth <= 0 || reqMaxHeight <= 0) {
			return BitmapFactory.decodeFile(filepath);
		}
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		// This first pass reads only outWidth/outHeight without allocating pixels, so the real
		// decode can be subsampled.
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options1);

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		// Only the width ratio picks the sample size, truncated to an int before rounding. For
		// example, a width of 1000 with a max of 300 gives 3, so sample size 2 and a decoded width
		// of 500. The exact fit is then done by the scaling step below.
		options2.inSampleSize = getInSampleSize((int)((float)options1.outWidth / (float)reqMaxWidth));
		Bitmap srcBitmap = BitmapFactory.decodeFile(filepath, options2);

		return resizeBitmap(srcBitmap, reqMaxWidth, reqMaxHeight);
	}
	
	/**
	 * 비트맵 리사이즈
	 * @param res
	 * @param resId
	 * @return
	 */
	public static Bitmap resizeBitmap(Resources res, int resId) {
		return resizeBitmap(res, resId, -1, -1);
	}
	
	/**
	 * 비트맵 리사이즈
	 * @param res
	 * @param resId
	 * @param reqMaxWidth
	 * @param reqMaxHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(Resources res, int resId,
			int reqMaxWidth, int reqMaxHeight) {
		// Any non-positive bound skips resizing and decodes the resource at full size.
		if (reqMaxWidth <= 0 || reqMaxHeight <= 0) {
			return BitmapFactory.decodeResource(res, resId);
		}
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options1);

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		// Same width-only ratio as the file variant, for example a width of 640 with a max of 200
		// gives 3, so a sample size of 2.
		options2.inSampleSize = getInSampleSize((int)((float)options1.outWidth / (float)reqMaxWidth));
		Bitmap srcBitmap = BitmapFactory.decodeResource(res, resId, options2);

		return resizeBitmap(srcBitmap, reqMaxWidth, reqMaxHeight);
	}
	
	/**
	 * 비율을 유지하면서 최대 크기에 맞게 리사이즈
	 * @param srcBitmap
	 * @param reqMaxWidth
	 * @param reqMaxHeight
	 * @return
	 */
	private static Bitmap resizeBitmap(Bitmap srcBitmap, int reqMaxWidth,
			int reqMaxHeight) {

		// A failed decode from either caller arrives here as null and is passed straight back.
		if (srcBitmap == null) {
			return null;
		}

		int bitmapWidth = srcBitmap.getWidth();
		int bitmapHeight = srcBitmap.getHeight();
		// The image is fitted to the bound on whichever side is relatively wider. For example,
		// 800x600 into 400x400 compares 1.33 with 1.0, so the width becomes 400 and the height
		// 600*0.5 = 300.
		if ((float) bitmapWidth / (float) bitmapHeight >= (float) reqMaxWidth
				/ (float) reqMaxHeight) {
			bitmapHeight = (int) ((float) bitmapHeight * ((float) reqMaxWidth / (float) bitmapWidth));
			bitmapWidth = reqMaxWidth;
		} else {
			bitmapWidth = (int) ((float) bitmapWidth * ((float) reqMaxHeight / (float) bitmapHeight));
			bitmapHeight = reqMaxHeight;
		}

		Bitmap returnBitmap = Bitmap.createScaledBitmap(srcBitmap, bitmapWidth, bitmapHeight, true);
		// createScaledBitmap can return the source itself when the size is unchanged. Recycling it
		// then would hand back a recycled bitmap, so it is recycled only when a new one was made.
		if (returnBitmap != srcBitmap) {
			srcBitmap.recycle();
		}

		return returnBitmap;
	}
	
	private static int getInSampleSize(int inSampleSize) {
		int sampleSize = 1;
		// Doubling stops once sampleSize exceeds inSampleSize, so the result is always a power of
		// two and at least 1.
		while (sampleSize <= inSampleSize) {
			sampleSize *= 2;
		}
		// The loop exits at the first power of two greater than the input, and this line halves
		// it to the largest power of two not above the input. For example, 3 gives 2, 4 gives 4,
		// and 0 or a negative input gives 1.
		sampleSize = Math.max(sampleSize / 2, 1);
		return sampleSize;
	}

	/**
	 * 동영상 썸네일 가져오기
	 * @param path
	 * @return
	 */
	public static Bitmap getThumbnailFromFilepath(String path) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			// With no time given, the retriever picks a representative frame. Any failure leaves
			// the result null, and the retriever is still released.
			bitmap = retriever.getFrameAtTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 동영상 url 로부터 썸네일 가져오는 메소드
	 * @param fromPath
	 * @param toPath
	 * @return
	 */
	public static Bitmap saveThumbnailFromURL(String fromPath, String toPath) {
		Bitmap bitmap = null;
		try {
			// get() blocks the calling thread until the background task finishes, so this method
			// is synchronous despite using AsyncTask. The result is null on any failure.
			bitmap = new ThumbnailImageLoader().execute(fromPath).get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (bitmap != null) {
			File file = new File(toPath);
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// The file is written only when a frame was obtained. A write failure is only
				// logged, and the bitmap is still returned.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * 동영상 url 로부터 썸네일 가져오는 메소드
	 * @param url
	 * @return
	 */
	public static Bitmap getThumbanilFromURL(String url) {
		Bitmap bitmap = null;
		try {
			// get() blocks the caller until the task completes, and any failure yields null.
			bitmap = new ThumbnailImageLoader().execute(url).get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 이미지 URL 로부터 가져오기
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap getImageFromURL(String imageUrl) {
		Bitmap bitmap = null;
		try {
			// get() blocks the caller until the download finishes, and any failure yields null.
			bitmap = new ImageDownloadTask().execute(imageUrl).get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * 이미지 URL 로부터 동기식으로 가져오기
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap getImageFromURLNonTask(String imageUrl) {
		Bitmap thumbnail = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			// This runs on the calling thread, so it must not be called from the main thread. The
			// connection is always disconnected, even when decoding fails.
			thumbnail = BitmapFactory.decodeStream(connection.getInputStream());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return thumbnail;
	}
	
	/**
	 * 이미지를 바이트 배열로 변경
	 * @param vbmp
	 * @return
	 */
	public static byte[] getImageBytes(Bitmap vbmp) {
		ByteArrayOutputStream composBitmap = new ByteArrayOutputStream();
		vbmp.compress(Bitmap.CompressFormat.PNG, 100, composBitmap);

		if (composBitmap.toByteArray() == null) {
			return null;
		}

		return composBitmap.toByteArray();
	}
	
	/**
	 * 바이트 배열로 부터 이미지 가져오기
	 * @param data
	 * @return
	 */
	public static Bitmap getImage(byte[] data) {
		Bitmap bitmap = null;
		try {
			// A null array throws NullPointerException, which is caught here. Out-of-memory errors
			// are also caught, and both cases return null.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * InputStream 으로 부터 byteArray 로 변경
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] getBytes(InputStream inputStream) throws IOException {

		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		// Reads until end of stream in 1 KB chunks. The stream is not closed here, which is left
		// to the caller.
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}

	/**
	 * 현재 화면 캡쳐하여 비트맵 리턴하는 메소드
	 * @param mContext
	 * @param view
	 * @return
	 */
	public static Bitmap getScreenShot(Context mContext, View view) {
		
		Bitmap capture = null;

		try {
			View v = view.getRootView();
			v.setDrawingCacheEnabled(true);
			// The capture starts below the status bar and keeps 6/7 of the root height, using
			// integer division. For example, 1920 becomes 1920/7*6 = 1644. If the status bar
			// offset plus that height exceeds the view, createBitmap throws and null is returned.
			capture = Bitmap.createBitmap(v.getDrawingCache(), 
					0, getStatusBarSize(mContext), v.getWidth(), v.getHeight()/7*6);
			v.setDrawingCacheEnabled(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return capture;
		
	}
	
	/**
	 * 현재 화면 캡쳐하여 바이트 배열로 리턴하는 메소드
	 * @param mContext
	 * @param view
	 * @return
	 */
	public static byte[] getScreenShotByteArray(Context mContext, View view) {
		
		ByteArrayOutputStream composBitmap = new ByteArrayOutputStream();
		Bitmap capture = getScreenShot(mContext, view);
		if ( capture == null)
			return null;
		// The JPEG is compressed at quality 80, and null is returned when the capture failed.
		capture.compress(Bitmap.CompressFormat.JPEG, 80, composBitmap);
		
		return composBitmap.toByteArray();
		
	}
	
	/**
	 * 스테이터스바 길이
	 * @param mContext
	 * @return
	 */
	public static int getStatusBarSize(Context mContext) {
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int result = 0;

		// A zero identifier means the platform has no such dimen, so the offset falls back to 0.
		if (resourceId > 0) {
			result = mContext.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}
	
	/**
	 * 이미지 다운로드 태스크
	 */
	private static class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			String imageUrl = params[0];
			try {
				URL url = new URL(imageUrl);
				connection = (HttpURLConnection) url.openConnection();
				bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 썸네일 이미지 로더 태스크
	 */
	private static class ThumbnailImageLoader extends AsyncTask<String, Void, Bitmap> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			MediaMetadataRetriever retriever = null;
			try {
				String url = params[0];
				retriever = new MediaMetadataRetriever();
				// Using the header-map overload makes the retriever treat the string as a remote
				// URL rather than a local path.
				retriever.setDataSource(url, new HashMap<String, String>());
				bitmap = retriever.getFrameAtTime();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (retriever != null) {
					try {
						retriever.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} 
			}
			return bitmap;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}
	}

}
