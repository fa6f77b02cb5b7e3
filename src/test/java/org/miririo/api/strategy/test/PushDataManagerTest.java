package org.miririo.api.strategy.test;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PushDataManagerTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void test() {
		// Fails on every run until a real check replaces it.
		Assert.fail("Not yet implemented");
	}

}
