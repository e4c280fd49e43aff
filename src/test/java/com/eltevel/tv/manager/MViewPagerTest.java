/*
 * Runs MViewPager against a local HTTP server that answers every request with the same two-item
 * list, inside a Robolectric activity whose layout holds views with the ids pager, leftbutton,
 * rightbutton, emptytext, loading and page. setUp starts the server on a free port before each
 * test and tearDown stops it, so the pager's URL has to be built from the port read while the test
 * runs. The test waits until the first page's cells have click listeners. It then clicks posters
 * and checks that the callback gets the matching videos in list order.
 */
package com.eltevel.tv.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.eltevel.tv.c.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.vo.SelectVideo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.youku.lib.YoukuTVBaseApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MViewPagerTest {

	/**
	 * Gives the test a concrete BaseActivity to build; both dialog callbacks do nothing.
	 */
	public static class Host extends BaseActivity {
		@Override
		public void onClickDialogRetry() {
		}

		@Override
		public void onClickDialogCancel() {
		}
	}

	/**
	 * The whole response body: the test expects results v1 and v2 back as the showid of the first
	 * and second poster, and totalcount 2 with pz 20 fits everything on one page.
	 */
	private static final String LIST = "{\"status\":\"success\",\"pg\":1,\"pz\":20,\"totalcount\":2,\"results\":["
			+ "{\"tid\":\"v1\",\"showname\":\"one\"},{\"tid\":\"v2\",\"showname\":\"two\"}]}";

	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/" context matches every path, so "/list?id=1" and any other request get the same
		// body.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = LIST.getBytes("UTF-8");
				// The declared length is the UTF-8 byte count, which a fixed-length response must
				// write in full before close.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Delay 0 stops at once without waiting for exchanges still running.
		server.stop(0);
	}

	/** the image of cell (line, column) of the pager's first page */
	private static ImageView cell(ViewPager pager, int line, int column) {
		// Walks page → grid (child 0) → line → column, then takes the first child of the cell's
		// first child; any other nesting makes a cast throw.
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(line)).getChildAt(column);
		return (ImageView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void clickingAPosterReportsItsVideoAndFocusCanLeaveIt() throws Exception {
		// Static state is set before any activity or pager exists.
		YoukuTVBaseApplication.mContext = RuntimeEnvironment.getApplication();
		Profile.initProfile("Test", "TestAgent/1.0", RuntimeEnvironment.getApplication());
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		FrameLayout root = new FrameLayout(host);
		ViewPager pager = new ViewPager(host);
		pager.setId(R.id.pager);
		// A fixed 1280×600 size gives the pager room to lay out its pages.
		root.addView(pager, new FrameLayout.LayoutParams(1280, 600));
		for (int id : new int[] { R.id.leftbutton, R.id.rightbutton, R.id.emptytext, R.id.loading }) {
			ImageView view = new ImageView(host);
			view.setId(id);
			root.addView(view);
		}
		TextView pageNumber = new TextView(host);
		pageNumber.setId(R.id.page);
		root.addView(pageNumber);
		host.setContentView(root);

		final List<SelectVideo> picked = new ArrayList<SelectVideo>();
		// The URL uses the port the server really got; picked collects every video the pager
		// reports, and the error callbacks are ignored.
		new MViewPager(host, root, "http://127.0.0.1:" + server.getAddress().getPort() + "/list?id=1", false, 20,
				new MViewPager.CallBack() {
					@Override
					public void selectCallBack(SelectVideo video) {
						picked.add(video);
					}

					@Override
					public void networkErrCallBack(Exception ex) {
					}

					@Override
					public void JsonErrCallBack(Exception ex) {
					}
				});
		// the list arrives from the server, then the page fills its cells after the scroll time
		for (int i = 0; i < 300 && (pager.getChildCount() == 0 || !cell(pager, 0, 0).hasOnClickListeners()); i++) {
			// Each round moves the main looper's clock on 50 ms so delayed posts run, then sleeps
			// 10 ms of real time so the server and the fetch can proceed; after 300 rounds (15 s
			// of looper time) the asserts run anyway and fail.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		ImageView first = cell(pager, 0, 0);
		ImageView second = cell(pager, 0, 1);
		// performClick returns true only when a listener ran, and one click must give exactly one
		// callback.
		assertTrue(first.performClick());
		assertEquals(1, picked.size());
		assertEquals("v1", picked.get(0).showid);

		// focus leaving a poster records its line
		assertTrue(first.requestFocus());
		// Focus moves from the first poster to the second before the click, so the video reported
		// for index 1 is checked after a focus change.
		assertTrue(second.requestFocus());
		second.performClick();
		assertEquals("v2", picked.get(1).showid);
	}
}
