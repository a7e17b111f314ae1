/*
 * Holds the result of a version check: a flag saying whether to upgrade and a URL string.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class VersionCheck implements Serializable {
	/**
	 * should_upgrade defaults to false and upgrade_url to null, so an object that was never filled
	 * reports no upgrade and has no URL.
	 */
	private boolean should_upgrade;
	private String upgrade_url;
	
	public VersionCheck(){
		
	}

	public String getUpgrade_url() {
		return upgrade_url;
	}

	public boolean isShould_upgrade() {
		return should_upgrade;
	}

	public void setShould_upgrade(boolean should_upgrade) {
		this.should_upgrade = should_upgrade;
	}

	public void setUpgrade_url(String upgrade_url) {
		this.upgrade_url = upgrade_url;
	}
	
	
}
