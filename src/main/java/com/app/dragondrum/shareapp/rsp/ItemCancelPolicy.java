/*
 * Serializable pair of two int values, advance_day and rate, read and written only through plain
 * getters and setters with no checks.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class ItemCancelPolicy implements Serializable{
		
		private int advance_day;
		private int rate;
		
		
		public int getAdvance_day() {
			return advance_day;
		}
		public int getRate() {
			return rate;
		}
		public void setAdvance_day(int advance_day) {
			this.advance_day = advance_day;
		}
		public void setRate(int rate) {
			this.rate = rate;
		}
}
