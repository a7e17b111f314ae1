/*
 * Names the HTTP methods requests use; POST also sends a body.
 */
package com.app.dragondrum.shareapp.api_adapter;

/**
 * HTTP method
 * 
 */
public enum HttpRequestMethod {
	GET, POST
}
