/*
 * Answers every billing call only by logging through Gdx.app, so Gdx.app must already be set when
 * it is called.
 */
package com.bradenor.cannoncreatures.desktop;

import com.bradenor.cannoncreatures.desktop.simulation.Statics;
import com.badlogic.gdx.Gdx;

/**
 * Billing stand-in for both starts: there is no store here. Every purchase is answered unpaid,
 * nothing is restored and no page is opened; each request is only logged.
 */
public class DesktopPurchaseHandler implements PurchaseHandler {

	@Override
	public void goToFacebook() {
		Gdx.app.log(Statics.TAG, "Billing stand-in, no store: no page opened");
	}

	@Override
	public void requestPurchase(String dlcCode) {
		Gdx.app.log(Statics.TAG, "Billing stand-in, no store: " + dlcCode + " not bought");
	}

	@Override
	public void checkPurchases() {
		Gdx.app.log(Statics.TAG, "Billing stand-in, no store: no purchases to restore");
	}
}
