package albetec.mtl.appxoid.widget;

import android.content.Context;
import android.content.Intent;

import albetec.mtl.appxoid.util.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads one image into the cache directory under fileName, then asks the widget to redraw.
 */
final class ImageDownloader implements Runnable {
	final WidgetProvider provider;
	final Context context;
	final String fileName;
	final String imageUrl;

	ImageDownloader(WidgetProvider provider, Context context, String fileName, String imageUrl) {
		this.provider = provider;
		this.context = context;
		this.fileName = fileName;
		this.imageUrl = imageUrl;
	}

	@Override
	public final void run() {
		final String fileName = this.fileName;
		InputStream inputStream = NetUtils.openStream(imageUrl);
		File cacheFile = new File(context.getCacheDir() + File.separator + fileName);
		FileOutputStream outputStream = null;
		try {
			// createNewFile returns false if the file exists; the stream below truncates it
			// anyway.
			cacheFile.createNewFile();
			outputStream = new FileOutputStream(cacheFile);
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// No partial file is left, so a later redraw downloads it again; no redraw is asked
			// for, as it would only start the same download once more.
			cacheFile.delete();
			return;
		} finally {
			try {
				inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// tell the widget to redraw with the cached image
		Intent intent = new Intent();
		intent.setAction("albetec.mtl.appxoid.widget.IMAGE_LOADED");
		context.sendBroadcast(intent);
	}
}
