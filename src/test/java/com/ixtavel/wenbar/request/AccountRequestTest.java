package com.ixtavel.wenbar.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtavel.wenbar.StandIn;
import com.ixtavel.wenbar.StandIn.Answer;
import com.ixtavel.wenbar.entity.UserEntity;
import com.ixtavel.wenbar.entity.VersionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account and update requests, through Sender and SOAP over HTTP, to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

	@Test
	public void registeredUserLogsInWithItsProfile() throws Exception {
		String name = "alice" + System.nanoTime();
		Answer<UserEntity> registered = StandIn.send(new RegisterRequest(name, "pw'1", name + "@mail.example", "浙江", "杭州", "dev1", "1"));
		assertNull(String.valueOf(registered.error), registered.error);

		Answer<UserEntity> login = StandIn.send(new LoginRequest(name, "pw'1", "dev1", "1"));
		assertNull(String.valueOf(login.error), login.error);
		UserEntity user = login.result.getRespSingResult();
		assertEquals(registered.result.getRespSingResult().getUid(), user.getUid());
		assertEquals(name, user.getUsername());
		assertEquals(name + "@mail.example", user.getEmail());
		assertEquals("浙江", user.getResideprovince());

		Answer<UserEntity> wrong = StandIn.send(new LoginRequest(name, "other", "dev1", "1"));
		assertNull(wrong.result);
		assertTrue(wrong.error.getMessage(), wrong.error.getMessage().contains("用户名或密码错误"));
	}

	@Test
	public void checkUpdateOffersOnlyANewerVersion() throws Exception {
		Answer<VersionEntity> older = StandIn.send(new CheckUpdateRequest("0.9"));
		assertNull(String.valueOf(older.error), older.error);
		assertEquals("1.0", older.result.getRespSingResult().getVersion());

		Answer<VersionEntity> same = StandIn.send(new CheckUpdateRequest("1.0"));
		assertNull(String.valueOf(same.error), same.error);
		assertNull(same.result.getRespSingResult());
	}
}
