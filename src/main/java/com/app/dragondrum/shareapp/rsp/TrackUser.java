/*
 * A bare Serializable record of five public string fields, read and written directly with no
 * accessors.
 */
package com.app.dragondrum.shareapp.rsp;

import java.io.Serializable;

public class TrackUser implements Serializable{
	public String uid, img, name, city, area;
	public TrackUser(){
		
	}
	
}
