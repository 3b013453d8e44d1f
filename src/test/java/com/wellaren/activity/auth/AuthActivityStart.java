/*
 * Renders the launcher activity's first screen to target/screen.png. The auth server is started
 * first, at the URL the app's AuthService points to. The launcher class comes from the package's
 * launch intent and is built through setup(), so it is laid out, and its decor view is drawn into
 * an ARGB bitmap. Native graphics mode makes that drawing produce real pixels.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.funny.stories.kimo.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.AuthServer;

/** The start (README): the launcher activity's screen, saved to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthActivityStart {
	@Test
	public void start() throws Exception {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		AuthServer.start(app.getString(R.string.auth_server_url));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow()
				.getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
