package org.talterel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PlayStore;

/** Starts the game as a device would, with Play services and the Play Store there, asks for product
 *  info as the game does at start, and prints what the engine heard. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		GamePlayNativeActivityTest.installPlayServices();
		PlayStore store = GamePlayNativeActivityTest.store();
		GamePlayNativeActivityTest.getInfo(GamePlayNativeActivityTest.launch(), store.publicKey(), "gold|hints|coins");
		for (String line : GamePlayNativeActivityTest.engine())
			System.out.println("engine heard: " + line);
	}
}
