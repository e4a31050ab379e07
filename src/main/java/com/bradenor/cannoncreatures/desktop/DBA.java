/*
 * Storage contract with several groups of methods: schema lifecycle (init, exists, create,
 * upgrade, version), an app-version recheck, set/has/get calls for worlds, zones, levels and
 * per-user level results, and purchase records that lock or unlock critters by DLC code.
 */
package com.bradenor.cannoncreatures.desktop;

import java.util.List;

import com.bradenor.cannoncreatures.menus.LevelInfo;
import com.bradenor.cannoncreatures.menus.WorldInfo;
import com.bradenor.cannoncreatures.menus.ZoneInfo;

/**
 * The game's storage: DBJava on the desktop, DBDroid on Android. Held in Statics.DB.
 */
public interface DBA {
	/**
	 * CannonCreatures.create calls init before any other method here.
	 */
	public void init();
	public boolean DBExists();
	public boolean createNewDB();
	public boolean upgradeDB(int oldVersion, int newVersion);
	public int getDBVersion();
	/**
	 * CannonCreatures passes Statics.appversion here. When the result is true, it calls
	 * setAppversion with the same value.
	 */
	public boolean isRecheckNeeded(int appversion);
	public boolean setAppversion(int appversion);
	public boolean setWorldInfo(String fileName, String name);
	public boolean setZoneInfo(String fileName, String worldName, String name, String dependencies, String dlcCode);
	public boolean setLevelInfo(String fileName, String zoneName, String name, float goldTime, float silverTime, int totalTreats);
	public boolean setLevelData(String fileName, String userID, float time, int treats);
	public boolean hasLevelInfo(String fileName);
	public boolean hasLevelDataInfo(String fileName, String userID);
	public boolean hasZoneInfo(String fileName);
	public boolean hasWorldInfo(String fileName);
	public List<LevelInfo> getLevelInfo(String fileName, String zoneName, String userName);
	public List<ZoneInfo> getZoneInfo(String fileName, String worldName, String userName);
	public WorldInfo getWorldInfo(String fileName, String userName);
	public String getRandomCritter();
	public boolean checkPurchase(String dlcCode);
	public boolean checkPurchase();
	/**
	 * According to PurchaseHandler, the store's side calls logPurchase when a purchase goes
	 * through. refundPurchase takes the same five fields.
	 */
	public boolean logPurchase(String orderId, String productId, String developerPayload, String purchaseState, long purchaseTime);
	public boolean refundPurchase(String orderId, String productId, String developerPayload, String purchaseState, long purchaseTime);
	public boolean unlockCritters(String dlcCode);
	public boolean lockCritters(String dlcCode);
	public void updateDatabase();
}
