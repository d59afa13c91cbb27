/*
 * Runs the app's logic classes against a BackendServer started for each test, and checks what they
 * store in ClientConfig and which messages they send. setUp resets shared state through
 * TestSupport, starts the server and makes a Recorder that tests wait on for a given LogicMessage;
 * tearDown stops the server. The tests cover start images, the update check with and without a
 * release, a call made with no session, and a server that has stopped.
 */
package com.welnetix.weiyi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.TextView;

import backend.BackendServer;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.TestSupport;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.BaseResult;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Jobs 2 and 3 and the server envelope's paths, through the logic classes the app registers. */
@RunWith(RobolectricTestRunner.class)
public class ServerEnvelopeTest {

	private BackendServer server;
	private TestSupport.Recorder recorder;
	private ILocalLogic localLogic;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.startServer();
		recorder = new TestSupport.Recorder();
		localLogic = LogicFactory.getLogicByClass(ILocalLogic.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startImagesAreKeptForTheNextStart() throws Exception {
		final String logo = server.putImage(new byte[] {1, 2, 3});
		String guide = server.putImage(new byte[] {4, 5, 6});
		server.setStartImages(logo, guide);

		localLogic.requestLogo();
		// The logo is stored asynchronously, so the test waits on a condition instead of reading
		// ClientConfig at once.
		TestSupport.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return logo.equals(ClientConfig.getString("logo_img_str"));
			}
		});
		// Guide images are stored joined with a trailing ';', so a single guide URL u is kept as
		// "u;".
		assertEquals(guide + ";", ClientConfig.getString("guide_img_str"));
		// A new set of start images clears guide_showed and moves logo_img_ver off the "1.0"
		// default given here.
		assertFalse(ClientConfig.getBoolean("guide_showed"));
		assertFalse("1.0".equals(ClientConfig.getString("logo_img_ver", "1.0")));
	}

	@Test
	public void releaseOnTheServerIsOfferedAndItsAbsenceIsAFailureWithInfo() throws Exception {
		// must true reaches the app as must 1 on UpdateInfo, and the version name is also saved in
		// ClientConfig.
		server.setRelease(211, "2.1.1", "修复问题", true, "2026-12-01", "http://127.0.0.1/app.apk");
		localLogic.checkUpdate();
		UpdateInfo update = (UpdateInfo) recorder.await(LogicMessage.LocalMsg.CHECK_UPDATE_OK).obj;
		assertEquals("2.1.1", update.versionName);
		assertEquals(1, update.must);
		assertEquals("2.1.1", ClientConfig.getString("server_app_vername"));

		server.clearRelease();
		localLogic.checkUpdate();
		// With no release held, the check fails with a BaseResult whose info is not empty.
		BaseResult result = (BaseResult) recorder.await(LogicMessage.LocalMsg.CHECK_UPDATE_ERROR).obj;
		assertTrue(result.info.length() > 0);
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// showErrorMsg toasts the result's info. With a null result, it falls back to the given
		// string resource.
		screen.showErrorMsg(result, R.string.pay_failed);
		assertEquals(result.info, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		screen.showErrorMsg(null, R.string.pay_failed);
		assertEquals(screen.getString(R.string.pay_failed),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void callWithoutSessionIsAnAuthFailure() throws Exception {
		// No sign-in has happened, so the call carries no session and the server answers with
		// status -1.
		LogicFactory.getLogicByClass(IUserLogic.class).queryBaseInfo();
		Message auth = recorder.await(LogicMessage.LocalMsg.NET_AUTH_EXCEPTION);
		Message error = recorder.await(LogicMessage.UserMsg.REQUEST_BASEINFO_ERROR);
		// One BaseResult is sent with both the auth message and the call's own error.
		assertSame(auth.obj, error.obj);
		assertEquals(-1, ((BaseResult) error.obj).status);
	}

	@Test
	public void unreachableServerFailsWithoutObject() throws Exception {
		// Once the server is stopped, no envelope arrives. The error carries no object, and no
		// auth message is sent.
		server.stop();
		localLogic.checkUpdate();
		assertNull(recorder.await(LogicMessage.LocalMsg.CHECK_UPDATE_ERROR).obj);
		assertNull(recorder.find(LogicMessage.LocalMsg.NET_AUTH_EXCEPTION));
	}
}
