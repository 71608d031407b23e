package com.elnolin.pho1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stub backend (stubs/backend) for the tests and points the app at it. */
class Backend {
	static final String URL = "http://127.0.0.1:8765/api/";
	private static Process sProcess;
	private static String sOffUrl;

	/** The stub backend on the manifest's port, started once (or the one already running). */
	static synchronized void start() throws Exception {
		if (sProcess == null && !listening(8765)) {
			sProcess = launch(8765, "stubs/backend");
		}
		pointAt(URL);
		// Statics of the app outlive the Application that each test makes.
		PageFragCourse.mAppContext = RuntimeEnvironment.getApplication();
		PageFragPhoneLocation.mAppContext = RuntimeEnvironment.getApplication();
	}

	/** A second stub backend on test data where the app's channel has pay off. */
	static synchronized String payOff() throws Exception {
		if (sOffUrl == null) {
			int port = freePort();
			launch(port, "src/test/resources/backend_pay_off");
			sOffUrl = "http://127.0.0.1:" + port + "/api/";
		}
		return sOffUrl;
	}

	/** An address where nothing listens. */
	static String down() throws Exception {
		return "http://127.0.0.1:" + freePort() + "/api/";
	}

	/** An address that answers every request with the body, after the delay. */
	static String answering(final String body, final long delay) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	static void pointAt(String url) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("backend_url", url);
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive there. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static Process launch(int port, String data) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		final Process process = new ProcessBuilder(java, "stubs/backend/BackendServer.java", String.valueOf(port), data)
				.redirectErrorStream(true).redirectOutput(new File("target/backend-" + port + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (!listening(port)) {
			if (System.currentTimeMillis() > end) {
				fail("the stub backend did not start");
			}
			Thread.sleep(100);
		}
		return process;
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
