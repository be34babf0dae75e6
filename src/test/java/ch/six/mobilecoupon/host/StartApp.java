package ch.six.mobilecoupon.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ch.six.mobilecoupon.activities.MainActivity;

import couponserver.CouponServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the server stand-in on 127.0.0.1, then the app under Robolectric as a
 * phone's launcher would, until MainActivity shows. Saves a PNG of the screen and prints its texts.
 * Options (system properties): port (8080), gps ("lat,lon"), tab (0-3), png (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	public static void main(String[] args) throws Exception {
		// The port comes from the system property port, 8080 when unset.
		CouponServer server = new CouponServer(Integer.getInteger("port", 8080), new File("stubs/data"));
		server.start();
		System.setProperty(ch.six.mobilecoupon.DataLoader.SERVER_PROPERTY, server.getUrl());
		System.out.println("Coupon server stand-in at " + server.getUrl());
		Result[] result = new Result[1];
		// A one-element array carries the result out of the lambda.
		Thread thread = new Thread(() -> result[0] = new JUnitCore().run(Request.method(StartApp.class, "launch")));
		thread.setDaemon(true);
		thread.start();
		thread.join();
		result[0].getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		server.stop();
		// Exits 0 on success and 1 on any failure; System.exit also ends any threads the app left
		// running.
		System.exit(result[0].wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Phone phone = new Phone();
		String gps = System.getProperty("gps");
		if (gps != null) {
			// Expects "lat,lon"; a value without a comma makes the second index throw.
			phone.setLocation(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1]));
		}
		MainActivity main = phone.startToMain();
		phone.settle();
		if (System.getProperty("tab") != null) {
			main.getSupportActionBar().setSelectedNavigationItem(Integer.getInteger("tab"));
		}
		// Ten settles give the app about three seconds for late work such as pictures.
		for (int i = 0; i < 10; i++) {
			phone.settle();
		}
		Activity top = phone.top();
		View screen = top.getWindow().getDecorView();
		// Sized from the decor view; with w360dp-h640dp at mdpi, where 1 dp is 1 px, that is about
		// 360 by 640 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String png = System.getProperty("png", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(top.getClass().getSimpleName() + " shows, screen saved to " + png);
		for (String text : Phone.texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
