package org.miririo.api.strategy.test;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.miririo.api.strategy.APIEngine;
import org.miririo.api.strategy.APIManager;
import org.miririo.api.strategy.CheckResult;

public class APIManagerTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every case checks against the freshly loaded test model.
		APIEngine.Instance().loadModel4Test();
	}
	
	@Test
	public void singleTest(){
		Integer asset = 1;
		CheckResult result = APIManager.check(asset);
		// With the test model loaded, asset 1 is expected to yield rec code 1002.
		Assert.assertEquals(1002, result.getRecCode());		
	}
	
	@Test
	public void multiTest(){
		
	}

}
