/*
 * Platform hook for store actions. DesktopStarter supplies DesktopPurchaseHandler, CannonCreatures
 * calls checkPurchases on first start, and StoreMenu calls requestPurchase.
 */
package com.bradenor.cannoncreatures.desktop;

/**
 * What the game asks of the platform's store. A purchase that goes through is recorded by the
 * store's side with Statics.DB.logPurchase.
 */
public interface PurchaseHandler {
	public void goToFacebook();
	public void requestPurchase(String dlcCode);
	public void checkPurchases();
}
