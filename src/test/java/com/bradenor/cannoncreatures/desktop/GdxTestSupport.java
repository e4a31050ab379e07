/*
 * Keeps one LwjglApplication for the JVM with this class as its listener. render forwards each
 * frame to the game set by start, counts frames under lock, and stores any throwable in failure.
 * Test threads post work through call (run wraps it) and wait on frames with frames and waitFor,
 * and every wait rethrows a stored failure through checkFailure. start must be called first,
 * because call waits until Gdx.app is this window.
 */
package com.bradenor.cannoncreatures.desktop;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

/**
 * Runs tests in the one LWJGL window a JVM can have (under xvfb-run where there is no display).
 * The window drives whichever game listener the last start handed in; test code runs on its GL
 * thread through run and call.
 */
public class GdxTestSupport implements ApplicationListener {

	static LwjglApplication app;
	/**
	 * The listener that render forwards to; it is null while a listener is being created and after
	 * one has failed.
	 */
	static ApplicationListener game;
	static long frames = 0;
	/**
	 * A throwable from the game's render, kept until a waiting test thread rethrows it.
	 */
	static Throwable failure;
	static final Object lock = new Object();

	/**
	 * Starts the given listener as the desktop start does, on a new database when fresh is true.
	 */
	public static void start(final ApplicationListener listener, boolean fresh) {
		if(fresh) {
			new File("CritterCannon.db").delete();
		}
		Statics.DB = new DBJava();
		Statics.PURCHASE_HANDLER = new DesktopPurchaseHandler();
		// Cleared so that a test can see whether the new game's create sets it again.
		Statics.recheckFiles = false;
		synchronized(lock) {
			if(app == null) {
				app = new LwjglApplication(new GdxTestSupport(), Statics.TAG, 800, 480, false);
			}
		}
		// create runs on the GL thread, as the window would run it. game stays null until create
		// returns, so a create that throws leaves nothing to render.
		run(new Runnable() {
			public void run() {
				game = null;
				listener.create();
				game = listener;
			}
		});
	}

	public static void run(final Runnable runnable) {
		call(new Callable<Object>() {
			public Object call() {
				runnable.run();
				return null;
			}
		});
	}

	/**
	 * Runs the callable on the GL thread between two frames and gives its result.
	 */
	public static <T> T call(final Callable<T> callable) {
		// Slot 0 holds the result and slot 1 a throwable from the callable; done serves as both
		// the flag and the monitor.
		final Object[] result = new Object[2];
		final boolean[] done = { false };
		waitForApp();
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					result[0] = callable.call();
				} catch(Throwable t) {
					result[1] = t;
				}
				synchronized(done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized(done) {
			// Waits at most 20 seconds in 100 ms steps. A render failure seen meanwhile is
			// rethrown even if the runnable has not run yet.
			long end = System.currentTimeMillis() + 20000;
			while(!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(100);
				} catch(InterruptedException e) {
					throw new RuntimeException(e);
				}
				checkFailure();
			}
		}
		// An exception from the callable is rethrown on the test thread, wrapped in a
		// RuntimeException.
		if(result[1] != null) {
			throw new RuntimeException((Throwable) result[1]);
		}
		if(!done[0]) {
			throw new RuntimeException("The GL thread did not answer");
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * Lets the game draw the given number of frames.
	 */
	public static void frames(int count) {
		synchronized(lock) {
			long end = frames + count;
			// The timeout is 20 seconds plus 100 ms a frame, so 10 frames give 21 seconds; on
			// timeout the method returns without an error.
			long timeout = System.currentTimeMillis() + 20000 + count * 100;
			while(frames < end && System.currentTimeMillis() < timeout) {
				try {
					lock.wait(100);
				} catch(InterruptedException e) {
					throw new RuntimeException(e);
				}
				checkFailure();
			}
		}
	}

	/**
	 * Lets frames pass until the condition, asked on the GL thread, holds; false after seconds.
	 */
	public static boolean waitFor(Callable<Boolean> condition, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while(System.currentTimeMillis() < end) {
			// Unboxing a null result would throw, so the condition must return true or false.
			if(call(condition)) {
				return true;
			}
			frames(1);
		}
		return false;
	}

	/**
	 * A tap as the window sends it: touchDown then touchUp at window coordinates (y down).
	 */
	public static void tap(final int x, final int y) {
		run(new Runnable() {
			public void run() {
				Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
				Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
			}
		});
		// Two frames let the game act on the tap before the test checks.
		frames(2);
	}

	/**
	 * A field of the object, whatever its access, for tests that look into the game's screens.
	 */
	public static Object field(Object o, String name) {
		try {
			// getDeclaredField sees only fields of the runtime class, not inherited ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void waitForApp() {
		long end = System.currentTimeMillis() + 20000;
		// Waits up to 20 seconds until Gdx.app is the window made by start.
		while(Gdx.app != app && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
			checkFailure();
		}
	}

	static void checkFailure() {
		if(failure != null) {
			// Cleared before rethrowing, so one failure is reported only once.
			Throwable t = failure;
			failure = null;
			throw new RuntimeException(t);
		}
	}

	@Override
	public void create() {
	}

	@Override
	public void render() {
		try {
			if(game != null) {
				game.render();
			}
		} catch(Throwable t) {
			// Dropping the game stops the same error from repeating every frame; the next start
			// installs a new game.
			game = null;
			failure = t;
		}
		// Frames are counted even when there is no game, so frames and waitFor still move on.
		synchronized(lock) {
			frames++;
			lock.notifyAll();
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
