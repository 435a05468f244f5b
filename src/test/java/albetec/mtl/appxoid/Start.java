package albetec.mtl.appxoid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import albetec.mtl.appxoid.activities.AppListActivity;
import stubserver.StubServer;

/**
 * The start (mvn -B test -Dtest=Start): the host's part only. It starts the stand-in server,
 * launches the launcher screen, lets the main looper run until the first page shows, prints the
 * titles the list shows and saves a picture of the window in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		AppListActivity activity = Robolectric.buildActivity(AppListActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < 200 && titles.length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			collectTitles(root, titles);
		}
		// Once the first rows show, let the list lay out the rest of the screen and let the main
		// looper's clock run past the rows' swing-in (they start transparent, below their place).
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		titles.setLength(0);
		collectTitles(root, titles);
		System.out.print(titles);
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTitles(View view, StringBuilder titles) {
		if (view.getId() == R.id.appName && view.isShown()) {
			titles.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTitles(((ViewGroup) view).getChildAt(i), titles);
			}
		}
	}
}
