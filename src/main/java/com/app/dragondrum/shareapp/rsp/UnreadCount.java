/*
 * Groups four separate unread counters, one per message kind, into one Serializable object with a
 * getter and setter for each.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class UnreadCount implements Serializable{
	/**
	 * Each counter is an int that defaults to 0, so an unset count cannot be told apart from a
	 * real zero. No total across the four is computed here.
	 */
	private int instant_info_unread_count;
	private int contract_unread_count, system_unread_count, marketing_unread_count;
	public int getContract_unread_count() {
		return contract_unread_count;
	}
	public int getInstant_info_unread_count() {
		return instant_info_unread_count;
	}
	public int getMarketing_unread_count() {
		return marketing_unread_count;
	}
	public int getSystem_unread_count() {
		return system_unread_count;
	}
	public void setContract_unread_count(int contract_unread_count) {
		this.contract_unread_count = contract_unread_count;
	}
	public void setInstant_info_unread_count(int instant_info_unread_count) {
		this.instant_info_unread_count = instant_info_unread_count;
	}
	public void setMarketing_unread_count(int marketing_unread_count) {
		this.marketing_unread_count = marketing_unread_count;
	}
	public void setSystem_unread_count(int system_unread_count) {
		this.system_unread_count = system_unread_count;
	}
	
}
