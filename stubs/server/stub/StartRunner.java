// Host glue, not a test: starts the stub server, launches the activity named by -Dstart as a user
// would (nothing preset), follows the screens it opens, settles the loopers, writes the window to
// target/<SimpleName>.png and prints the texts on screen.
// mvn -q test -Dtest=StartRunner -Dstart=com.norsario.xueban.ui.Main
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.norsario.xueban.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		StubServer.start();
		TestSupport.mediaInfo();
		String name = System.getProperty("start", "com.norsario.xueban.ui.Main");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), name);
		Activity activity = null;
		// the launch, then whatever each screen opens on its own
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (int i = 0; i < 5 && intent != null && intent.resolveActivity(pm) != null; i++) {
			activity = Robolectric.buildActivity(Class.forName(intent.resolveActivity(pm).getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			TestSupport.settle(Long.getLong("settle", 3000));
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String png = "target/" + name.substring(name.lastIndexOf('.') + 1) + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getName() + " (window in " + png + ")");
		texts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			texts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void texts(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}
